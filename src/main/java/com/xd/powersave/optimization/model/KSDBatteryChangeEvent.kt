package com.xd.powersave.optimization.model

/**
 * One battery reading: percent, BatteryManager.BATTERY_HEALTH_* code, voltage text ("4.2V") and
 * temperature in whole degrees Celsius ("31").
 */
data class KSDBatteryChangeEvent(
    val percent: Int,
    val batteryHealth: Int,
    val batteryVoltage: String?,
    val batteryTem: String?
)

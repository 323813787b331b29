package com.xd.powersave.optimization.model

/**
 * Whether the device is on power (charging or full).
 */
data class KSDBatteryConnectEvent(val isConnected: Boolean)

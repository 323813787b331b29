/*
 * Turns system battery and power broadcasts into LiveData for the UI. A receiver registered at
 * construction and released in onCleared parses each ACTION_BATTERY_CHANGED into a BatteryInfo and
 * a ChargeState. On power connect or disconnect it posts a fresh ChargeState. The last computed
 * percentage is kept in a private field so the connect branch can report it. The other actions are
 * only logged.
 */
package com.xd.powersave.optimization.ui.clean.battery

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.text.DecimalFormat

open class BatteryViewModel(mApp: Application) : AndroidViewModel(mApp) {
    private val application: Application = mApp
    /**
     * Holds formatted readings and is posted on every battery-changed broadcast.
     */
    val batteryInfo: MutableLiveData<BatteryInfo> = MutableLiveData<BatteryInfo>()
    /**
     * Posted by the changed, connected and disconnected branches, each time with a new object.
     */
    val chargeState: MutableLiveData<ChargeState> = MutableLiveData<ChargeState>()
    private val receiver = BatteryBroadcastReceiver()
    /**
     * Only ever posted true, on power connection; disconnection is reported through chargeState
     * alone.
     */
    val charging: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    init {
        // Registration happens once per ViewModel, and because ACTION_BATTERY_CHANGED is sticky
        // the current state arrives right after registering.
        registerReceiver(application)
    }

    private fun registerReceiver(application: Application) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_BATTERY_CHANGED)
        filter.addAction(Intent.ACTION_BATTERY_LOW)
        filter.addAction(Intent.ACTION_BATTERY_OKAY)
        filter.addAction(Intent.ACTION_POWER_CONNECTED)
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED)

        filter.addAction(Intent.ACTION_POWER_USAGE_SUMMARY)
        application.registerReceiver(receiver, filter)
    }

    override fun onCleared() {
        super.onCleared()
        // Any exception from unregistering is swallowed so clearing continues.
        try {
            application.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
    }

    /**
     * An inner class, so its branches can post to the enclosing ViewModel's LiveData and share
     * levelPercent.
     */
    inner class BatteryBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_POWER_USAGE_SUMMARY -> {
                    Log.d("BatteryState", "ACTION_POWER_USAGE_SUMMARY")
                }

                Intent.ACTION_BATTERY_OKAY -> {
                    Log.d("BatteryState", "ACTION_BATTERY_OKAY")
                }

                Intent.ACTION_BATTERY_CHANGED -> {
                    val info = BatteryInfo()
                    val voltage = intent.getIntExtra("voltage", 0)
                    val df = DecimalFormat("#0.0")
                    // The voltage extra is in millivolts: 4123 becomes 4.123 and is formatted to
                    // one decimal as "4.1V". A missing extra gives "0.0V".
                    info.voltage = df.format(voltage / 1000.0) + "V"
                    val technology = intent.getStringExtra("technology")
                    Log.d("BatteryState", "technology=$technology")
                    val temperature = intent.getIntExtra(
                        "temperature", 0
                    )
                    Log.d("BatteryState", "temperature=$temperature")
                    // The temperature extra is in tenths of a degree, and integer division drops
                    // the remainder, so 287 becomes "28".
                    info.temperature = (temperature / 10).toString()
                    val status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN)
                    info.status = status
                    Log.d("BatteryState", "status=$status")
                    val level = intent.getIntExtra("level", 0)
                    Log.d("BatteryState", "level=$level")
                    val scale = intent.getIntExtra("scale", 0)
                    Log.d("BatteryState", "scale=$scale")
                    // Level over scale as a truncated percent: level 57 with scale 100 gives 57,
                    // and level 1 with scale 3 gives 33. With scale 0 the float division gives NaN
                    // or Infinity, which toInt turns into 0 or Int.MAX_VALUE.
                    levelPercent = ((level.toFloat() / scale) * 100).toInt()
                    Log.d("BatteryState", "levelPercent=$levelPercent%")
                    info.level = levelPercent
                    info.levelPercent = "$levelPercent%"
                    val health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN)
                    info.health = health
                    // Health codes are only logged here; the raw value is already stored in info.
                    when (health) {
                        BatteryManager.BATTERY_HEALTH_COLD -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_COLD")
                        }
                        BatteryManager.BATTERY_HEALTH_DEAD -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_DEAD")
                        }
                        BatteryManager.BATTERY_HEALTH_GOOD -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_GOOD")
                        }
                        BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_OVERHEAT")
                        }
                        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_OVER_VOLTAGE")
                        }
                        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_UNSPECIFIED_FAILURE")
                        }
                    }
                    // postValue hands delivery to the main thread, so observers see only the
                    // latest of several quick posts.
                    batteryInfo.postValue(info)
                    val chargeState = ChargeState()
                    chargeState.level = levelPercent
                    // A FULL status counts as charging too, so a battery that has topped up still
                    // reports charging.
                    chargeState.charging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL)
                    chargeState.health = health
                    chargeState.temperature = (temperature / 10).toString()
                    // Here plugged defaults to 0, unlike in the connect branch.
                    chargeState.plugType = intent.getIntExtra("plugged", 0)
                    this@BatteryViewModel.chargeState.postValue(chargeState)
                }

                Intent.ACTION_BATTERY_LOW -> {
                    Log.d("BatteryState", "ACTION_BATTERY_LOW")
                }

                Intent.ACTION_POWER_CONNECTED -> {
                    Log.d("BatteryState", "ACTION_POWER_CONNECTED")
                    // This broadcast carries no battery extras, so they are read from the sticky
                    // battery broadcast. Defaults to 1 when the extra is missing, and that value is
                    // posted as plugType.
                    val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: intent
                    val plugged = battery. //获取电源连接状态
                    getIntExtra(
                        "plugged",
                        1
                    )
                    // Plug types are only logged; the raw value is posted as plugType below.
                    when (plugged) {
                        BatteryManager.BATTERY_PLUGGED_AC -> {
                            Log.d(
                                "BatteryState", "充电方式="
                                        + "BATTERY_PLUGGED_AC"
                            )
                        }
                        BatteryManager.BATTERY_PLUGGED_USB -> {
                            Log.d(
                                "BatteryState", "充电方式="
                                        + "BATTERY_PLUGGED_USB"
                            )
                        }
                        BatteryManager.BATTERY_PLUGGED_WIRELESS -> {
                            Log.d(
                                "BatteryState", "充电方式="
                                        + "BATTERY_PLUGGED_WIRELESS"
                            )
                        }
                    }
                    val health = battery.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN)
                    val temperature = battery.getIntExtra(
                        "temperature", 0
                    )
                    val chargeState = ChargeState()
                    chargeState.charging = true
                    chargeState.plugType = plugged
                    // The level comes from the last battery-changed broadcast and stays 0 if none
                    // has arrived yet.
                    chargeState.level = levelPercent
                    chargeState.health = health
                    chargeState.temperature = (temperature / 10).toString()
                    this@BatteryViewModel.chargeState.postValue(chargeState)
                    charging.postValue(true)
                }

                Intent.ACTION_POWER_DISCONNECTED -> {
                    Log.d("BatteryState", "ACTION_POWER_DISCONNECTED")
                    // Only charging is set; level, health, plugType and temperature keep their
                    // defaults of 0 and null.
                    val chargeState = ChargeState()
                    chargeState.charging = (false)
                    this@BatteryViewModel.chargeState.postValue(chargeState)
                }

                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    Log.d("ConnectivityManager", "receiver")
                }
            }
        }
    }

    /**
     * Written only by the battery-changed branch and read by the connect branch.
     */
    private var levelPercent: Int = 0
}

package com.xd.powersave.optimization.vm

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.xd.powersave.optimization.model.KSDBatteryChangeEvent
import com.xd.powersave.optimization.model.KSDBatteryConnectEvent
import com.xd.powersave.optimization.ui.clean.battery.BatteryViewModel

/**
 * The battery receiver of [BatteryViewModel], published as the home screens' events. Both streams
 * follow their source, so a connect event comes with every battery broadcast.
 */
class KSDBatteryViewModel(app: Application) : BatteryViewModel(app) {

    val connectLiveData: LiveData<KSDBatteryConnectEvent> =
        Transformations.map(chargeState) { KSDBatteryConnectEvent(it.charging) }

    val changeLiveData: LiveData<KSDBatteryChangeEvent> =
        Transformations.map(batteryInfo) {
            KSDBatteryChangeEvent(it.level, it.health, it.voltage, it.temperature)
        }
}

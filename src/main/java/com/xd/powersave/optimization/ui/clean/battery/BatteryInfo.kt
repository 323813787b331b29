/*
 * Battery snapshot: formatted voltage, temperature and percent text, plus raw status codes.
 */
package com.xd.powersave.optimization.ui.clean.battery

class BatteryInfo {
    var voltage: String? = null
    var temperature: String? = null
    var status = 0
    var levelPercent: String? = null
    var level = 0
    var health = 0
}

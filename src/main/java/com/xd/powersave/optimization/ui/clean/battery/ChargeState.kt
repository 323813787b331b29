/*
 * Charging snapshot whose fields stay zero, null or false unless a sender sets them.
 */
package com.xd.powersave.optimization.ui.clean.battery

class ChargeState {

    constructor()

    constructor(charging: Boolean) {
        this.charging = charging
    }

    var health = 0
    var level = 0
    var temperature: String? = null
    var charging = false
    var plugType = 0
}

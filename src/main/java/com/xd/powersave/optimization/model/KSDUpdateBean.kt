package com.xd.powersave.optimization.model

/**
 * Update config from the server. status 1 means an update is offered; configValue is a JSON
 * string that parses into [KSDUpdateInfoBean].
 */
class KSDUpdateBean {
    var status: Int = 0
    var configValue: String? = null
}

package com.xd.powersave.optimization.model

/**
 * One agreement page: protocolType 1 privacy, 2 user, 7 SDK list, 8 detailed list.
 */
class KSDAgreementConfig {
    var protocolType: Int = 0
    var protocolUrl: String? = null
}

package com.xd.powersave.optimization.model

/**
 * Body of the update-config request: which app, which channel and which config key to read.
 */
class KSDUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}

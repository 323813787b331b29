package com.xd.powersave.optimization.model

/**
 * The parsed configValue of [KSDUpdateBean]. mustUpdate is "false" when the update may be put off.
 */
class KSDUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: String? = null
}

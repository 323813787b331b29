package com.xd.powersave.optimization.model

/**
 * Feedback sent to the server. feedbackType: 1 suggestion, 2 complaint, 3 fault, 99 other.
 */
class KSDFeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}

package com.xd.powersave.optimization.config

import com.xd.powersave.optimization.util.PrefsUtil

/**
 * The stored "privacy agreement accepted" flag: set when the user agrees on the splash screen, read
 * there and at app start (to start analytics), and gone when the store is cleared.
 */
object AppConfig {

    private const val KEY = "agreement_accepted"

    fun isAgreementAccepted(): Boolean = PrefsUtil.getBoolean(KEY)

    fun setAgreementAccepted(accepted: Boolean) {
        PrefsUtil.put(KEY, accepted)
    }
}

package com.xd.powersave.optimization.util

object StringUtils {

    /** True for null or "". */
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
}

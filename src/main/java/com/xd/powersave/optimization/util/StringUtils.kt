package com.xd.powersave.optimization.util

object StringUtils {

    /** True for null or "". */
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /** True for "" or text made only of whitespace. */
    fun isBlank(text: String): Boolean = text.isBlank()
}

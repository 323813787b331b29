package com.xd.powersave.optimization.util

object StringUtils2 {

    /** True for "" or text made only of whitespace. */
    fun isBlank(text: String): Boolean = text.isBlank()
}

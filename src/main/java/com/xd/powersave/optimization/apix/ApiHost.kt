package com.xd.powersave.optimization.apix

object ApiHost {
    fun baseUrlFor(hostType: Int): String {
        // Unknown host types leave the host unset and fail on access
        lateinit var host: String
        when (hostType) {
            2 -> host = "https://app-api.example/"
        }
        // Returning an unassigned lateinit local throws UninitializedPropertyAccessException.
        return host
    }
}

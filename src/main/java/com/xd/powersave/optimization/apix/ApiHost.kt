package com.xd.powersave.optimization.apix

object ApiHost {
    fun baseUrlFor(hostType: Int): String {
        // Unknown host types leave the host unset and fail on access
        lateinit var host: String
        when (hostType) {
            // The system property api.host points the app at another server (e.g. stubs/api-server).
            2 -> host = System.getProperty("api.host", "https://app-api.example/")
        }
        // Returning an unassigned lateinit local throws UninitializedPropertyAccessException.
        return host
    }
}

/*
 * Gives a Retrofit ApiEndpoints client for one host type, with the HTTP client's cookie jar added
 * through configure.
 */
package com.xd.powersave.optimization.apix

import com.xd.powersave.optimization.util.CookieJarProvider
import okhttp3.OkHttpClient

class ApiService(hostType: Int) : BaseApiService() {

    /**
     * Created on the first buildClient call, then reused.
     */
    private val service: ApiEndpoints by lazy {
        createService(ApiEndpoints::class.java, hostType)
    }

    fun buildClient(): ApiEndpoints = service

    override fun configure(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieJarProvider.getCookieJar())
    }

}

package com.xd.powersave.optimization.apix

import com.xd.powersave.optimization.util.CookieJarProvider
import okhttp3.OkHttpClient

class ApiService(hostType: Int) : BaseApiService() {

    /**
     * The client and Retrofit instance are built once, on the first buildClient call.
     */
    private val service: ApiService2 by lazy {
        createService(ApiService2::class.java, hostType)
    }

    fun buildClient(): ApiService2 = service

    override fun configure(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieJarProvider.getCookieJar())
    }

}

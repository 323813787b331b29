/*
 * Builds Retrofit services on an OkHttp client that adds common request parameters, logs requests
 * and buffers response bodies. createService builds a new client on each call. It applies the
 * shared interceptors and timeouts, then the subclass's configure hook, then uses ApiHost's base
 * URL for the host type and a Gson converter. Interceptors run in the order they are added:
 * parameters first, then logging, then body buffering nearest the network.
 */
package com.xd.powersave.optimization.apix

import com.xd.powersave.optimization.util.AppInfo
import com.xd.powersave.optimization.util.DeviceInfo
import com.xd.powersave.optimization.util.PrefsUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class BaseApiService {
    /**
     * 构造OKHttpClient
     */
    private fun buildClient(): OkHttpClient {
        val okHttpBuilder = OkHttpClient.Builder()

        val loggingInterceptor = HttpLoggingInterceptor()
        // BASIC logs only the request line and the response status, with no headers or bodies.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // 统一参数, computed again for each request so that reqtime is the request's own time
        okHttpBuilder.addInterceptor { ParamsInterceptor(commonParams()).intercept(it) }
        okHttpBuilder.addInterceptor(loggingInterceptor)
        okHttpBuilder.addInterceptor(bodyBufferInterceptor)

        okHttpBuilder.connectTimeout(5, TimeUnit.SECONDS)
        okHttpBuilder.readTimeout(5, TimeUnit.SECONDS)

        // Runs after the defaults, so a subclass can add to them or override them.
        configure(okHttpBuilder)
        return okHttpBuilder.build()
    }

    /**
     * 每个实例在这个方法里添加自定义配置
     */
    protected abstract fun configure(builder: OkHttpClient.Builder)

    /**
     * 创建实例
     */
    fun <S> createService(serviceClass: Class<S>, hostType: Int): S {
        // Each call builds a new OkHttpClient; the common params are recomputed per request.
        val retrofit = Retrofit.Builder()
            .client(buildClient())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(ApiHost.baseUrlFor(hostType))
            .build()

        return retrofit.create(serviceClass)
    }

    // 公共参数
    protected open fun commonParams(): Map<String, Any> {
        val params: MutableMap<String, Any> = HashMap()
        val brand = DeviceInfo.getManufacturer().lowercase(Locale.getDefault())
        // The time this map is built, which is when the request is sent.
        val reqtime = System.currentTimeMillis()

        val verStr = AppInfo.getVersionName()
        // Dots are removed before parsing, so "1.2.3" becomes 123; any other non-digit character
        // makes parseInt throw.
        val appver = Integer.parseInt(verStr.replace(".", ""))

        params["brand"] = brand
        params["reqtime"] = reqtime
        params["reqAppSource"] = "yhjl"
        params["appver"] = appver
        params["reqimei"] = ""

        // If no channel is stored, the value is an empty string, so the map never holds null.
        val channel = PrefsUtil.getString("cpt_chl") ?: ""
        params["channel"] = channel
        return params
    }

    /**
     * Reads the whole body into a string and wraps it in a new body with the same media type, so
     * the outer interceptors can read it again.
     */
    private val bodyBufferInterceptor = Interceptor {
        val response = it.proceed(it.request())

        val mediaType = response.body?.contentType()
        val body = response.body?.string()

        response.newBuilder()
            .body(if (body != null) body.toResponseBody(mediaType) else null)
            .build()
    }

}

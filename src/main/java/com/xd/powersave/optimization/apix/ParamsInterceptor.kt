/*
 * Adds the common parameters to each request, then reads the response body once to check that it
 * parses as a JSON object.
 */
package com.xd.powersave.optimization.apix

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 拦截器，主要处理公共参数
 *
 */
class ParamsInterceptor(private val params: Map<String, Any>) : Interceptor {


    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = ApiParams.buildParams(chain.request(), params)
        val request = requestBuilder.build()
        val response = chain.proceed(request)

        val responseBody = response.body

        // string() consumes the body, so a new body is built below; a null body becomes an empty
        // string.
        val stringBody = responseBody?.string() ?: ""
        if (responseBody != null) {
            // Parse the body only to report malformed JSON
            try {
                JSONObject(stringBody)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // The replacement body has no content type.
        return response.newBuilder()
            .body(ResponseBody.create(null, stringBody))
            .build()
    }
}

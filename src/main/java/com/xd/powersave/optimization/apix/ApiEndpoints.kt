/*
 * Declares three suspend POST calls for update config, agreement config and feedback, each wrapped
 * in KSDApiResult; Retrofit generates the implementation and resolves these relative paths against
 * its base URL.
 */
package com.xd.powersave.optimization.apix

import com.xd.powersave.optimization.model.KSDAgreementConfig
import com.xd.powersave.optimization.model.KSDFeedbackBean
import com.xd.powersave.optimization.model.KSDUpdateBean
import com.xd.powersave.optimization.model.KSDUpdateRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiEndpoints {

    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun queryUpdateConfig(@Body request: KSDUpdateRequest): KSDApiResult<KSDUpdateBean?>

    /**
     * Takes no body; the result holds a list of agreement configs.
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun fetchAgreementConfig(): KSDApiResult<List<KSDAgreementConfig>>

    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun submitFeedback(@Body data: KSDFeedbackBean): KSDApiResult<String>

}

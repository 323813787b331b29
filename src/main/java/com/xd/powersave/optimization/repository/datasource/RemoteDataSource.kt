/*
 * Sends feedback and queries update configuration over the network, each call running through
 * CoroutineUtil.runSuspend and turning the response into KSDResultData: code 200 gives Success
 * with the payload, any other code gives Error holding an IOException.
 */
package com.xd.powersave.optimization.repository.datasource

import com.xd.powersave.optimization.apix.ApiService
import com.xd.powersave.optimization.model.KSDFeedbackBean
import com.xd.powersave.optimization.model.KSDResultData
import com.xd.powersave.optimization.model.KSDUpdateBean
import com.xd.powersave.optimization.model.KSDUpdateRequest
import com.xd.powersave.optimization.util.CoroutineUtil
import java.io.IOException

class RemoteDataSource {

    suspend fun feedback(feedbackBean: KSDFeedbackBean): KSDResultData<String> =
        CoroutineUtil.runSuspend { requestFeedback(feedbackBean) }

    private suspend fun requestFeedback(feedbackBean: KSDFeedbackBean): KSDResultData<String> {
        // A new ApiService is constructed on every call, so no instance is kept between requests.
        val result = ApiService(2).buildClient().submitFeedback(feedbackBean)
        // Only code 200 counts as success; the server message is appended straight after the fixed
        // text, with no separator.
        return if (result.code == 200) KSDResultData.Success(result.data) else KSDResultData.Error(
            IOException("Failed to get feedback${result.message}")
        )
    }

    suspend fun updateStatus(updateRequest: KSDUpdateRequest): KSDResultData<KSDUpdateBean> =
        CoroutineUtil.runSuspend { requestUpdateStatus(updateRequest) }

    private suspend fun requestUpdateStatus(updateRequest: KSDUpdateRequest): KSDResultData<KSDUpdateBean> {
        // This follows the same pattern as requestFeedback, but the success payload is a
        // KSDUpdateBean.
        val result = ApiService(2).buildClient().queryUpdateConfig(updateRequest)
        return if (result.code == 200) KSDResultData.Success(result.data) else KSDResultData.Error(
            IOException("Failed to a${result.message}")
        )
    }

}

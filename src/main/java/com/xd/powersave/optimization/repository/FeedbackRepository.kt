/*
 * Passes a feedback bean straight to the remote data source and returns its result unchanged,
 * success or error.
 */
package com.xd.powersave.optimization.repository

import com.xd.powersave.optimization.model.KSDFeedbackBean
import com.xd.powersave.optimization.model.KSDResultData
import com.xd.powersave.optimization.repository.datasource.RemoteDataSource

class FeedbackRepository(private val remoteDataSource: RemoteDataSource) {

    suspend fun feedback(bean: KSDFeedbackBean): KSDResultData<String> =
        remoteDataSource.feedback(bean)
}

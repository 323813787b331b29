/*
 * Asks the remote data source for the update config with the given request and hands back its
 * result as is, as a success or an error.
 */
package com.xd.powersave.optimization.repository

import com.xd.powersave.optimization.model.KSDResultData
import com.xd.powersave.optimization.model.KSDUpdateBean
import com.xd.powersave.optimization.model.KSDUpdateRequest
import com.xd.powersave.optimization.repository.datasource.RemoteDataSource

class MainRepository(private val remoteDataSource: RemoteDataSource) {

    suspend fun getMainUpdate(body: KSDUpdateRequest): KSDResultData<KSDUpdateBean> =
        remoteDataSource.updateStatus(body)
}

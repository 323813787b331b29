package com.xd.powersave.optimization.repository

import com.xd.powersave.optimization.repository.datasource.RemoteDataSource

/**
 * Holds the data source for the splash view model, which calls nothing on it yet.
 */
class SplashRepository(private val remoteDataSource: RemoteDataSource)

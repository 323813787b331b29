/*
 * Declares the Koin definitions that build the view models and the repositories, and exports both
 * modules together as one list for loading.
 */
package com.xd.powersave.optimization.app

import com.xd.powersave.optimization.repository.FeedbackRepository
import com.xd.powersave.optimization.repository.MainRepository
import com.xd.powersave.optimization.repository.SplashRepository
import com.xd.powersave.optimization.repository.datasource.RemoteDataSource
import com.xd.powersave.optimization.vm.KSDFeedbackViewModel
import com.xd.powersave.optimization.vm.KSDMainViewModel
import com.xd.powersave.optimization.vm.KSDSplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

private val viewModelModule = module {
    // Each get() resolves the constructor argument by its type from whatever definitions are
    // loaded, such as the singles in appModule.
    viewModel { KSDFeedbackViewModel(get()) }
    viewModel { KSDSplashViewModel(get()) }
    viewModel { KSDMainViewModel(get()) }
}

private val appModule = module {
    // single keeps one instance per Koin container, so every lookup of RemoteDataSource returns
    // the same object.
    single { RemoteDataSource() }
    single { FeedbackRepository(get()) }
    single { SplashRepository(get()) }
    single { MainRepository(get()) }
}

/**
 * Definitions are resolved when first looked up, so the order of modules in this list does not
 * affect resolution.
 */
val modules: List<Module> = listOf(
    viewModelModule,
    appModule,
)

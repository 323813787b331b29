/*
 * Stores the given SplashRepository and adds no members beyond KSDBaseViewModel.
 */
package com.xd.powersave.optimization.vm

import com.xd.powersave.optimization.repository.SplashRepository
import com.xd.powersave.optimization.vm.base.KSDBaseViewModel

class KSDSplashViewModel(private val splashRepository: SplashRepository) : KSDBaseViewModel()

/*
 * Runs the repository's update request on the IO dispatcher and posts the outcome to
 * updateLiveData for observers. A successful result always posts a bean. Any non-success result
 * posts nothing, so observers keep their last value.
 */
package com.xd.powersave.optimization.vm

import androidx.lifecycle.MutableLiveData
import com.xd.powersave.optimization.model.KSDResultData
import com.xd.powersave.optimization.model.KSDUpdateBean
import com.xd.powersave.optimization.model.KSDUpdateRequest
import com.xd.powersave.optimization.repository.MainRepository
import com.xd.powersave.optimization.vm.base.KSDBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KSDMainViewModel(private val repository: MainRepository) : KSDBaseViewModel() {

    val updateLiveData = MutableLiveData<KSDUpdateBean>()

    fun getMainUpdate(body: KSDUpdateRequest) = launch {
        when (val res = withContext(Dispatchers.IO) { repository.getMainUpdate(body) }) {
            is KSDResultData.Success -> {
                if (res.data == null) {
                    // A successful call with no payload becomes a default bean with status 0, so
                    // observers still get a value.
                    updateLiveData.value = KSDUpdateBean().apply { status = 0 }
                } else {
                    updateLiveData.value = res.data
                }
            }
            else -> {}
        }
    }
}

package com.xd.powersave.optimization.vm

import androidx.lifecycle.MutableLiveData
import com.xd.powersave.optimization.model.KSDFeedbackBean
import com.xd.powersave.optimization.model.KSDResultData
import com.xd.powersave.optimization.repository.FeedbackRepository
import com.xd.powersave.optimization.vm.base.KSDBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KSDFeedbackViewModel(private val repository: FeedbackRepository) : KSDBaseViewModel() {

    /**
     * One message per submission, telling whether the server took the feedback.
     */
    val resultLiveData = MutableLiveData<String>()

    fun submitFeedback(bean: KSDFeedbackBean) = launch {
        val res = withContext(Dispatchers.IO) { repository.feedback(bean) }
        resultLiveData.value = if (res is KSDResultData.Success) "提交成功" else "提交失败"
    }
}

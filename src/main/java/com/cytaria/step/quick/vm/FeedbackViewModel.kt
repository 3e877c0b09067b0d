/*
 * Sends a FeedbackBean through FeedbackRepository off the main thread, then publishes the returned
 * string on feedbackResult for observers.
 */
package com.cytaria.step.quick.vm

import androidx.lifecycle.MutableLiveData
import app.repository.FeedbackRepository
import com.cytaria.step.quick.bean.FeedbackBean
import com.cytaria.step.quick.bean.base.ResultData
import com.cytaria.step.quick.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel constructor(private val feedbackRepository: FeedbackRepository) : BaseViewModel() {


    /**
     * Only a Success result writes here, so any other result leaves the previous value in place
     * and observers see no new value.
     */
    val feedbackResult = MutableLiveData<String>()

    fun submitFeedback(bean: FeedbackBean) =
        launchUI {
            // The repository call runs on the dispatcher from Dispatchers.IO, and the branch
            // below resumes only after it returns.
            when (val result = withContext(
                Dispatchers.IO
            ) {
                feedbackRepository.feedback(bean)
            }) {
                is ResultData.Success -> {
                    feedbackResult.value = result.data
                }
            }
        }
}

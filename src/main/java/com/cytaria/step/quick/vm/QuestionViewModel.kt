/*
 * Fetches a question ranking list through the repository on an IO thread and publishes it to
 * LiveData for observers.
 */
package com.cytaria.step.quick.vm

import androidx.lifecycle.MutableLiveData
import app.repository.QuestionRepository
import com.cytaria.step.quick.bean.QuestionRank
import com.cytaria.step.quick.bean.base.ResultData
import com.cytaria.step.quick.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QuestionViewModel(private val questionRepository: QuestionRepository) :
    BaseViewModel() {

    val rankList = MutableLiveData<List<QuestionRank>>()

    fun getRankList(map: Map<String, Any>) = launchUI {
        val result = withContext(Dispatchers.IO) {
            questionRepository.getRankList(map)
        }
        // Only a Success result updates rankList; any other outcome is ignored, so observers keep
        // the previous list.
        when (result) {
            is ResultData.Success -> {
                rankList.postValue(result.data)
            }
        }

    }

}

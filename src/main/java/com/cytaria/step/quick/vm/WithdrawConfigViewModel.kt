/*
 * Loads withdrawal data for the UI. Each public method runs one WithdrawRepository call on the IO
 * dispatcher inside launchUI, then publishes only a ResultData.Success payload to its matching
 * LiveData. The four calls share no state and need no set order, and views read the results by
 * observing the fields.
 */
package com.cytaria.step.quick.vm

import androidx.lifecycle.MutableLiveData
import com.cytaria.step.quick.bean.WeChatBean
import com.cytaria.step.quick.bean.WithdrawBean
import com.cytaria.step.quick.bean.WithdrawConfig
import com.cytaria.step.quick.bean.WithdrawResult
import com.cytaria.step.quick.bean.base.ResultData
import com.cytaria.step.quick.vm.base.BaseViewModel
import app.repository.WithdrawRepository
import app.quick.core.net.repository.datasource.RemoteDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WithdrawConfigViewModel(
    val withdrawRepository: WithdrawRepository
) : BaseViewModel(RemoteDataSource()) {

    /**
     * Each LiveData keeps its last successful value, so a call that does not return Success leaves
     * it unchanged and observers get no update.
     */
    val withdrawConfig = MutableLiveData<WithdrawConfig>()
    val withdrawList = MutableLiveData<List<WithdrawBean>>()
    val weChatBind = MutableLiveData<WeChatBean>()
    val withdrawResult = MutableLiveData<WithdrawResult>()

    fun getWithdrawList(map: Map<String, Any>) = launchUI {
        // withContext suspends until the repository returns, so the assignment below runs back in
        // launchUI's context, because LiveData's value setter must run on the main thread.
        val result = withContext(Dispatchers.IO) { withdrawRepository.getWithdrawList(map) }
        if (result is ResultData.Success) {
            withdrawList.value = result.data
        }
    }

    fun getWeChatBind(map: Map<String, Any>) = launchUI {
        val result = withContext(Dispatchers.IO) { withdrawRepository.getWeChatBind(map) }
        if (result is ResultData.Success) {
            weChatBind.value = result.data
        }
    }

    fun getWithdrawResult(map: Map<String, Any>) = launchUI {
        val result = withContext(Dispatchers.IO) { withdrawRepository.getWithdrawResult(map) }
        if (result is ResultData.Success) {
            withdrawResult.value = result.data
        }
    }

    fun getWithdrawConfig() = launchUI {
        val result = withContext(Dispatchers.IO) { withdrawRepository.getWithdrawConfig() }
        if (result is ResultData.Success) {
            withdrawConfig.value = result.data
        }
    }

}

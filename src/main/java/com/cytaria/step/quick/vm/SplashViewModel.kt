/*
 * Asks the repository for a token on the IO dispatcher and publishes it through tokenLiveData only
 * when the call succeeds.
 */
package com.cytaria.step.quick.vm

import androidx.lifecycle.MutableLiveData
import app.repository.SplashRepository
import com.cytaria.step.quick.bean.TokenBean
import com.cytaria.step.quick.bean.base.ResultData
import com.cytaria.step.quick.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class SplashViewModel(val splashRepository: SplashRepository) : BaseViewModel() {

    val tokenLiveData: MutableLiveData<TokenBean> = MutableLiveData<TokenBean>()

    fun getToken(map: Map<String, Any>): Job {
        return launchUI {
            val response = withContext(Dispatchers.IO) { splashRepository.getToken(map) }
            // Any other result leaves tokenLiveData unchanged, so observers get no update.
            if (response is ResultData.Success) {
                // Setting value directly must happen on the main thread, which is why this sits
                // outside the IO block.
                tokenLiveData.value = response.data
            }
        }
    }
}

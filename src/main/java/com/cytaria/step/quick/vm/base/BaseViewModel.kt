/*
 * Shared base for view models that fetch data through a RemoteDataSource and publish it in
 * LiveData fields. Each fetch method starts a coroutine with launchUI and runs the repository call
 * on the IO dispatcher. Back in viewModelScope's main-thread context, it sets its LiveData only
 * when the result is ResultData.Success. Any other result leaves the field unchanged.
 */
package com.cytaria.step.quick.vm.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.BarrageBean
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.bean.RedDetailBean
import com.cytaria.step.quick.bean.UserBean
import com.cytaria.step.quick.bean.base.ResultData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel(val repository: RemoteDataSource? = null) : ViewModel(),
    LifecycleObserver {
    val userLiveData = MutableLiveData<UserBean>()
    val barrageLiveData = MutableLiveData<List<BarrageBean>>()
    val newUserLiveData = MutableLiveData<NewUserBean>()
    val redDetailLiveData = MutableLiveData<RedDetailBean>()
    /**
     * When repository is null, the safe call yields null, which fails the Success check, so
     * nothing is posted.
     */
    fun getBarrageList(map: Map<String, Any>) = launchUI {
        val barrageBean = withContext(IO) {
            repository?.getBarrageList(map)

        }
        if (barrageBean is ResultData.Success) barrageLiveData.value = barrageBean.data.dataList
    }


    /**
     * These coroutines are cancelled when the view model is cleared, so a result that arrives
     * afterwards is never posted.
     */
    fun launchUI(block: suspend CoroutineScope.() -> Unit) =
        viewModelScope.launch {
            block()
        }

    fun getVideoAward(map: Map<String, Any>) = launchUI {
        val newUserBean =
            withContext(IO) {
                repository?.getAward(map)

            }
        if (newUserBean is ResultData.Success) newUserLiveData.value = newUserBean.data
    }

    fun getAccount(map: Map<String, Any>? = null) = launchUI {
        val user = withContext(IO) { repository!!.getUser() }
        if (user is ResultData.Success) userLiveData.value = user.data

    }

    fun getRedDetail(map: Map<String, Any>) = launchUI {
        val redDetailBean = withContext(IO) { repository?.getRedDetail(map) }
        if (redDetailBean is ResultData.Success) redDetailLiveData.value = redDetailBean.data
    }
}

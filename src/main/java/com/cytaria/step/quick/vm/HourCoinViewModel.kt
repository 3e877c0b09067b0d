/*
 * Fetches hour-coin rewards, records and the rob-coin list: each method runs its repository call
 * on the IO dispatcher, then posts the result to one LiveData field.
 */
package com.cytaria.step.quick.vm

import androidx.lifecycle.MutableLiveData
import app.repository.HourCoinRepository
import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.HourCoinRecordBean
import com.cytaria.step.quick.bean.HourCoinRewardBean
import com.cytaria.step.quick.bean.RobCoinBean
import com.cytaria.step.quick.bean.base.ResultData
import com.cytaria.step.quick.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HourCoinViewModel(private val hourCoinRepository: HourCoinRepository) : BaseViewModel(RemoteDataSource()) {

    val robCoinList = MutableLiveData<List<RobCoinBean>>()
    val rewardData = MutableLiveData<HourCoinRewardBean>()
    val recordData = MutableLiveData<HourCoinRecordBean>()

    fun getRewardTaskRobCoin(index: Int, ecpm: String) = launchUI {
        val data = withContext(Dispatchers.IO) {
            hourCoinRepository.getRewardTaskRobCoin(index, ecpm)
        }
        if (data is ResultData.Success) {
            // Setting value directly assumes launchUI resumes on the main thread after
            // withContext; a non-Success result leaves rewardData unchanged, so observers get no
            // callback.
            rewardData.value = data.data
        }
    }

    /**
     * pageNum and pageSize pass straight to the repository; each loaded page replaces recordData
     * rather than appending to it.
     */
    fun getHourCoinRecord(pageNum: Int, pageSize: Int) = launchUI {
        val data = withContext(Dispatchers.IO) {
            hourCoinRepository.getHourCoinRecord(pageNum, pageSize)
        }
        if (data is ResultData.Success) {
            recordData.value = data.data
        }
    }

    fun getRobCoinList() = launchUI {
        val data = withContext(Dispatchers.IO) {
            hourCoinRepository.getRobCoinList()
        }
        if (data is ResultData.Success) {
            robCoinList.value = data.data
        }
    }
}

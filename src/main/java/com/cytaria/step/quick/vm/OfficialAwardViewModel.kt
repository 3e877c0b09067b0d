package com.cytaria.step.quick.vm

import androidx.lifecycle.MutableLiveData
import app.repository.OfficialAwardRepository
import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.OfficialAwardInfo
import com.cytaria.step.quick.bean.base.ResultData
import com.cytaria.step.quick.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OfficialAwardViewModel(private val officialAwardRepository: OfficialAwardRepository): BaseViewModel(RemoteDataSource()){

    val awardInfo = MutableLiveData<OfficialAwardInfo>()

    // The last award info received (its JVM getter would clash with the fetch getOfficialAwardInfo())
    @get:JvmName("lastOfficialAwardInfo")
    val officialAwardInfo: OfficialAwardInfo?
        get() = awardInfo.value

    // Asks the server again, e.g. after a round changed the score and rank
    fun refreshData() = getOfficialAwardInfo()

    fun getOfficialAwardInfo() = launchUI {

        // Fetch off the main thread, then publish the result back on the caller's context
        val result = withContext(Dispatchers.IO){
            officialAwardRepository.getOfficialAwardInfo()
        }

        // Any non-Success result is dropped, so observers keep the previous award info.
        if(result is ResultData.Success){
            // LiveData's value setter must run on the main thread, so this stays outside the IO
            // block.
            awardInfo.value = result.data
        }
    }
}

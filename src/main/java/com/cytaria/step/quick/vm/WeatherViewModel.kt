/*
 * Fetches weather data from the repository off the main thread and publishes the outcome to one
 * LiveData, either as the response payload or as an exception, so observers must check the value's
 * type.
 */
package com.cytaria.step.quick.vm

import androidx.lifecycle.MutableLiveData
import com.cytaria.step.quick.bean.base.ResultData
import com.cytaria.step.quick.vm.base.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import weather.app.data.remote.repository.WeatherRepository
import java.io.IOException

/**
 * 描述: 天气Viewmodel
 */
class WeatherViewModel(private val weatherRepository: WeatherRepository) : BaseViewModel() {
    /**
     * Typed Any so that it can hold both the payload and an exception.
     */
    val resultLiveData = MutableLiveData<Any>()
    fun getWeatherInfo(headers: MutableMap<String, Any?>, map: MutableMap<String, Any?>): Job {
        return launchUI {
            // The repository call runs on the IO dispatcher, and the when branches on its
            // ResultData after withContext returns.
            when (val data = withContext(Dispatchers.IO) {
                weatherRepository.getWeatherInfo(headers, map)
            }) {
                is ResultData.Success -> run {
                    //请求成功
                    if (data.data == null) {
                        // A success without data is turned into an IOException, so observers treat
                        // it like an error.
                        resultLiveData.value = IOException("Failed to get data")
                    } else {
                        resultLiveData.value = data.data
                    }
                }
                is ResultData.Error -> {
                    //错误
                    resultLiveData.value = data.exception
                }
            }
        }
    }
}

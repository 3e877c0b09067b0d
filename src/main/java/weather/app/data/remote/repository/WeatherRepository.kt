/*
 * Fetches the weather through the Retrofit service, passing the caller's headers and form fields,
 * inside safeApiCall. Only a body code of 200 counts as success; any other code becomes an
 * IOException carrying the server's message.
 */
package weather.app.data.remote.repository

import com.cytaria.step.quick.bean.base.ResultData
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.ui.weather.bean.Weather
import com.cytaria.step.quick.util.safeApiCall
import java.io.IOException

/**
 * The weather of one place: a form POST of province, city and area.
 */
class WeatherRepository {

    suspend fun getWeatherInfo(headers: MutableMap<String, Any?>, map: MutableMap<String, Any?>): ResultData<Weather> =
        safeApiCall {
            val result = RetrofitClient(1).service.getWeatherInfo(headers, map)
            if (result.code == 200) ResultData.Success(result.data)
            else ResultData.Error(IOException("Failed to get weather " + result.message))
        }
}

/*
 * Fetches OfficialAwardInfo from the injected RemoteDataSource and returns its ResultData wrapper
 * unchanged.
 */
package app.repository

import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.OfficialAwardInfo
import com.cytaria.step.quick.bean.base.ResultData

class OfficialAwardRepository constructor(private val dataSource: RemoteDataSource) {

    /**
     * Takes no parameters and must be called from a coroutine; callers check the result for
     * Success.
     */
    suspend fun getOfficialAwardInfo(): ResultData<OfficialAwardInfo> {
        val result = dataSource.getOfficialAwardInfo()
        if (result is ResultData.Success) {
        }
        return result
    }

}

/*
 * Requests a TurnDetailBean from the injected RemoteDataSource using the caller's parameter map
 * and returns the ResultData unchanged.
 */
package app.repository

import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.TurnDetailBean
import com.cytaria.step.quick.bean.base.ResultData

class TurnRepository constructor(private val dataSource: RemoteDataSource) {

    /**
     * Call this from a coroutine; no check is made here, so even an empty map is forwarded.
     */
    suspend fun getTurnDetail(
        hashMap: Map<String, Any>,
    ): ResultData<TurnDetailBean> {
        val result = dataSource.getTurnDetail(hashMap)
        if (result is ResultData.Success) {
        }
        return result
    }

}

/*
 * Exposes withdrawal operations as suspend functions that forward directly to the injected
 * RemoteDataSource and return its ResultData wrappers as they are. They must be called from a
 * coroutine, and each map argument is passed through without any checks.
 */
package app.repository

import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.WeChatBean
import com.cytaria.step.quick.bean.WithdrawBean
import com.cytaria.step.quick.bean.WithdrawConfig
import com.cytaria.step.quick.bean.WithdrawResult
import com.cytaria.step.quick.bean.base.ResultData

class WithdrawRepository constructor(private val remoteDataSource: RemoteDataSource) {

    suspend fun getWithdrawList(map: Map<String, Any>): ResultData<List<WithdrawBean>> {
        return remoteDataSource.getWithdrawList(map)
    }

    suspend fun getWeChatBind(map: Map<String, Any>): ResultData<WeChatBean> {
      return  remoteDataSource.getWeChatBind(map)
    }

    suspend fun getWithdrawResult (map: Map<String, Any>): ResultData<WithdrawResult> {
        return remoteDataSource.getWithdrawResult(map)
    }

    /**
     * Takes no arguments, unlike the other three calls, which each forward a map built by the
     * caller.
     */
    suspend fun getWithdrawConfig(): ResultData<WithdrawConfig> {
        return remoteDataSource.getWithdrawConfig()
    }
}

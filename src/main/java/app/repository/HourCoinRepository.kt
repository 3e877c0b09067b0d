package app.repository

import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.base.ResultData

/**
 * Each call forwards to the RemoteDataSource and returns that exact result object, because `also`
 * hands back its receiver, so callers still receive both success and failure results.
 */
class HourCoinRepository(private val hourCoinRemoteDataSource: RemoteDataSource) {

    /**
     * 时时赚金币列表展示
     */
    suspend fun getRobCoinList() = hourCoinRemoteDataSource.getRobCoinList().also {
        when (it) {
            is ResultData.Success -> {
            }
        }
    }

    /**
     * 时时赚金币记录
     */
    suspend fun getHourCoinRecord(currentPage: Int, pageSize: Int) =
        hourCoinRemoteDataSource.getHourCoinRecord(currentPage, pageSize).also {
            when (it) {
                is ResultData.Success -> {
                }
            }
        }

    /**
     * 时时赚金币领取
     */
    suspend fun getRewardTaskRobCoin(index: Int, ecpm: String) =
        hourCoinRemoteDataSource.getRewardTaskRobCoin(index, ecpm).also {
            when (it) {
                is ResultData.Success -> {
                }
            }
        }

}

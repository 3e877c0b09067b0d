/*
 * Loads a QuestionRank list from the injected RemoteDataSource, forwarding the caller's query map
 * and returning the ResultData as is.
 */
package app.repository

import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.QuestionRank
import com.cytaria.step.quick.bean.base.ResultData

class QuestionRepository constructor(private val dataSource: RemoteDataSource) {

    /**
     * The map is passed through untouched, so its keys must match what the data source expects.
     */
    suspend fun getRankList(
        hashMap: Map<String, Any>,
    ): ResultData<List<QuestionRank>> {
        val result = dataSource.getRankList(hashMap)
        if (result is ResultData.Success) {
        }
        return result
    }

}

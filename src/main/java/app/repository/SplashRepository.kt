/*
 * Requests a token from the remote data source, passing the given map straight through.
 */
package app.repository

import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.base.ResultData

class SplashRepository(private val dataSource: RemoteDataSource) {

    /**
     * `also` returns the data source's own result, so callers get failures as well as successes.
     */
    suspend fun getToken(map:Map<String, Any>) = dataSource.getToken(map).also {
        when (it) {
            is ResultData.Success -> {
            }
        }
    }

}

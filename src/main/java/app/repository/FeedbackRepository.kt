/*
 * Sends a FeedbackBean through the injected RemoteDataSource and passes its ResultData<String>
 * back to the caller, with no caching or retry.
 */
package app.repository

import app.quick.core.net.repository.datasource.RemoteDataSource
import com.cytaria.step.quick.bean.FeedbackBean
import com.cytaria.step.quick.bean.base.ResultData

/**
 * 这里是 意见反馈
 */
class FeedbackRepository constructor(private val feedbackRemoteDataSource: RemoteDataSource) {

    /**
     * Call this from a coroutine, since it suspends until the data source answers.
     */
    suspend fun feedback(feedbackBean: FeedbackBean): ResultData<String> {
        val result = feedbackRemoteDataSource.feedback(feedbackBean)
        if (result is ResultData.Success) {
        }
        // Every outcome goes back unchanged, so callers must check for Success themselves.
        return result
    }

}

/*
 * Declares the server endpoints as Retrofit suspend functions. Each one returns an HttpResult,
 * whose code callers check before they read data. Most POST calls send a Params map or a request
 * bean as the JSON body through the Gson converter RetrofitClient installs. GET calls take query
 * parameters or none. The weather call alone sends form fields and extra headers.
 */
package com.cytaria.step.quick.http

import com.cytaria.step.quick.bean.AgreementConfigZs
import com.cytaria.step.quick.bean.Barrage
import com.cytaria.step.quick.bean.FeedbackBean
import com.cytaria.step.quick.bean.HourCoinRecordBean
import com.cytaria.step.quick.bean.HourCoinRewardBean
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.bean.OfficialAwardInfo
import com.cytaria.step.quick.bean.QuestionRank
import com.cytaria.step.quick.bean.RedDetailBean
import com.cytaria.step.quick.bean.RobCoinBean
import com.cytaria.step.quick.bean.TokenBean
import com.cytaria.step.quick.bean.TurnDetailBean
import com.cytaria.step.quick.bean.UpdateBean
import com.cytaria.step.quick.bean.UpdateRequest
import com.cytaria.step.quick.bean.UserBean
import com.cytaria.step.quick.bean.WeChatBean
import com.cytaria.step.quick.bean.WithdrawBean
import com.cytaria.step.quick.bean.WithdrawConfig
import com.cytaria.step.quick.bean.WithdrawResult
import com.cytaria.step.quick.ui.weather.bean.Weather
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

typealias Params = Map<String, @JvmSuppressWildcards Any?>

/** The app's server API; RetrofitClient builds it against the configured base URL. */
interface ApiService {
    @GET("api/user")
    suspend fun getUser(): HttpResult<UserBean>

    @POST("api/token")
    suspend fun getToken(@Body map: Params): HttpResult<TokenBean>

    @GET("api/robCoinList")
    suspend fun getRobCoinList(): HttpResult<List<RobCoinBean>>

    @GET("api/hourCoinRecord")
    suspend fun hourCoinRecord(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): HttpResult<HourCoinRecordBean>

    @POST("api/weChatBind")
    suspend fun getWeChatBind(@Body map: Params): HttpResult<WeChatBean>

    @POST("api/award")
    suspend fun getAward(@Body map: Params): HttpResult<NewUserBean>

    @POST("api/withdrawList")
    suspend fun getWithdrawList(@Body map: Params): HttpResult<List<WithdrawBean>>

    @POST("api/barrage")
    suspend fun getBarrage(@Body map: Params): HttpResult<Barrage>

    // ecpm is sent as text, as the reward maps built elsewhere carry it, for example "10".
    @GET("api/rewardTaskRobCoin")
    suspend fun getRewardTaskRobCoin(@Query("index") index: Int, @Query("ecpm") ecpm: String): HttpResult<HourCoinRewardBean>

    @POST("api/withdrawResult")
    suspend fun getWithdrawResult(@Body map: Params): HttpResult<WithdrawResult>

    // This reply carries only a String as its data.
    @POST("api/feedback")
    suspend fun getFeedResult(@Body bean: FeedbackBean): HttpResult<String>

    @POST("api/rankList")
    suspend fun getRankList(@Body map: Params): HttpResult<List<QuestionRank>>

    @POST("api/redDetail")
    suspend fun getRedDetail(@Body map: Params): HttpResult<RedDetailBean>

    @POST("api/turnDetail")
    suspend fun getTurnDetail(@Body map: Params): HttpResult<TurnDetailBean>

    @GET("api/officialAwardInfo")
    suspend fun getOfficialAwardInfo(): HttpResult<OfficialAwardInfo>

    @GET("api/withdrawConfig")
    suspend fun getWithdrawConfig(): HttpResult<WithdrawConfig>

    @GET("api/agreementConfig")
    suspend fun getAgreementConfig(): HttpResult<List<AgreementConfigZs>>

    @POST("api/update")
    suspend fun getUpdate(@Body bean: UpdateRequest): HttpResult<UpdateBean>

    // @FieldMap works only with @FormUrlEncoded, so the map goes out as a form body rather than
    // JSON. @HeaderMap adds each entry as a header alongside the token header that
    // RetrofitClient's interceptor sets.
    @FormUrlEncoded
    @POST("api/weatherInfo")
    suspend fun getWeatherInfo(@HeaderMap headers: Params, @FieldMap map: Params): HttpResult<Weather>
}

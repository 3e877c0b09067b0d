/*
 * Fetches data from a remote service and turns each reply into a ResultData. Every public wrapper
 * method hands a lambda to safeApiCall. That lambda calls a matching inner method, which builds a
 * RetrofitClient(1), calls one endpoint on its service and checks the reply's code. A code of 200
 * becomes ResultData.Success carrying the reply's data, and any other code becomes
 * ResultData.Error wrapping an IOException whose text starts with "Failed to". The class holds no
 * fields, so the methods need no set-up and can be called in any order.
 */
package app.quick.core.net.repository.datasource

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
import com.cytaria.step.quick.bean.UserBean
import com.cytaria.step.quick.bean.WeChatBean
import com.cytaria.step.quick.bean.WithdrawBean
import com.cytaria.step.quick.bean.WithdrawConfig
import com.cytaria.step.quick.bean.WithdrawResult
import com.cytaria.step.quick.bean.base.ResultData
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.util.safeApiCall

import java.io.IOException

/**
 * Has no fields, and each call builds the client it needs, so an instance carries nothing from one
 * request to the next.
 */
class RemoteDataSource {


    /**
     * The map is forwarded to token without being read or changed here; its keys are whatever the
     * service's getToken expects.
     */
    suspend fun getToken(map: Map<String, Any>): ResultData<TokenBean> {
        return safeApiCall { token(map) }
    }

    /**
     * pageNum and pageSize reach the service as given, in that order, with no range check here, so
     * zero or negative values go out unchanged.
     */
    suspend fun getHourCoinRecord(
        pageNum: Int,
        pageSize: Int
    ): ResultData<HourCoinRecordBean> {
        return safeApiCall { hourCoinRecord(pageNum, pageSize) }
    }

    /**
     * Takes no input; the list comes from the inner robCoinList result, passed through
     * safeApiCall.
     */
    suspend fun getRobCoinList(): ResultData<List<RobCoinBean>> {
        return safeApiCall { robCoinList() }
    }

    suspend fun getWeChatBind(map: Map<String, Any>): ResultData<WeChatBean> {
        return safeApiCall { weChatBind(map) }
    }

    suspend fun getAward(map: Map<String, Any>): ResultData<NewUserBean> {
        return safeApiCall { award(map) }
    }

    suspend fun getWithdrawResult(map: Map<String, Any>): ResultData<WithdrawResult> {
        return safeApiCall { withdrawResult(map) }
    }

    suspend fun getUser(): ResultData<UserBean> {
        return safeApiCall { user() }
    }


    suspend fun getRedDetail(map: Map<String, Any>): ResultData<RedDetailBean> {
        return safeApiCall { redDetail(map) }
    }

    suspend fun getWithdrawList(map: Map<String, Any>): ResultData<List<WithdrawBean>> {
        return safeApiCall { withdrawList(map) }
    }

    suspend fun getRankList(map: Map<String, Any>): ResultData<List<QuestionRank>> {
        return safeApiCall { rankList(map) }
    }

    suspend fun getBarrageList(map: Map<String, Any>): ResultData<Barrage> {
        return safeApiCall { barrageList(map) }
    }

    /**
     * index and ecpm are handed on unchanged and in the same order to rewardTaskRobCoin.
     */
    suspend fun getRewardTaskRobCoin(
        index: Int,
        ecpm: String
    ): ResultData<HourCoinRewardBean> {
        return safeApiCall { rewardTaskRobCoin(index, ecpm) }
    }

    suspend fun getTurnDetail(map: Map<String, Any>): ResultData<TurnDetailBean> {
        return safeApiCall { turnDetail(map) }
    }

    suspend fun getWithdrawConfig(): ResultData<WithdrawConfig> {
        return safeApiCall { withdrawConfig() }
    }

    /**
     * This wrapper is not get-prefixed. It goes through requestFeedback, which calls the service's
     * getFeedResult with the whole bean, and it declares the result as ResultData<String>.
     */
    suspend fun feedback(bean: FeedbackBean): ResultData<String> {
        return safeApiCall { requestFeedback(bean) }
    }


    suspend fun getOfficialAwardInfo(): ResultData<OfficialAwardInfo> {
        return safeApiCall { officialAwardInfo() }
    }


    /**
     * Builds a new RetrofitClient(1) for this call instead of reusing one. run makes the reply the
     * receiver, so code, data and message below are read from it. The return type is inferred from
     * the two branches.
     */
    suspend fun user() = RetrofitClient(1).service.getUser().run {
        // Only exactly 200 counts as success; a reply with code 201 or 401, for example, takes the
        // else branch.
        if (code == 200) {
            ResultData.Success(data)
        } else {
            // The reply message is appended right after "Failed to ", so a message of "token
            // expired" gives the text "Failed to token expired".
            ResultData.Error(IOException("Failed to " + this.message))
        }
    }


    /**
     * Same pattern as user, but the map is passed to getToken.
     */
    suspend fun token(map: Map<String, Any>) = RetrofitClient(1).service.getToken(map).run {
        if (code == 200) {
            ResultData.Success(data)
        } else {
            ResultData.Error(IOException("Failed to " + this.message))
        }
    }


    suspend fun robCoinList() = RetrofitClient(1).service.getRobCoinList().run {
        if (code == 200) {
            ResultData.Success(data)
        } else {
            // The error text names this endpoint before the reply message, unlike the bare "Failed
            // to " used by most other methods.
            ResultData.Error(IOException("Failed to getRobCoinList" + this.message))
        }
    }

    suspend fun hourCoinRecord(pageNum: Int, pageSize: Int) =
        RetrofitClient(1).service.hourCoinRecord(pageNum, pageSize).run {
            if (code == 200) {
                ResultData.Success(data)
            } else {
                ResultData.Error(IOException("Failed to getHourCoinRecord" + this.message))
            }
        }

    /**
     * The map goes to getWeChatBind unchanged; the success data is whatever that endpoint returns.
     */
    suspend fun weChatBind(map: Map<String, Any>) =
        RetrofitClient(1).service.getWeChatBind(map).run {
            if (code == 200) {
                ResultData.Success(data)
            } else {
                ResultData.Error(IOException("Failed to " + this.message))
            }
        }

    suspend fun award(map: Map<String, Any>) = RetrofitClient(1).service.getAward(map).run {
        if (code == 200) {
            ResultData.Success(data)
        } else {
            ResultData.Error(IOException("Failed to " + this.message))
        }
    }

    suspend fun withdrawList(map: Map<String, Any>) =
        RetrofitClient(1).service.getWithdrawList(map).run {
            if (code == 200) {
                ResultData.Success(data)
            } else {
                ResultData.Error(IOException("Failed to " + this.message))
            }
        }

    /**
     * The member is named barrageList, but the service endpoint it calls is getBarrage.
     */
    suspend fun barrageList(map: Map<String, Any>) = RetrofitClient(1).service.getBarrage(map).run {
        if (code == 200) {
            ResultData.Success(data)
        } else {
            ResultData.Error(IOException("Failed to " + this.message))
        }
    }

    /**
     * Like robCoinList and hourCoinRecord, the failure text includes the endpoint name.
     */
    suspend fun rewardTaskRobCoin(
        index: Int,
        ecpm: String,
    ) = RetrofitClient(1).service.getRewardTaskRobCoin(index, ecpm).run {
        if (code == 200) {
            ResultData.Success(data)
        } else {
            ResultData.Error(IOException("Failed to getRewardTaskRobCoin" + this.message))
        }
    }


    suspend fun withdrawResult(map: Map<String, Any>) =
        RetrofitClient(1).service.getWithdrawResult(map).run {
            if (code == 200) {
                ResultData.Success(data)
            } else {
                ResultData.Error(IOException("Failed to " + this.message))
            }
        }

    /**
     * The service method called here is getFeedResult, not a name matching this method.
     */
    suspend fun requestFeedback(bean: FeedbackBean) =
        RetrofitClient(1).service.getFeedResult(bean).run {
            if (code == 200) {
                ResultData.Success(data)
            } else {
                ResultData.Error(IOException("Failed to get feedback" + this.message))
            }
        }

    /**
     * The same code-200 check as the other methods; the list arrives as the reply's data.
     */
    suspend fun rankList(map: Map<String, Any>) = RetrofitClient(1).service.getRankList(map).run {
        if (code == 200) {
            ResultData.Success(data)
        } else {
            ResultData.Error(IOException("Failed to " + this.message))
        }
    }

    suspend fun redDetail(map: Map<String, Any>) = RetrofitClient(1).service.getRedDetail(map).run {
        if (code == 200) {
            ResultData.Success(data)
        } else {
            ResultData.Error(IOException("Failed to " + this.message))
        }
    }

    suspend fun turnDetail(map: Map<String, Any>) =
        RetrofitClient(1).service.getTurnDetail(map).run {
            if (code == 200) {
                ResultData.Success(data)
            } else {
                ResultData.Error(IOException("Failed to " + this.message))
            }
        }

    /**
     * Takes no input; getOfficialAwardInfo exposes this result as ResultData<OfficialAwardInfo>.
     */
    suspend fun officialAwardInfo() =
        RetrofitClient(1).service.getOfficialAwardInfo().run {
            if (code == 200) {
                ResultData.Success(data)
            } else {
                ResultData.Error(IOException("Failed to " + this.message))
            }
        }


    /**
     * Takes no input; getWithdrawConfig exposes this result as ResultData<WithdrawConfig>.
     */
    suspend fun withdrawConfig() = RetrofitClient(1).service.getWithdrawConfig().run {
        if (code == 200) {
            ResultData.Success(data)
        } else {
            ResultData.Error(IOException("Failed to " + this.message))
        }
    }

}

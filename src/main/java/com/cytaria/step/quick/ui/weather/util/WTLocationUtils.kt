/*
 * Locates the user's city and publishes it to java.util.Observer listeners through one shared
 * instance, whose `city` field holds the latest result. A lookup runs either through the AMap
 * client, where startLocation triggers a one-shot fix handled by mLocationListener, or through
 * getIpLocation, which fetches a remote script over OkHttp and hands the parsed IpCityBean to the
 * main-thread mHandler for resolution with WTCityUtils. Both paths set city.state to 1 on success
 * or 0 on failure, then call setChanged and notifyObservers. Observers should be added with
 * setObserver before a lookup starts, because past notifications are not replayed.
 */
package com.cytaria.step.quick.ui.weather.util

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.google.gson.Gson
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.ui.weather.bean.CityBean
import com.cytaria.step.quick.ui.weather.bean.IpCityBean

import java.io.IOException
import java.util.Observable
import java.util.Observer

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 类描述：定位
 */
@Suppress("unused")
@SuppressLint("StaticFieldLeak")
class WTLocationUtils private constructor() : Observable() {

    /**
     * Assigned in init(), which the constructor runs, so it is set before any public method can be
     * called.
     */
    lateinit var mLocationClient: AMapLocationClient

    //声明AMapLocationClientOption对象
    lateinit var mLocationOption: AMapLocationClientOption

    var mLocationListener: AMapLocationListener =
        AMapLocationListener { location ->
            if (null != location) {
                // A zero errorCode is the only success case; a null location skips both branches
                // and notifies no one.
                if (location.errorCode == 0) {
                    Log.e(
                        "LocationUtils", "province:" + location.province + "=city:"
                                + location.city + "=district" + location.district
                    )
                    // A fix without adCode counts as failure; only state changes, so the earlier
                    // city names stay in place.
                    if (TextUtils.isEmpty(location.adCode)) {
                        city.state = 0
                        setChanged()
                        notifyObservers()
                    } else {
                        // For a city name containing either of these two strings, a fixed code
                        // replaces adCode, and province and district keep their earlier values.
                        if (location.city.contains("香港")) {
                            city.city = location.city
                            city.state = 1
                            city.code = "810000"
                        } else if (location.city.contains("澳门")) {
                            city.city = location.city
                            city.state = 1
                            city.code = "820000"
                        } else {
                            // Every other city copies all four address fields from the fix.
                            city.province = location.province
                            city.city = location.city
                            city.district = location.district
                            city.state = 1
                            city.code = location.adCode
                        }
                        // java.util.Observable only notifies after setChanged, so each
                        // notifyObservers here is paired with it.
                        setChanged()
                        notifyObservers()
                    }

                } else {
                    //定位失败
                    Log.e(
                        "LocationUtils", "location Error, ErrCode:"
                                + location.errorCode + ", errInfo:"
                                + location.errorInfo
                    )
                    city.state = 0
                    setChanged()
                    notifyObservers()
                }
            }
            // Runs after every callback, null location included, so the client stays stopped until
            // startLocation is called again.
            mLocationClient?.stopLocation()
        }

    private fun init() {
        //初始化client
        mLocationClient = AMapLocationClient(MApplication.application)
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener)
        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)

        //该方法默认为false，false会定位1次后停止定位，如需要连续定位，请设置true。
        mLocationOption.setOnceLocation(true)
        //获取最近3s内精度最高的一次定位结果：
        //设置setOnceLocationLatest(boolean b)接口为true，启动定位时SDK会返回最近3s内精度最高的一次定位结果。
        // 如果设置其为true，setOnceLocation(boolean b)接口也会被设置为true，反之不会
        mLocationOption.setOnceLocationLatest(true)
        //设置是否返回逆地址信息。默认是ture。
        mLocationOption.setNeedAddress(true)

        // Network timeout for the location request, in milliseconds (10 seconds).
        mLocationOption.setHttpTimeOut(10000L)

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
    }

    /**
     * Kotlin runs initializers in declaration order, so this runs before `city` below is assigned;
     * init() only builds the client and does not read city.
     */
    init {
        init()
    }


    /**
     * 上次定位的城市
     */
    var city: CityBean = CityBean()


    /**
     * Fetches the response asynchronously on a new OkHttpClient; every outcome becomes a message
     * to mHandler, so city is updated and observers are notified on the main thread rather than on
     * the OkHttp callback thread.
     */
    fun getIpLocation() {
        val client = OkHttpClient()
        val builder = Request.Builder()
        builder.url("http://pv.sohu.com/cityjson?ie=utf-8")
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mHandler.sendEmptyMessage(1)
            }

            override fun onResponse(call: Call, response: Response) {
                var res: String? = response.body()?.string()
                Log.e("LocationUtils", res!!)
                try {
                    // The body is expected to start with a script assignment; removing that prefix
                    // and every semicolon leaves bare JSON, e.g. `var returnCitySN = {...};`
                    // becomes `{...}`.
                    if (!TextUtils.isEmpty(res) && res?.contains("var returnCitySN = ")!!) {
                        res = res.replace("var returnCitySN = ", "").replace(";", "")
                        Log.e("LocationUtils=", res)
                        val any = Gson().fromJson(res, Any::class.java)
                        if (any is Any) {
                            val bean = Gson().fromJson(res, IpCityBean::class.java)
                            val message = Message.obtain()
                            message.what = 2
                            message.obj = bean
                            mHandler.sendMessage(message)
                        } else {
                            mHandler.sendEmptyMessage(1)
                        }
                    } else {
                        mHandler.sendEmptyMessage(1)
                    }
                } catch (e: Exception) {
                    mHandler.sendEmptyMessage(1)
                }
            }

        })
    }

    fun setObserver(observer: Observer) {
        addObserver(observer)
    }

    /**
     * Stopping first restarts a request that may still be running instead of leaving it in
     * progress.
     */
    fun startLocation() {
        // 启动定位
        mLocationClient?.let {
            it.stopLocation()
            it.startLocation()
        }
    }

    companion object {
        /**
         * Created on first access; synchronized so concurrent first callers share one instance.
         */
        val instance: WTLocationUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED)
        {
            WTLocationUtils()
        }
        /**
         * what 1 marks a failed IP lookup and what 2 carries an IpCityBean; both update the shared
         * instance and notify observers on the main looper.
         */
        val mHandler: Handler =
            Handler(Looper.getMainLooper(), Handler.Callback { msg: Message ->
                when (msg.what) {
                    1 -> {
                        instance.city.state = 0
                        instance.setChanged()
                        instance.notifyObservers()
                    }
                    2 -> {
                        val data: IpCityBean = msg.obj as IpCityBean
                        // Resolves the bean's cid through WTCityUtils; null means the id is not in
                        // the table.
                        val city: String? = WTCityUtils.findCityById(data.cid)
                        Log.e("LocationUtils==", city.toString())
                        // An id the city table lacks is a failed lookup (state 0), as message 1.
                        instance.city.state = if (city != null) 1 else 0
                        if (city != null) instance.city.city = city
                        instance.setChanged()
                        instance.notifyObservers()
                    }
                }
                true
            })
    }
}

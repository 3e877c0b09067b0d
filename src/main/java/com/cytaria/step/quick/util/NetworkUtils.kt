/*
 * Provides two top-level helpers: a connectivity check that reports whether the active network
 * uses Wi-Fi, cellular or Ethernet transport, and a wrapper that runs a suspending API call and
 * turns any thrown Exception into a ResultData error.
 */
package com.cytaria.step.quick.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.bean.base.ResultData

fun isInternetAvailable(): Boolean {
    val connectivityManager =
        MApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (connectivityManager == null) return false
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        capabilities?.run {
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false
    } else {
        if (connectivityManager == null) return false
        // Older releases use NetworkInfo types, which count only Wi-Fi and mobile, so Ethernet
        // reports false here.
        val networkInfo = connectivityManager.activeNetworkInfo
        networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)
    }
}


suspend fun <T : Any> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T > {
    return try {
        call()
    } catch (e: Exception) {
        ResultData.Error(e) // 在API调用失败时返回错误对象
    }
}

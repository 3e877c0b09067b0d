/*
 * Each time a HomeFragment dialog reports dismissal, reloads red-packet detail, stores it on the
 * fragment and restarts the countdown.
 */
package com.cytaria.step.quick.ui.home

import com.cytaria.step.quick.http.RetrofitClient
import com.blankj.utilcode.util.ObjectUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RedDetailReloadListener(private val fragment: HomeFragment) : HomeFragment.OnDismissLisenter {

    override fun ondismiss() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = mutableMapOf<String, Any>()
                val result = RetrofitClient(1).service
                    .getRedDetail(map)
                if (result.code == 200) {
                    if (ObjectUtils.isNotEmpty(result.data)) {
                        fragment.redDetailBean = result.data
                        // The countdown is the times entry picked by allAwardCount, times 60:
                        // allAwardCount 2 uses times[1]. An allAwardCount of 0 gives index -1,
                        // which throws into the catch after redDetailBean was already replaced.
                        fragment.countDownTime(fragment.times[fragment.redDetailBean!!.allAwardCount - 1] * 60)
                    }
                }
            } catch (e: Exception) {
                // a failed request keeps the previous data
            }
        }
    }
}

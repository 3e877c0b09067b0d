/*
 * Drives the sign-reward flow for HomeFragment. nextStep opens a SignRewardDialog that is given
 * this same object as its listener. reFresh shows and plays the lav_cy animation while reloading
 * red-packet detail into the fragment.
 */
package com.cytaria.step.quick.ui.home

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.dialog.SignRewardDialog
import com.cytaria.step.quick.http.RetrofitClient
import com.blankj.utilcode.util.ObjectUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SignRewardNextListener(private val fragment: HomeFragment) : HomeFragment.CommonLisenter {
    override fun nextStep() {
        // Passing this lets the dialog call back into nextStep and reFresh.
        fragment.signRewardDialog = SignRewardDialog(fragment.requireActivity(), this)
        fragment.signRewardDialog?.show()
    }

    override fun reFresh() {
        fragment.view!!.findViewById<LottieAnimationView>(R.id.lav_cy).visibility = View.VISIBLE
        fragment.view!!.findViewById<LottieAnimationView>(R.id.lav_cy).playAnimation()
        // A fresh empty map is stored on the fragment and sent with the request, so no entries
        // from an earlier call carry over.
        fragment.map = LinkedHashMap<String, Any>()
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = RetrofitClient(1).service
                    .getRedDetail(fragment.map!!)
                // Only a 200 response with non-empty data replaces redDetailBean. Unlike the
                // dismiss reload, no countdown is restarted, and the animation started above is
                // not stopped here.
                if (result.code == 200 && ObjectUtils.isNotEmpty(result.data)) {
                    fragment.redDetailBean = result.data
                }
            } catch (e: Exception) {
                // a failed request keeps the previous data
            }
        }
    }
}

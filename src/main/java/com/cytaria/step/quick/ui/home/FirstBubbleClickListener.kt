/*
 * Handles a click on the first red-packet bubble of HomeFragment. With network access and the
 * activity-recognition permission, it opens a coin dialog when the bubble is available and the
 * award count is under its maximum. Without the permission, it asks for it and hands the answer to
 * StepPermissionConsumer.
 */
package com.cytaria.step.quick.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.cytaria.step.quick.R
import com.cytaria.step.quick.dialog.GetCoinDialog
import com.blankj.utilcode.util.ToastUtils
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.isInternetAvailable
import com.cytaria.step.quick.view.RedPacketBubble
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent

class FirstBubbleClickListener(private val fragment: HomeFragment) : RxUtils.OnEvent {
    @SuppressLint("CheckResult")
    override fun onEventClick() {
        // Without network the click does nothing, not even the analytics event below.
        if(!isInternetAvailable()){
            return
        }
        MobclickAgent.onEvent(fragment.requireContext(),"jb_one")
        val permission = Manifest.permission.ACTIVITY_RECOGNITION
        if (ContextCompat.checkSelfPermission(fragment.activity!!, permission) == PackageManager.PERMISSION_GRANTED) {
            // A null redDetailBean makes both counts 0, and 0 < 0 is false, so the toast shows;
            // stepAwardCount 4 with max 5 opens the dialog, 5 with max 5 does not.
            if (fragment.view!!
                    .findViewById<RedPacketBubble>(R.id.bubble_1).packetState.isAvailable() && (fragment.redDetailBean?.stepAwardCount
                    ?: 0) < (fragment.redDetailBean?.stepAwardMaxCount ?: 0)
            ) {
                // Replaces any dialog reference the fragment held; the dialog's callbacks go to
                // the fragment's own listeners.
                fragment.getCoinDialog =
                    GetCoinDialog(fragment.requireActivity(), 3, fragment.bubbleClaimedListener, fragment.commonLisenter)
                fragment.getCoinDialog?.show()
            } else {
                ToastUtils.showShort("\u4eca\u65e5\u7ea2\u5305\u5df2\u62a2\u5b8c\uff0c\u8bf7\u660e\u65e5\u518d\u6765")
            }
        } else {
            // A grant does not open the dialog here; StepPermissionConsumer decides what follows.
            RxPermissions(fragment.requireActivity()).requestEach(Manifest.permission.ACTIVITY_RECOGNITION)
                .subscribe(StepPermissionConsumer(fragment))
        }
    }
}

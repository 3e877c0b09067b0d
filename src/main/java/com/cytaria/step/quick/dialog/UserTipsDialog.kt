/*
 * Shows a tip that the user can close with back or by tapping outside. Tapping load again hides
 * the network image and starts the lottie_black animation in its place. Within this class nothing
 * else happens on that tap, so the animation keeps playing until the dialog closes.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.RxUtils

class UserTipsDialog(context: Context) :
    BaseDialog(context, R.layout.dialog_user_tips) {


    override fun init() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_load_again), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // INVISIBLE keeps the image's space in the layout, so the surrounding views do not
                // shift when the animation appears.
                findViewById<ImageView>(R.id.iv_network).visibility=View.INVISIBLE
                findViewById<LottieAnimationView>(R.id.lottie_black).visibility=View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lottie_black).playAnimation()
            }
        })

    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun setWidthScale(): Float {
        return 1.0f
    }


}

/*
 * Shows the hourly coin reward: it plays the "coin" sound, writes the amount into the text field,
 * and closes on the close button or a touch outside.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.os.Build
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.SoundUtils

class HourCoinDialog(activity: Activity, val coin: Int) : BaseDialog(activity, R.layout.dialog_hour_coin) {
    override fun init() {
        SoundUtils.playSound("coin")
        // The listener only removes itself on its first layout pass. Below API 16 (JELLY_BEAN) it
        // uses the older method name, because the newer one does not exist there.
        window!!.decorView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
                    window!!.decorView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                }else {
                    window!!.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
        val textView = findViewById<TextView>(R.id.tv_golds)
        // The coin is shown as its plain decimal value. For example, 30 becomes "30" and -5
        // becomes "-5".
        textView.text = coin.toString()
        findViewById<LinearLayout>(R.id.ll_close).setOnClickListener {
            dismiss()
        }
        setCanceledOnTouchOutside(true)
    }
    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }
}

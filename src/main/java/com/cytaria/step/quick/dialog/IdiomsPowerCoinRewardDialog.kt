/*
 * Shows a coin reward that plays the coin sound and counts the coin label up from 0 to 10 with a
 * duration of 1000; the close icon, back or an outside touch dismisses it.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.widget.ImageView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.SoundUtils
import com.cytaria.step.quick.view.NumberAnimTextView

class IdiomsPowerCoinRewardDialog(context: Context) : BaseDialog(context, R.layout.dialog_idioms_power_coin_reward) {
    override fun init() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        SoundUtils.playSound("coin")
        findViewById<NumberAnimTextView>(R.id.tv_coins).setDuration(1000)
        // The counted range is fixed here and does not come from any constructor argument.
        findViewById<NumberAnimTextView>(R.id.tv_coins).startAnim("0", "10")
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun setEnterAnim(): Void? {
        return null
    }
}

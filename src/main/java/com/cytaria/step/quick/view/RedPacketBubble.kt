package com.cytaria.step.quick.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import com.cytaria.step.quick.R

/**
 * A step bubble on the home screen: a red packet holding the countdown text until it can be claimed.
 */
class RedPacketBubble @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val textView = TextCountDownView(context)

    val packetState = PacketState()

    init {
        setBackgroundResource(R.drawable.hf_red_packet)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(0xFFFFE082.toInt())
        textView.textSize = 11f
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    inner class PacketState {
        /** Claimable once no countdown runs on the bubble. */
        fun isAvailable(): Boolean = textView.isClick()
    }
}

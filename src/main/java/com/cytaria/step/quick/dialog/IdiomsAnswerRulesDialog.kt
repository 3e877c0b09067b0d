/*
 * Shows the answer rules at 0.9 of the screen width. Unlike the BaseDialog default, back, an
 * outside touch or the close icon all dismiss it.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.widget.ImageView
import com.cytaria.step.quick.R

/**
 * 答题规则弹窗
 */
class IdiomsAnswerRulesDialog(activity: Activity) : BaseDialog(activity, R.layout.dialog_idioms_answer_rules) {

    override fun init() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun setWidthScale(): Float {
        return 0.9f
    }
}

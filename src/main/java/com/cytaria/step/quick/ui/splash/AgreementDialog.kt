/*
 * Builds a consent text in which two bracketed titles become tappable spans, each passing a page
 * key and a title to WebHelper.showWeb. The agree and decline views both dismiss the dialog before
 * calling the matching callback method. init wires every view, and link finds each title's
 * position in the literal text. The companion only constructs and shows the dialog.
 */
package com.cytaria.step.quick.ui.splash

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.dialog.BaseDialog
import com.cytaria.step.quick.ui.web.WebHelper

/**
 * The consent dialog shown before first use: its links open the agreement pages whose addresses the
 * splash stored; agreeing or declining is handed to the callback.
 */
class AgreementDialog(activity: Activity, private val callBack: AgreementCallBack) :
    BaseDialog(activity, R.layout.dialog_agreement) {

    /**
     * Each button tap calls exactly one of these, and the dialog has already been dismissed when
     * it does.
     */
    interface AgreementCallBack {
        fun onAgree()
        fun onDisagree()
    }

    override fun init() {
        // Span ranges are found by searching this literal, so both titles passed to link below
        // must appear in it verbatim.
        val text = "欢迎使用！请阅读《用户协议》和《隐私政策》，了解我们如何收集、使用您的信息。同意后即可开始使用。"
        val content = SpannableString(text)
        link(content, text, "《用户协议》", "user_agreement", "用户协议")
        link(content, text, "《隐私政策》", "privacy_agreement", "隐私政策")
        findViewById<TextView>(R.id.tv_agreement_content).apply {
            this.text = content
            // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, so the
            // titles would not open anything.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<View>(R.id.tv_agree).setOnClickListener {
            dismiss()
            callBack.onAgree()
        }
        findViewById<View>(R.id.tv_disagree).setOnClickListener {
            dismiss()
            callBack.onDisagree()
        }
    }

    private fun link(content: SpannableString, text: String, part: String, key: String, title: String) {
        // The title must occur in the text, because indexOf returns -1 otherwise. For example,
        // 《用户协议》 starts at index 8, so its span covers 8 until 14.
        val start = text.indexOf(part)
        content.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = WebHelper.showWeb(mcontext, key, title)
        }, start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        fun showAgreementDialog(activity: Activity, callBack: AgreementCallBack) {
            AgreementDialog(activity, callBack).show()
        }
    }
}

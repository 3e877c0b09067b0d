package com.cytaria.step.quick.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.cytaria.step.quick.R

/**
 * A dialog that shows the layout layoutId at setWidthScale() of the screen width. Subclasses find
 * their views in init(), which runs once, on the first show. Not cancellable unless init() allows it.
 */
abstract class BaseDialog(val mcontext: Context, private val layoutId: Int) :
    Dialog(mcontext, R.style.MyDialogStyle) {

    abstract fun init()

    open fun setWidthScale(): Float = 0.8f

    open fun setEnterAnim(): Any? = null

    open fun setExitAnim(): Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.setLayout(
            (mcontext.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        init()
        (setEnterAnim() as? AnimatorSet)?.start()
    }
}

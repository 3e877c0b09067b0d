/*
 * A bare loading dialog: init sets up nothing, and its only override narrows the width scale to
 * 0.3.
 */
package com.cytaria.step.quick.ui.weather.dialog

import android.app.Activity
import com.cytaria.step.quick.R
import com.cytaria.step.quick.dialog.BaseDialog

/** Shown while a weather page loads. */
class LoadingDialog(activity: Activity) : BaseDialog(activity, R.layout.weather_dialog_loading) {
    override fun init() {
    }

    override fun setWidthScale(): Float = 0.3f
}

/*
 * Fills the dialog's text views from the place and the LiveIndexBean, and sets the icon only when
 * a bean is given. It writes one weather line, preferring the hf daily entry over the moji one and
 * converting hf temperatures from Fahrenheit. The dialog is cancelable, and the close view
 * dismisses it.
 */
package com.cytaria.step.quick.ui.weather.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.dialog.BaseDialog
import com.cytaria.step.quick.ui.weather.bean.HFDataBean
import com.cytaria.step.quick.ui.weather.bean.LiveIndexBean
import com.cytaria.step.quick.ui.weather.bean.MojiDataBean

/**
 * One live index of a place: its name, level and advice, with today's weather beside it (hf
 * daily entry 0 in °F, or moji forecast entry 1, which is today).
 */
class LiveIndexDialog(
    activity: Activity,
    private val place: String?,
    private val bean: LiveIndexBean?,
    private val hfDaily: List<HFDataBean.Daily>?,
    private val mojiForecast: List<MojiDataBean.Forecast>?
) : BaseDialog(activity, R.layout.weather_dialog_live_index) {

    override fun init() {
        setCancelable(true)
        findViewById<TextView>(R.id.tv_live_index_place).text = place
        findViewById<TextView>(R.id.tv_live_index_name).text = bean?.name
        findViewById<TextView>(R.id.tv_live_index_status).text = bean?.status
        findViewById<TextView>(R.id.tv_live_index_desc).text = bean?.desc
        bean?.let { findViewById<ImageView>(R.id.iv_live_index_icon).setBackgroundResource(it.resource) }
        val hf = hfDaily?.firstOrNull()
        val moji = mojiForecast?.getOrNull(1)
        findViewById<TextView>(R.id.tv_live_index_weather).text = when {
            // Shows low then high in °C, so 60 °F and 80 °F give 15°/26°.
            hf != null -> "${hf.day?.iconPhrase ?: ""} ${celsius(hf.temperature?.minimum?.value)}°/${celsius(hf.temperature?.maximum?.value)}°"
            // moji temperatures are inserted as received, night before day, with no conversion.
            moji != null -> "${moji.conditionDay ?: ""} ${moji.tempNight}°/${moji.tempDay}°"
            else -> ""
        }
        findViewById<TextView>(R.id.tv_live_index_close).setOnClickListener { dismiss() }
    }

    /**
     * A null reading is treated as 32 °F and shows 0°. toInt truncates toward zero, so 30 °F gives
     * -1 rather than -2.
     */
    private fun celsius(f: Double?): Int = (((f ?: 32.0) - 32) / 1.8).toInt()
}

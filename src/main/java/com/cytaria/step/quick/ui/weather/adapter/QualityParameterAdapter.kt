/*
 * Lists individual air-quality parameters, each row showing a name, type, value and status text
 * plus a progress bar whose colour follows the status.
 */
package com.cytaria.step.quick.ui.weather.adapter

import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.QualityParameterBean

class QualityParameterAdapter : BaseQuickAdapter<QualityParameterBean, BaseViewHolder>(R.layout.weather_item_quality_parameter) {
	override fun convert(holder: BaseViewHolder, item: QualityParameterBean) {
		holder.setText(R.id.tv_item_health_name, item.name)
		holder.setText(R.id.tv_item_air_24hour_state, item.type)
		// Concatenating with an empty string turns the value into text whatever its type, so
		// setText receives a String.
		holder.setText(R.id.tv_item_quality_value, "" + item.value)
		holder.setText(R.id.tv_item_health_state, item.status)
		// Each of the six recognised status words maps to one progress colour, for example 优 gets
		// green and 严重污染 purple; any other status leaves the bar's drawable as it was.
		when (item.status) {
			"优" ->
				holder.getView<ProgressBar>(R.id.pb_item_quality).progressDrawable =
					context.resources.getDrawable(R.drawable.weather_color_green)
			"良" ->
				holder.getView<ProgressBar>(R.id.pb_item_quality).progressDrawable =
					context.resources.getDrawable(R.drawable.weather_color_light_green)
			"中度污染" ->
				holder.getView<ProgressBar>(R.id.pb_item_quality).progressDrawable =
					context.resources.getDrawable(R.drawable.weather_color_orange)
			"严重污染" ->
				holder.getView<ProgressBar>(R.id.pb_item_quality).progressDrawable =
					context.resources.getDrawable(R.drawable.weather_color_purple)
			"轻度污染" ->
				holder.getView<ProgressBar>(R.id.pb_item_quality).progressDrawable =
					context.resources.getDrawable(R.drawable.weather_color_yellow)
			"重度污染" ->
				holder.getView<ProgressBar>(R.id.pb_item_quality).progressDrawable =
					context.resources.getDrawable(R.drawable.weather_color_red)
		}
	}
}

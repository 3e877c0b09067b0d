/*
 * Binds health index entries to rows showing a title and category text, with the entry's resource
 * field applied as the icon view's background drawable rather than its image source.
 */
package com.cytaria.step.quick.ui.weather.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.HealthBean

class HealthParameterAdapter : BaseQuickAdapter<HealthBean, BaseViewHolder>(R.layout.weather_item_health_parameter) {
	override fun convert(holder: BaseViewHolder, item: HealthBean) {
		holder.setText(R.id.tv_item_health_name, item.title)
		holder.setText(R.id.tv_item_health_state, item.category)
		holder.setBackgroundResource(R.id.iv_item_health_icon, item.resource)
	}
}

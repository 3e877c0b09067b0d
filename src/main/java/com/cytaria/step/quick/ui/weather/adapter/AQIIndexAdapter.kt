/*
 * Binds each AQIBean to an item_aqi_index row, showing its name and content text and using its id
 * field directly as the drawable resource for the row icon.
 */
package com.cytaria.step.quick.ui.weather.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.AQIBean

class AQIIndexAdapter : BaseQuickAdapter<AQIBean, BaseViewHolder>(R.layout.item_aqi_index) {
	override fun convert(holder: BaseViewHolder, item: AQIBean) {
		holder.setText(R.id.tv_item_aqi_name, item.name)
		holder.setText(R.id.tv_item_aqi_content, item.content)
		holder.setImageResource(R.id.iv_item_aqi_icon, item.id)
	}
	
}

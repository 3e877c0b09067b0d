/*
 * Binds living-index entries to rows showing name and status, reusing the tv_item_health_* view
 * ids, and sets the entry's resource as the background of the life icon view.
 */
package com.cytaria.step.quick.ui.weather.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.LiveIndexBean

class LiveIndexAdapter : BaseQuickAdapter<LiveIndexBean, BaseViewHolder>(R.layout.weather_item_live_index) {
	
	override fun convert(holder: BaseViewHolder, item: LiveIndexBean) {
		holder.setText(R.id.tv_item_health_name, item.name)
		holder.setText(R.id.tv_item_health_state, item.status)
		holder.setBackgroundResource(R.id.iv_item_life_icon, item.resource)
	}
	
}

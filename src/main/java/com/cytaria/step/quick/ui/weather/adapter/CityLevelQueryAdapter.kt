/*
 * Lists places for city selection in a layout chosen by the caller, showing the nickname when
 * present or else the name, and marks a row selected when WTCityUtils.findCityManagerById returns
 * a non-empty string for its code.
 */
package com.cytaria.step.quick.ui.weather.adapter

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.AdressBean
import com.cytaria.step.quick.ui.weather.util.WTCityUtils
import com.blankj.utilcode.util.StringUtils

class CityLevelQueryAdapter constructor(layoutResId: Int) :
	BaseQuickAdapter<AdressBean, BaseViewHolder>(layoutResId) {
	
	override fun convert(holder: BaseViewHolder, item: AdressBean) {
		if (StringUtils.isEmpty(item.nickname)) {
			// Long names are shortened to the first three characters plus the last one
			if (item.name!!.length > 5) {
				// For example, a seven-character name ABCDEFG is shown as ABC...G; names of five
				// characters or fewer are shown whole.
				holder.setText(R.id.tv_item_city, item.name!!.substring(0, 3) + "..." + item.name!!.substring(item.name!!.length - 1, item.name!!.length))
			} else {
				holder.setText(R.id.tv_item_city, item.name)
			}
		} else {
			holder.setText(R.id.tv_item_city, item.nickname)
		}
		holder.getView<TextView>(R.id.tv_item_city).isSelected = !TextUtils.isEmpty(WTCityUtils.findCityManagerById(item.code))
	}
}

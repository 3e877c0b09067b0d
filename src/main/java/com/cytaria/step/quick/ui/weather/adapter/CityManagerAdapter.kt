/*
 * Shows the managed cities with a weather icon and range text, a location marker and a
 * default-city toggle. The isEdit flag switches every row between edit mode, where the delete and
 * default buttons show and the weather area is hidden and disabled, and normal mode; convert reads
 * the flag only when a row is bound, so after changing it the caller has to rebind rows for the
 * switch to appear.
 */
package com.cytaria.step.quick.ui.weather.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean
import com.cytaria.step.quick.ui.weather.util.WeatherTools

class CityManagerAdapter : BaseQuickAdapter<AdressManagerBean, BaseViewHolder>(R.layout.item_cities_management) {
	@JvmField
	var isEdit: Boolean = false
	
	/**
	 * Registers the delete button, default label and weather area as child-click targets so the
	 * adapter's child click listener learns which of them was tapped.
	 */
	init {
		addChildClickViewIds(R.id.ib_item_city_manage_delete)
		addChildClickViewIds(R.id.tv_item_city_manage_default)
		addChildClickViewIds(R.id.ll_item_city_weather)
	}
	
	fun getEdit(): Boolean {
		return isEdit
	}
	
	fun isEdit(isEdit: Boolean) {
		this.isEdit = isEdit
	}
	
	override fun convert(holder: BaseViewHolder, item: AdressManagerBean) {
		if (isEdit) {
			holder.getView<ImageButton>(R.id.ib_item_city_manage_delete).visibility = View.VISIBLE
			holder.getView<TextView>(R.id.tv_item_city_manage_default).visibility = View.VISIBLE
			holder.getView<ImageView>(R.id.iv_item_city_manage_weather_icon).visibility = View.GONE
			holder.getView<TextView>(R.id.tv_item_city_manage_weather_text).visibility = View.GONE
			holder.getView<LinearLayout>(R.id.ll_item_city_weather).isEnabled = false
		} else {
			holder.getView<ImageButton>(R.id.ib_item_city_manage_delete).visibility = View.GONE
			holder.getView<TextView>(R.id.tv_item_city_manage_default).visibility = View.GONE
			holder.getView<ImageView>(R.id.iv_item_city_manage_weather_icon).visibility = View.VISIBLE
			holder.getView<TextView>(R.id.tv_item_city_manage_weather_text).visibility = View.VISIBLE
			holder.getView<LinearLayout>(R.id.ll_item_city_weather).isEnabled = true
		}
		holder.getView<TextView>(R.id.tv_item_city_manage_city).text =
			if (!TextUtils.isEmpty(item.district)) item.district else if (!TextUtils.isEmpty(item.city)) item.city else if (item.province != null) item.province else ""
		holder.getView<ImageView>(R.id.iv_item_city_manage_loction).visibility = if (item.isLocation) View.VISIBLE else View.GONE
		// Type 1 maps the icon id through the HF icon table and type 2 through the Moji table; any
		// other type leaves the icon view unchanged.
		when (item.type) {
			1 -> {
				holder.setImageResource(R.id.iv_item_city_manage_weather_icon, WeatherTools.getHFWeatherIcon(item.iconId))
			}
			2 -> {
				holder.setImageResource(R.id.iv_item_city_manage_weather_icon, WeatherTools.getMojiWeatherIcon(item.iconId))
			}
		}
		holder.getView<TextView>(R.id.tv_item_city_manage_weather_text).text =
			if (item.weatherRange != null) item.weatherRange else ""
		holder.getView<RelativeLayout>(R.id.rl_item_city_root).isSelected = item.isCurrentShow
		holder.getView<TextView>(R.id.tv_item_city_manage_default).isSelected = item.isDefault
		holder.getView<TextView>(R.id.tv_item_city_manage_default).text = if (item.isDefault) "已为默认城市" else "设为默认城市"
	}
}

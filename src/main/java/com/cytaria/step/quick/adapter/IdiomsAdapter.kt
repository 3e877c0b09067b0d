/*
 * Renders a mixed friend list with two row layouts. Type 1 shows a friend's idiom puzzle with one
 * entry blanked out; type 2 shows an add row with a receive badge. The view type comes from each
 * IdiomsBean through the multi-item base adapter. Clicks on the vip and add images are reported
 * through the base adapter's child click listener.
 */
package com.cytaria.step.quick.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.IdiomsBean
import com.cytaria.step.quick.bean.IdiomsInfoBean
import java.lang.reflect.Type

class IdiomsAdapter : BaseMultiItemQuickAdapter<IdiomsBean, BaseViewHolder>(null) {


    init {
        addChildClickViewIds(R.id.img_item_vip)
        addChildClickViewIds(R.id.img_item_add)
        addItemType(1, R.layout.item_friend_include)
        addItemType(2, R.layout.item_add_layout)

    }

    override fun convert(holder: BaseViewHolder, item: IdiomsBean) {
        when (holder.itemViewType) {
            2 -> {
                Glide.with(context).load(item.pic).into(holder.getView<ImageView>(R.id.img_add_head))
                holder.setText(R.id.name_item, item.nick)
                ///是否可领取
                if (item.isReaOpen) {
                    holder.getView<ImageView>(R.id.img_add_receive).visibility = View.VISIBLE
                } else {
                    holder.getView<ImageView>(R.id.img_add_receive).visibility = View.GONE
                }
            }
            1 -> {
                Glide.with(context).load(item.pic).into(holder.getView<ImageView>(R.id.friend_head))
                holder.setText(R.id.friend_name, item.nick)

                val type: Type = object : TypeToken<IdiomsInfoBean>() {}.type
                val gson = Gson()
                // barrageValue must be non-null JSON for an IdiomsInfoBean; a null value or
                // invalid JSON throws here and stops the bind.
                val info: IdiomsInfoBean = gson.fromJson(item.barrageValue!!, type)

                var temp = StringBuilder("")
                // Rebuilds the idiom with the entry at the 1-based position replaced by "_". For
                // entries [一, 心, 一, 意] and position 2, the text is 一_一意; a position of 0 or past
                // the end leaves no blank.
                for (str in 0 until info.idiom!!.size){
                    if (str == info.position-1){
                        temp.append("_")
                    }else {
                        temp.append(info.idiom!![str])
                    }
                }

                holder.setText(R.id.tv_idiom, temp.toString())

                if (item.isAnswer) {
                    holder.getView<ImageView>(R.id.iv_best).visibility = View.VISIBLE
                } else {
                    holder.getView<ImageView>(R.id.iv_best).visibility = View.GONE
                }

                // INVISIBLE hides the default block but keeps its space in the layout.
                holder.getView<View>(R.id.friend_defalut_ll).visibility = View.INVISIBLE

                holder.getView<ImageView>(R.id.img_bq).visibility = View.GONE
                holder.getView<TextView>(R.id.tv_bq).visibility = View.GONE
                holder.setText(R.id.tv_status, "能帮我解这道题吗？")
            }
        }
    }
}

/*
 * Shows a row of timed coin slots, picking each slot's icon from its rabStatus and its time label
 * from hhMMStr. A caller registers one lambda with setOnItemClickListener. A tap on either the
 * main icon or the overlay icon passes the bound RobCoinBean to that lambda. The overlay image is
 * shown only for status 1.
 */
package com.cytaria.step.quick.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.RobCoinBean
import com.cytaria.step.quick.util.RxUtils

class HourCoinsAdapter :
    BaseQuickAdapter<RobCoinBean, BaseViewHolder>(R.layout.item_robcoins_layout) {

    /**
     * Null until setOnItemClickListener is called, so taps before that only log.
     */
    private var mListener: ((bean: RobCoinBean) -> Unit) ?=null

    fun setOnItemClickListener(mListener: (bean: RobCoinBean)->Unit){
        this.mListener = mListener
    }

    override fun convert(holder: BaseViewHolder, item: RobCoinBean) {
        // Hidden first on every bind, so a recycled row shows the overlay only when the status 1
        // branch turns it on again.
        holder.setVisible(R.id.img_item_margin, false)
        // Status values other than 0 to 3 load no new icon, leaving whatever image the view
        // already held.
        when (item.rabStatus) {
            0 -> {
                Glide.with(holder.itemView.context).load(R.mipmap.ic_coins_gray).into(holder.getView<ImageView>(R.id.img_item))
            }
            1 -> {
                Glide.with(holder.itemView.context).load(R.mipmap.ic_coins_yellow).into(holder.getView<ImageView>(R.id.img_item))
                holder.getView<ImageView>(R.id.img_item_margin).visibility = View.VISIBLE
                Glide.with(holder.itemView.context).load(R.mipmap.ic_coins_margin).into(holder.getView<ImageView>(R.id.img_item_margin))
            }
            2 -> {
                Glide.with(holder.itemView.context).load(R.mipmap.ic_coins_gold).into(holder.getView<ImageView>(R.id.img_item))
            }
            3 -> {
                Glide.with(holder.itemView.context).load(R.mipmap.ic_coins_margin_ed).into(holder.getView<ImageView>(R.id.img_item))
            }
        }
        holder.setText(R.id.tv_item_time, item.hhMMStr)
        // Handlers are attached anew on each bind, so each one captures the item currently bound
        // to this holder.
        RxUtils.doubleClick(holder.getView<View>(R.id.img_item), object : RxUtils.OnEvent {
            override fun onEventClick() {
                Log.i("tv_item_time", "click")
                mListener?.invoke(item)

            }
        })
        RxUtils.doubleClick(holder.getView<View>(R.id.img_item_margin), object : RxUtils.OnEvent {
            override fun onEventClick() {
                Log.i("tv_item_time", "click")
                mListener?.invoke(item)
            }
        })
    }
}

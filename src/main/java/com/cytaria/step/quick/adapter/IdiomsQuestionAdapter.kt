/*
 * Draws the answer choices of an idiom-chain question as tiles whose look depends on one
 * adapter-wide status, not on the item alone. setEmpty, setRight and setWrong change that status,
 * store the chosen answer where one is given, and redraw every row. A caller therefore binds the
 * question list first and then reports the result. Tiles with no data render blank. The tile
 * flagged isAnswer acts as the slot that shows a loading indicator, the right answer or the wrong
 * pick.
 */
package com.cytaria.step.quick.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.IdiomsQuestionBean
import com.blankj.utilcode.util.ObjectUtils

/**
 * 描述：成语接龙问题
 */
class IdiomsQuestionAdapter : BaseQuickAdapter<IdiomsQuestionBean, BaseViewHolder>(R.layout.item_idioms_layout) {

    /**
     * 0 waits for an answer, 1 marks a right answer and 2 a wrong one; the value applies to all
     * rows at once.
     */
    private var status = 0      //0默认

    /**
     * setEmpty leaves this unchanged; it is read only in states 1 and 2.
     */
    private var clickAnswerValue : String ?= null

    fun setEmpty (){
        status = 0
        notifyDataSetChanged()
    }

    fun setRight (value: String){
        clickAnswerValue = value
        status = 1
        notifyDataSetChanged()
    }

    fun setWrong (clickAnswerValue: String ?= null){
        this.clickAnswerValue = clickAnswerValue
        status = 2
        notifyDataSetChanged()
    }

    override fun convert(holder:BaseViewHolder, item:IdiomsQuestionBean) {

        // Null or empty data gives an empty tile with no background, whatever the status.
        if (ObjectUtils.isEmpty(item.data)) {
            holder.setText(R.id.tv_item_true, "")
            holder.setBackgroundResource(R.id.tv_item_true,0)
            holder.setGone(R.id.progress_idioms, true)
        }else{
            when (status) {
                0 -> {
                    if (item.isAnswer){
                        holder.setText(R.id.tv_item_true, "")
                        holder.setBackgroundResource(R.id.tv_item_true, R.mipmap.idioms_item_default)
                        holder.setGone(R.id.progress_idioms, false)
                    }else{
                        holder.setText(R.id.tv_item_true, item.data)
                        holder.setTextColor(R.id.tv_item_true, context.resources.getColor(R.color.color_70))
                        holder.setBackgroundResource(R.id.tv_item_true, R.mipmap.idioms_item_default)
                        holder.setGone(R.id.progress_idioms, true)
                    }
                }
                1 ->{
                    holder.setGone(R.id.progress_idioms, true)
                    // Example: after setRight("心"), only the isAnswer tile whose data is "心" turns
                    // white on the right background; every other tile shows its own data in the
                    // default style.
                    if (item.isAnswer && item.data == clickAnswerValue){
                        holder.setText(R.id.tv_item_true, clickAnswerValue)
                        holder.setBackgroundResource(R.id.tv_item_true, R.mipmap.idioms_item_r)
                        holder.setTextColor(R.id.tv_item_true, context.resources.getColor(R.color.color_FFFFFF))
                    }else{
                        holder.setText(R.id.tv_item_true, item.data)
                        holder.setTextColor(R.id.tv_item_true, context.resources.getColor(R.color.color_70))
                        holder.setBackgroundResource(R.id.tv_item_true, R.mipmap.idioms_item_default)
                    }
                }
                2 ->{
                    holder.setGone(R.id.progress_idioms, true)
                    if(item.isAnswer){
                        holder.setText(R.id.tv_item_true, clickAnswerValue)
                        holder.setBackgroundResource(R.id.tv_item_true, R.mipmap.idioms_item_w)
                        holder.setTextColor(R.id.tv_item_true, context.resources.getColor(R.color.color_FFFFFF))
                    }else{
                        holder.setText(R.id.tv_item_true, item.data)
                        holder.setTextColor(R.id.tv_item_true, context.resources.getColor(R.color.color_70))
                        holder.setBackgroundResource(R.id.tv_item_true, R.mipmap.idioms_item_default)
                    }
                }
            }
        }


    }
}

/*
 * Fills each leaderboard row from a QuestionRank: the serial view shows a medal image for ranks 1
 * to 3 and the plain rank number otherwise, followed by the nickname, score, award and an avatar
 * loaded with Glide.
 */
package com.cytaria.step.quick.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.QuestionRank

class QuestionPankAdapter :
    BaseQuickAdapter<QuestionRank, BaseViewHolder>(R.layout.item_question_panking) {
    public override fun convert(holder: BaseViewHolder, item: QuestionRank) {
        // The top three ranks swap the number for a mipmap background and clear the text. The else
        // branch resets the background to 0 (no drawable) so a recycled medal row loses its medal,
        // e.g. scoreRank 7 shows "7" on a plain background.
        when (item.scoreRank) {
            1 -> holder.setBackgroundResource(R.id.item_questionPanking_serial, R.mipmap.ic_pank_1)
                .setText(
                    R.id.item_questionPanking_serial, ""
                )
            2 -> holder.setBackgroundResource(R.id.item_questionPanking_serial, R.mipmap.ic_pank_2)
                .setText(
                    R.id.item_questionPanking_serial, ""
                )
            3 -> holder.setBackgroundResource(R.id.item_questionPanking_serial, R.mipmap.ic_pank_3)
                .setText(
                    R.id.item_questionPanking_serial, ""
                )
            else -> {
                holder.setBackgroundResource(R.id.item_questionPanking_serial, 0)
                holder.setText(
                    R.id.item_questionPanking_serial,
                    item.scoreRank.toString()
                )
            }
        }
        // Calling toString() on a null value yields the text "null".
        holder.setText(R.id.item_questionPanking_nickName, item.nick.toString())
        holder.setText(R.id.item_questionPanking_score, item.score.toString())
        holder.setText(R.id.item_questionPanking_grade, item.award.toString())
        Glide.with(context)
            .load(item.pic)
            .into(holder.getView<ImageView>(R.id.item_questionPanking_avatar))
    }
}

/*
 * Binds QuestionRank rows with the same view ids and the same steps as QuestionPankAdapter, but
 * inflates item_question_panking2. Ranks 1 to 3 get a medal background with no text, other ranks
 * show their number, then the nickname, score, award and a Glide-loaded avatar are filled in.
 */
package com.cytaria.step.quick.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.QuestionRank

class QuestionRankNoTagAdapter :
    BaseQuickAdapter<QuestionRank, BaseViewHolder>(R.layout.item_question_panking2) {
    public override fun convert(holder: BaseViewHolder, item: QuestionRank) {
        // Setting "" for the medal ranks and background 0 for the rest both undo what a recycled
        // row last showed. For example, rank 2 shows ic_pank_2 with no digits, while rank 12 shows
        // "12".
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
        // Calling toString() on a null value gives the text "null".
        holder.setText(R.id.item_questionPanking_nickName, item.nick.toString())
        holder.setText(R.id.item_questionPanking_score, item.score.toString())
        holder.setText(R.id.item_questionPanking_grade, item.award.toString())
        Glide.with(context)
            .load(item.pic)
            .into(holder.getView<ImageView>(R.id.item_questionPanking_avatar))
    }
}

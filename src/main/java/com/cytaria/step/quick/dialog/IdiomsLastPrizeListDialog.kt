/*
 * Shows a vertical list of QuestionRank entries in a dialog that back or an outside touch can
 * close. init asks the fragment's view model for the list with rankType 1, then observes rankList
 * with the fragment as lifecycle owner. Each later emission therefore replaces the adapter's rows
 * for as long as the fragment lives, not only while the dialog is open.
 */
package com.cytaria.step.quick.dialog

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.adapter.QuestionRankNoTagAdapter
import com.cytaria.step.quick.bean.QuestionRank
import com.cytaria.step.quick.ui.question.QuestionFragment

/**
 * Rank list dialog, filled from questionFragment's QuestionViewModel.
 */
class IdiomsLastPrizeListDialog(val questionFragment: QuestionFragment) : BaseDialog(questionFragment.requireActivity(), R.layout.dialog_idioms_last_prize_list){

    private var questionPankAdapter: BaseQuickAdapter<QuestionRank, BaseViewHolder>? = null

    override fun init() {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // The reward label in this layout has no use in the rank list, so it is hidden.
        findViewById<TextView>(R.id.tv_question_reward).visibility = View.GONE
        val layoutManager = LinearLayoutManager(questionFragment.requireActivity())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        questionPankAdapter = QuestionRankNoTagAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).adapter = questionPankAdapter
        val params: MutableMap<String, Any> = mutableMapOf()
        params["rankType"] = 1
        // The request goes out before the observer is attached; LiveData still delivers its latest
        // value to a newly active observer, so a result set in between is not lost.
        questionFragment.mViewModel.getRankList(params)

        questionFragment.mViewModel.rankList.observe(questionFragment,  object :
            Observer<List<QuestionRank>> {
            override fun onChanged(it: List<QuestionRank>?) {
                // setNewInstance hands the emitted list to the adapter as its data, replacing the
                // rows that were shown before.
                questionPankAdapter?.setNewInstance(it as MutableList<QuestionRank>?)
            }

        })
    }

    override fun setWidthScale(): Float {
        return 0.9f
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun setEnterAnim(): Void? {
        return null
    }

}

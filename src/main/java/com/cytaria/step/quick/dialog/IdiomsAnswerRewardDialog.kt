/*
 * Shows a list of official rows and turns a tap on a row's select button into a video award
 * request with a red packet type chosen by row position. getReward builds and signs the request.
 * It then re-registers two observers on the game activity's view model through the dialog's own
 * lifecycle owner. One reacts to a new award result with a notification and an IdiomsFengluDialog.
 * The other replaces the list when fresh official info arrives. The activity passed in must be an
 * IdiomsGameActivity, since each path casts it to reach the view model.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.widget.ImageView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytaria.step.quick.R
import com.cytaria.step.quick.adapter.IdiomsShengGuanAdapter
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.bean.OfficialInfo
import com.cytaria.step.quick.http.RewardSign
import com.cytaria.step.quick.service.FrontsNotify
import com.cytaria.step.quick.ui.question.IdiomsGameActivity

import java.util.UUID

/**
 * officialList seeds the adapter in init and is replaced whenever awardInfo brings a non-null
 * officialInfo.
 */
class IdiomsAnswerRewardDialog(activity: Activity, officialList: List<OfficialInfo>? = null) :
    BaseDialog(activity, R.layout.dialog_idioms_answer_reward) {

    val activity: Activity?;
    var officialList: List<OfficialInfo>? = null;
    private var adapter: IdiomsShengGuanAdapter? = null;
    // Owns this dialog's observers (for the activity's lifetime), so that each claim and the close
    // remove them: none stacks up or outlives the dialog
    private val owner = LifecycleOwner { (activity as IdiomsGameActivity).lifecycle }

    init {
        this.activity = activity
        this.officialList = officialList
    }

    /**
     * Sends one award request per call with a fresh random order number. A repeated claim
     * therefore never reuses an order number.
     */
    private fun getReward(type: Int) {
        val map = mutableMapOf<String, Any>()
        map["redPacketType"] = type
        map["videoId"] = ""
        map["orderNo"] = UUID.randomUUID().toString()
        map["ecpm"] = "10"
        // The sign input is the ecpm string followed directly by the order number, for example
        // "10" and then the 36-character UUID.
        map["sign"] = RewardSign.getValue(map["ecpm"].toString() + map["orderNo"])
        // The value an earlier claim left is not this claim's result
        val last = (activity as IdiomsGameActivity).mViewModel.newUserLiveData.value

        activity.mViewModel.getVideoAward(map).apply {

            // The replaced observer holds an older `last` snapshot, so only the latest claim's
            // snapshot filters incoming values.
            activity.mViewModel.newUserLiveData.removeObservers(owner)
            activity.mViewModel.newUserLiveData.observe(owner, Observer {
                // LiveData hands its current value to a new observer. The identity check against
                // `last` drops that replay. Only one of the eight types the row mapping can
                // request passes, for example row 2 giving type 32.
                if (it !== last && (it.redPacketType == 21 || it.redPacketType == 32 ||
                    it.redPacketType == 22 ||
                    it.redPacketType == 23 ||
                    it.redPacketType == 24 ||
                    it.redPacketType == 25 ||
                    it.redPacketType == 26 ||
                    it.redPacketType == 27)
                ) {
                    //弹窗
                    FrontsNotify.showNotification(
                        MApplication.application,
                        it.coinRMB,
                        it.progress

                    )
                    IdiomsFengluDialog(
                        activity,
                        0,
                        it.awardCoin,
                        it.awardIngots,
                        it.progress
                    ).show()
                }
            })

            activity.mViewModel.awardInfo.removeObservers(owner)
            activity.mViewModel.awardInfo.observe(owner, Observer {
                // A null officialInfo leaves the current list in place.
                if (it.officialInfo != null) {
                    officialList = it.officialInfo
                    adapter?.setNewInstance(officialList as MutableList<OfficialInfo>?)
                    adapter?.notifyDataSetChanged()
                }
            })
        }
    }

    override fun init() {
        // Closing drops both observers, so a result that arrives after the dialog is gone shows
        // nothing.
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss();
            (activity as IdiomsGameActivity).mViewModel.newUserLiveData.removeObservers(owner)
            activity.mViewModel.awardInfo.removeObservers(owner)
        }
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_idioms_reward).layoutManager = layoutManager
        adapter = IdiomsShengGuanAdapter(activity)
        findViewById<RecyclerView>(R.id.rv_idioms_reward).adapter = adapter
        // The constructor list is shown first; if none was given, the adapter starts with null.
        adapter?.setNewInstance(officialList as MutableList<OfficialInfo>?)
        // Each selectable row maps to its own red packet type
        adapter?.setOnSelectButtonListener(object : IdiomsShengGuanAdapter.OnSelectButtonListener {
            override fun toLingQu(instance: Int) {
                // Positions 1 to 8 map in order to types 21, 32, 22, 23, 24, 25, 26 and 27, so
                // instance 3 requests type 22. Any other value sends no request.
                when (instance) {
                    1 -> getReward(21)
                    2 -> getReward(32)
                    3 -> getReward(22)
                    4 -> getReward(23)
                    5 -> getReward(24)
                    6 -> getReward(25)
                    7 -> getReward(26)
                    8 -> getReward(27)
                }
            }
        })
    }

    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }

    override fun setWidthScale(): Float {
        return 1f
    }
}

/*
 * Home fragment that shows a daily step figure and links to other screens. initView keeps the
 * shown number in MMKV under "step" and the last run time under "time". On a new day it picks a
 * fresh random value, and on later visits the same day it raises the stored one. Three news rows
 * open ApplyNewsActivity with type 1 to 3, and the floating view opens InterestIdiomsActivity.
 * initData asks HomeViewModel for the account, and startObserve copies each non-null user into
 * AppDataHolder.
 */
package com.cytaria.step.quick.ui.home

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.app.data.holder.AppDataHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseVMFragment
import com.cytaria.step.quick.ui.idioms.InterestIdiomsActivity
import com.cytaria.step.quick.util.DateUtils
import com.cytaria.step.quick.util.MmkvUtil
import com.blankj.utilcode.util.ObjectUtils
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.view.MoveViewToKt
import com.cytaria.step.quick.vm.HomeViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Current class function:主页
 */
class ApplyHomeFragment : BaseVMFragment<HomeViewModel>() {

    /**
     * Only the same-day branch sets this; the new-day branch writes straight to the view and MMKV.
     */
    var step: Int = 0

    override fun initView() {
        val mActivity = requireActivity()   // 获取宿主Activity

        val tvStepCountTips = view!!.findViewById<TextView>(R.id.tv_step_count_tips)

        StatusBarUtil.setMargin(mActivity, tvStepCountTips)

        // DateUtils.isDifferentDay decides whether the count restarts. Saving the current time
        // first makes later calls on the same day take the else branch.
        if (DateUtils.isDifferentDay(System.currentTimeMillis(), MmkvUtil.getLong("time"))) {
            MmkvUtil.set("time", System.currentTimeMillis())

            // 为非当天 重新生成步数
            val nextInt: Int = (2000..2500).random()

            val tvStepCount = view!!.findViewById<TextView>(R.id.tv_step_count)

            tvStepCount.text = nextInt.toString()

            MmkvUtil.set("step", nextInt)
        } else {//当天

            // On the same day, 50..100 is added to the stored count. For example, a stored 2200
            // plus 73 shows 2273, so each visit raises the figure.
            if (ObjectUtils.isNotEmpty(MmkvUtil.getInt("step"))) {
                //当天记录 不为空
                step = (50..100).random() + MmkvUtil.getInt("step")
            } else {
                //当天记录 为空
                step = (2000..2500).random()
            }

            val tvStepCount = view!!.findViewById<TextView>(R.id.tv_step_count)

            tvStepCount.text = step.toString()

            MmkvUtil.set("step", step)      //写入MmK
        }


        val llNews1 = view!!.findViewById<LinearLayout>(R.id.ll_news_1)

        // RxUtils.doubleClick wraps each click handler, and the "type" extra chooses which article
        // ApplyNewsActivity shows.
        RxUtils.doubleClick(llNews1, object : RxUtils.OnEvent {
            override fun onEventClick() {
                var intent = Intent(requireContext(), ApplyNewsActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            }
        })

        val llNews2 = view!!.findViewById<LinearLayout>(R.id.ll_news_2)

        RxUtils.doubleClick(llNews2, object : RxUtils.OnEvent {
            override fun onEventClick() {
                var intent = Intent(requireContext(), ApplyNewsActivity::class.java)
                intent.putExtra("type", 2)
                startActivity(intent)
            }
        })

        val llNews3 = view!!.findViewById<LinearLayout>(R.id.ll_news_3)

        RxUtils.doubleClick(llNews3, object : RxUtils.OnEvent {
            override fun onEventClick() {
                var intent = Intent(requireContext(), ApplyNewsActivity::class.java)
                intent.putExtra("type", 3)
                startActivity(intent)
            }
        })


        val moveView = view!!.findViewById<MoveViewToKt>(R.id.moveView_no_tag)

        RxUtils.doubleClick(moveView, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireContext(), InterestIdiomsActivity::class.java))
            }
        })
    }

    override fun initData() {
        mViewModel.getAccount()
    }

    override fun startObserve() {
        // The fragment itself is the lifecycle owner here, and a null value leaves the holder's
        // earlier user in place.
        mViewModel.userLiveData.observe(this) {
            if (it != null) {
                AppDataHolder.getInstance().userBean = it
            }
        }
    }

    override fun initVM(): HomeViewModel =
        getViewModel<HomeViewModel>()

    override fun setLayoutResId(): Int = R.layout.fragment_home_layout

}

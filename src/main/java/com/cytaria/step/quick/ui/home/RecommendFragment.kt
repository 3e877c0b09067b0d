/*
 * Home recommend tab that turns four image tiles into entry points: initData looks up each
 * ImageView in the inflated layout and registers a handler for it through RxUtils.doubleClick.
 * Every handler runs the same steps in the same order: it stops silently when
 * isInternetAvailable() is false, otherwise records a MobclickAgent event under its own key, then
 * starts that tile's activity from the host activity. Because initData calls requireView(), it
 * must run only after the view from fra_recommend has been created.
 */
package com.cytaria.step.quick.ui.home

import android.widget.ImageView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseFragment
import com.cytaria.step.quick.ui.idioms.InterestIdiomsActivity
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.startActivity

/**
 * 描述：首页推荐
 */
class RecommendFragment : BaseFragment() {
    override fun setLayoutResId(): Int {
        return R.layout.fra_recommend
    }

    override fun initData() {
        val img_turn = requireView().findViewById<ImageView>(R.id.iv_turn)//幸运大转盘
        RxUtils.doubleClick(img_turn, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // When offline the tap is dropped with no message, and no analytics event is
                // recorded for it.
                if (!isInternetAvailable()) {
                    return
                }
                // The event is logged before navigation starts, so it counts every tap that passes
                // the network check.
                MobclickAgent.onEvent(requireContext(), "xydzp")
                requireActivity().startActivity<TurntableActivity>()
            }
        })

        val img_family= requireView().findViewById<ImageView>(R.id.iv_redp)//万能红包
        RxUtils.doubleClick(img_family, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (!isInternetAvailable()) {
                    return
                }
                MobclickAgent.onEvent(requireContext(), "tchbq")
                requireActivity().startActivity<LoveFamilyActivity>()
            }
        })

        /**
         * 成语词语
         */
        val img_idiom = requireView().findViewById<ImageView>(R.id.iv_idiom)//成语词语
        RxUtils.doubleClick(img_idiom, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (!isInternetAvailable()) {
                    return
                }
                MobclickAgent.onEvent(requireContext(), "qwccy")
                requireActivity().startActivity<InterestIdiomsActivity>()
            }
        })

        val img_coin = requireView().findViewById<ImageView>(R.id.iv_coin)//整点抢金币
        RxUtils.doubleClick(img_coin, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (!isInternetAvailable()) {
                    return
                }
                MobclickAgent.onEvent(requireContext(), "zdqjb")
                requireActivity().startActivity<HourGrabCoinsActivity>()
            }
        })
    }

    override fun initView() {

    }
}

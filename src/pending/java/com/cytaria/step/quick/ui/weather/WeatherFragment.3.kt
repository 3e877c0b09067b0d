package com.cytaria.step.quick.ui.weather

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseVMFragment
import com.cytaria.step.quick.ui.weather.adapter.WKWeather15DayAdapter
import com.cytaria.step.quick.ui.weather.air.AirQualityActivity
import com.cytaria.step.quick.ui.weather.bean.HFAirqualityBean
import com.cytaria.step.quick.ui.weather.bean.HFDataBean
import com.cytaria.step.quick.ui.weather.bean.MojiAqiBean
import com.cytaria.step.quick.ui.weather.bean.MojiDataBean
import com.cytaria.step.quick.ui.weather.dialog.LoadingDialog
import com.cytaria.step.quick.ui.weather.util.WTScreenUtil
import com.cytaria.step.quick.ui.weather.view.JudgeNestedScrollView
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.vm.WeatherViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

class WeatherFragment : BaseVMFragment<WeatherViewModel>() {
    var mojiData: MojiDataBean? = null
    var hfData: HFDataBean? = null
    var mojiAQI: MojiAqiBean? = null
    var hfAQI: HFAirqualityBean? = null
    var weather15dayAdapter: WKWeather15DayAdapter? = null
    var loadingDialog: LoadingDialog? = null

    var isInitView = false
    /**
     * Returns the navigation bar size in pixels, measured as the gap between the real display size
     * and the area the window actually gets.
     */
    fun getNavigationBarHeight(context: Context): Int {
        // Window measurements need an Activity, so any other context reports 0.
        if (context !is Activity) {
            return 0
        }
        val activity = context
        val display = activity.window.windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        val decorView = activity.window.decorView
        val conf = activity.resources.configuration
        val mActDecorViewConf = conf.orientation
        // In landscape the bar sits at the side, so the real screen width minus the content view
        // width gives its size.
        return if (Configuration.ORIENTATION_LANDSCAPE == mActDecorViewConf) {
            val contentView = decorView.findViewById<View>(android.R.id.content)
            Math.abs(point.x - contentView.width)
        } else {
            // In portrait, real height 2340 with a visible frame ending at 2214 yields 126; abs
            // keeps the result non-negative.
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)
            Math.abs(rect.bottom - point.y)
        }
    }

    override fun initData() {
        init(true)
    }

    override fun initView() {
        isInitView = true
        // EventBus throws if the same subscriber registers twice, and initView can run again when
        // the view is recreated.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        //设置沉浸状态栏
        StatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById<Toolbar>(R.id.rl_info_top_bar)
        )
        //空气质量详情
        RxUtils.doubleClick(requireView().findViewById<TextView>(R.id.tv_city_weather_air),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(requireActivity(), "wxtq_kqzl")
                    // Either data source may still be null before loading finishes, so nulls can
                    // be passed through.
                    AirQualityActivity.actionStart(requireActivity(), hfAQI, mojiAQI,
                        hfData?.airquality1day,
                        mojiData?.aqiForecast,
                        hfData?.indices,
                        mojiData?.liveIndex)
                }
            })
        weather15dayAdapter = WKWeather15DayAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv15Day).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv15Day).adapter = weather15dayAdapter

        RxUtils.doubleClick(requireView().findViewById<AppCompatTextView>(R.id.tv_trend),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    setQS()
                }
            })
        RxUtils.doubleClick(requireView().findViewById<AppCompatTextView>(R.id.tv_list),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    setLB()
                }
            })

        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_15day_down),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    setMore()
                }
            })
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_15day_up),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    setLess()
                }
            })

        //view的刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    //刷新数据
                    init()
                    // The refresh spinner stops after a fixed 2 seconds, whether or not init has
                    // finished.
                    Handler().postDelayed({ refreshLayout.finishRefresh() }, 2000)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {}
            })
        requireView().findViewById<TextView>(R.id.tv_try_again).setOnClickListener {
            // Retries with the same argument as initData, unlike pull-to-refresh, which calls
            // init() with its default.
            init(true)
        }

        showOrHide()
        // This fragment must be hosted by a WeatherHomeFragment, or the casts below throw
        // ClassCastException.
        requireView().findViewById<ImageView>(R.id.iv_info_back).setOnClickListener {
            (parentFragment as WeatherHomeFragment).change(WTScreenUtil.dp2px(170f), 0)
            requireView().findViewById<JudgeNestedScrollView>(R.id.nestedScrollView)
                .fullScroll(View.FOCUS_UP)
            (parentFragment as WeatherHomeFragment).hidden(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in initView, so no events reach this fragment after its view
        // is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}

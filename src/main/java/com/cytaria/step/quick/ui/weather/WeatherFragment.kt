/*
 * Renders the weather page for one managed city. It asks WeatherViewModel for weather by province,
 * city and district, then turns the single result it observes into several views: the current
 * conditions header, the today and tomorrow cards, an hourly strip, a multi-day chart and list,
 * and a grid of living indices. initView wires the click handlers, pull-to-refresh, the multi-day
 * adapter and the EventBus subscription; initData then runs init, which picks an error, empty or
 * content layout and calls getData only for content. startObserve attaches one observer whose
 * payload carries a provider tag, "hf" or "moji", and each branch maps that provider's fields onto
 * the same views and shared fields. The stored payloads are read later by the live index dialog
 * and the air quality screen, and any exception thrown while rendering is caught and shown as the
 * service error layout.
 */
package com.cytaria.step.quick.ui.weather

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseVMFragment
import com.cytaria.step.quick.ui.weather.adapter.LiveIndexAdapter
import com.cytaria.step.quick.ui.weather.adapter.WKWeather15DayAdapter
import com.cytaria.step.quick.ui.weather.adapter.Weather24HourAdapter
import com.cytaria.step.quick.ui.weather.air.AirQualityActivity
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean
import com.cytaria.step.quick.ui.weather.bean.HFAirqualityBean
import com.cytaria.step.quick.ui.weather.bean.HFDataBean
import com.cytaria.step.quick.ui.weather.bean.HFIndicesBean
import com.cytaria.step.quick.ui.weather.bean.LiveIndexBean
import com.cytaria.step.quick.ui.weather.bean.MessageEvent
import com.cytaria.step.quick.ui.weather.bean.MojiAqiBean
import com.cytaria.step.quick.ui.weather.bean.MojiDataBean
import com.cytaria.step.quick.ui.weather.bean.MojiLiveIndexBean
import com.cytaria.step.quick.ui.weather.bean.Weather
import com.cytaria.step.quick.ui.weather.bean.Weather15DayBean
import com.cytaria.step.quick.ui.weather.bean.Weather24HBean
import com.cytaria.step.quick.ui.weather.dialog.LiveIndexDialog
import com.cytaria.step.quick.ui.weather.dialog.LoadingDialog
import com.cytaria.step.quick.ui.weather.util.WTCityUtils
import com.cytaria.step.quick.ui.weather.util.WTCommonUtils
import com.cytaria.step.quick.ui.weather.util.WTDateUtils
import com.cytaria.step.quick.ui.weather.util.WTScreenUtil
import com.cytaria.step.quick.ui.weather.util.WeatherTools
import com.cytaria.step.quick.ui.weather.util.getAqiIndexBg
import com.cytaria.step.quick.ui.weather.util.getAqiIndexColor
import com.cytaria.step.quick.ui.weather.util.getWindLevel
import com.cytaria.step.quick.ui.weather.view.JudgeNestedScrollView
import com.cytaria.step.quick.util.AppConstant
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.util.isInternetAvailable
import com.cytaria.step.quick.vm.WeatherViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.umeng.analytics.MobclickAgent
import java.util.Date
import kotlin.math.max
import kotlin.math.min
import kotlinx.android.synthetic.main.weather_fra_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Extends BaseVMFragment and overrides its hooks initVM, setLayoutResId, initView, initData and
 * startObserve. Views are reached both through requireView().findViewById and through the
 * synthetic properties generated for weather_fra_main.
 */
class WeatherFragment : BaseVMFragment<WeatherViewModel>() {

    /**
     * Only getInstance sets this, to TYPE_DEFAULT or TYPE_SELECT. It starts at 0, which matches
     * neither constant, if the fragment is created without the factory.
     */
    private var type = 0
    /**
     * Becomes true at the start of initView and is never set back to false by this class. It is
     * public, so it can be read from outside.
     */
    var isInitView = false
    /**
     * Mirrors the last value passed to setUserVisibleHint. getData shows the loading dialog only
     * while this is true, so a page that is not shown to the user fetches without a dialog.
     */
    private var isVisibleToUser = false

    //24小时天气数据
    private var weather24h: MutableList<Weather24HBean>? = null

    //天气指数数据
    private var liveIndexData: MutableList<LiveIndexBean>? = null

    /**
     * Holds every day the provider returned, as Weather15DayBean. setMore puts this full list into
     * rv15Day, and weather15DayView draws it as the trend chart.
     */
    private var weather15Day: MutableList<Weather15DayBean>? = null
    /**
     * The first six entries of weather15Day, used by setLess as the collapsed list. A ten-entry
     * forecast shows six rows collapsed and ten expanded.
     */
    private var weather15DayList: MutableList<Weather15DayBean>? = null
    /**
     * Created once in initView and reused for every load. setLess and setMore swap its data with
     * setNewInstance and dereference it with !!, so neither may run before initView assigns it.
     */
    var weather15dayAdapter: WKWeather15DayAdapter? = null

    //地址管理实体
    /**
     * 管理城市bean
     */
    var addressManagerBean: AdressManagerBean? = null
    /**
     * The last payload of each provider, assigned only in the matching observer branch. The air
     * quality button hands these to AirQualityActivity, and the live index dialog reads daily
     * forecasts from hfData and mojiData; a provider that has never loaded leaves its fields null.
     */
    var hfData: HFDataBean? = null
    var hfAQI: HFAirqualityBean? = null
    var mojiAQI: MojiAqiBean? = null
    var mojiData: MojiDataBean? = null


    /**
     * Set to true after the observer finishes a Weather result without taking an early return.
     * This class never sets it back to false.
     */
    var isrefresh: Boolean = false


    /**
     * Adds an hf index to liveIndexData only when its date matches today's. localDateTime is
     * parsed as ISO 8601 with an offset and reformatted to yyyy-MM-dd, then compared with the
     * device's current date in the same pattern, so entries for other days are dropped. A null
     * liveIndexData makes the add a no-op, so the caller creates the list first.
     */
    private fun addData(indicesBean: HFIndicesBean, icon: Int) {
        val date = WTDateUtils.strToDate(indicesBean.localDateTime, "yyyy-MM-dd'T'HH:mm:ssXXX")
        val day = WTDateUtils.dateToStr(date, "yyyy-MM-dd")
        val today: String = WTDateUtils.dateToStr(Date(), "yyyy-MM-dd")
        // The comparison is between two formatted strings, so only the year, month and day take
        // part; the time of day in localDateTime is ignored.
        if (today == day) {
            liveIndexData?.add(
                LiveIndexBean(
                    indicesBean.name,
                    indicesBean.category,
                    icon,
                    indicesBean.text,
                )
            )
        }
    }

    /**
     * Adds a moji index with no date filter. status goes into the category slot and desc into the
     * text slot of LiveIndexBean; a null liveIndexData makes this a no-op.
     */
    private fun addMojiData(indicesBean: MojiLiveIndexBean, icon: Int) {
        liveIndexData?.add(
            LiveIndexBean(
                indicesBean.name,
                indicesBean.status,
                icon,
                indicesBean.desc
            )
        )
    }

    /**
     * Builds a new horizontal adapter on every call and feeds it the current weather24h. Both
     * provider branches call this only after filling weather24h, so the strip always shows the
     * list just built.
     */
    private fun get24HourWeather() {
        val adapter = Weather24HourAdapter()
        val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_home_24h).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_home_24h).adapter = adapter
        // weather24h is replaced by a new list on each load, and the new adapter created above
        // receives it here.
        adapter.setNewInstance(weather24h)
    }
    /**
     * Writes today's air quality label and its color. The caller derives both from one
     * getAirQualityText result, so the text and the color always describe the same level.
     */
    private fun getTodayAir(text: String, color: Int) {
        val tv_today_air = requireView().findViewById<TextView>(R.id.tv_today_air)
        tv_today_air.text = text
        tv_today_air.setTextColor(color)
    }

    /**
     * Fills the air badge in the header with the numeric index, a background resource and a text
     * color. Both providers pick the background and the color from the same getAirQualityText
     * level.
     */
    private fun getCityWeatherAir(text: String, background: Int, textColor: Int) {
        requireView().findViewById<TextView>(R.id.tv_city_weather_air).text = text
        requireView().findViewById<TextView>(R.id.tv_city_weather_air).setBackgroundResource(background)
        requireView().findViewById<TextView>(R.id.tv_city_weather_air).setTextColor(textColor)
    }

    /**
     * Rebuilds the live index grid each time it is called: a four-column vertical grid, a new
     * LiveIndexAdapter fed with liveIndexData, and a click handler that opens LiveIndexDialog.
     */
    private fun getLiveIndex() {
        // context may be null once the fragment is detached, but this runs only from the observer
        // while the view exists.
        requireView().findViewById<RecyclerView>(R.id.rcv_live_index).layoutManager =
            GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        val liveIndexAdapter = LiveIndexAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_live_index).adapter =
            liveIndexAdapter
        // The adapter receives the list that was current at build time. A later load replaces
        // liveIndexData and calls this method again.
        liveIndexAdapter.setNewInstance(liveIndexData)
        liveIndexAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                // Everything here is resolved when the item is tapped, not when the grid is built.
                // The title falls back from district to city to province, skipping empty strings,
                // and the item is taken by position from liveIndexData as it stands at that
                // moment. Both providers' forecasts are passed in, and a provider that has never
                // loaded contributes null.
                LiveIndexDialog(
                    requireActivity(),
                    if (!TextUtils.isEmpty(district)) district else if (!TextUtils.isEmpty(city)) city else province,
                    liveIndexData?.get(position), hfData?.forecastsDaily?.dailyForecasts,
                    mojiData?.forecast
                ).show()
            }
        })
    }


    /**
     * Guards startObserve so the observer is attached only once per fragment instance. A second
     * attachment would render every result twice.
     */
    private var isSetObserver = false

    /**
     * This and the small helpers below each write one value into one view. requireView throws if
     * the view has been destroyed, so they are only safe to call while it exists, as they are from
     * the observer.
     */
    private fun getTodayWeather(text: String?) {
        requireView().findViewById<TextView>(R.id.tv_today_weather).text = text
    }
    private fun getTodayWeatherIcon(drawable: Int) {
        requireView().findViewById<ImageView>(R.id.iv_today_weather).setImageResource(drawable)
    }

    private fun getTodayTem(text: String) {
        requireView().findViewById<TextView>(R.id.tv_today_tem).text = text
    }

    private fun getTem(text: String) {
        requireView().findViewById<TextView>(R.id.tv_city_weather_tem).text = text

    }

    /**
     * TYPE_DEFAULT and TYPE_SELECT are the values getInstance stores in type.
     */
    companion object {
        const val TYPE_DEFAULT: Int = 1
        const val TYPE_SELECT: Int = 2

        /**
         * Copies the place names out of the bean before any view exists, using empty strings when
         * the bean or a field is null. A null bean later makes init show the empty-city layout
         * instead of fetching.
         */
        fun getInstance(type: Int, addressManagerBean: AdressManagerBean? = null): WeatherFragment {
            val fragment = WeatherFragment()
            fragment.type = type
            fragment.addressManagerBean = addressManagerBean
            // The three names are stored separately from the bean, so getData sends exactly these
            // values even if the bean's fields change later.
            fragment.province = addressManagerBean?.province ?: ""
            fragment.city = addressManagerBean?.city ?: ""
            fragment.district = addressManagerBean?.district ?: ""
            return fragment
        }
    }

    /**
     * These are sent as the province, city and area request parameters. An empty string means that
     * level is missing, and the title fallback then skips it.
     */
    var province = ""
    var city = ""
    var district = ""

    /**
     * A new dialog is created each time getData shows loading. It is dismissed when a result
     * arrives, in the catch block, on pause and on destroy.
     */
    var loadingDialog: LoadingDialog? = null

    //showLoading 为弹出框标识
    private fun getData(showLoading: Boolean? = false) {
        // The !! requires a non-null argument; the default false and every caller in this class
        // meet that. For example, init(true) on a visible page shows the dialog, while
        // pull-to-refresh calls init() and shows none.
        if (showLoading!! && isVisibleToUser) {
            loadingDialog = LoadingDialog(requireActivity())
            loadingDialog?.show()
        }
        // The answer does not come back from this call. It arrives later through resultLiveData,
        // which startObserve observes.
        val headers: MutableMap<String, Any?> = mutableMapOf()
        headers["Content-Type"] = "application/x-www-form-urlencoded"

        val requestParam: MutableMap<String, Any?> = mutableMapOf()
        requestParam["province"] = province
        requestParam["city"] = city
        // The district is sent under the key area.
        requestParam["area"] = district
        // Each call starts a new request. Nothing here cancels an earlier one, so results are
        // rendered in the order the view model emits them.
        mViewModel.getWeatherInfo(headers, requestParam)
    }


    /**
     * 初始化
     * @param isRefresh Boolean? 是否刷新
     */
    private fun init(isRefresh: Boolean? = false) {
        // Chooses one of three screens. With no network it shows the error layout with a retry
        // button; with network but no city bean it shows the empty layout without retry; otherwise
        // it shows the content and starts a fetch. The first two cases request nothing.
        if (!isInternetAvailable()) {//判断网络异常
            refreshLayout.visibility = View.GONE
            ll_net_error.visibility = View.VISIBLE
            ll_net_error.setBackgroundResource(R.mipmap.bg)
            iv_error.setImageResource(R.mipmap.icon_net_error)
            tv_try_again.visibility = View.VISIBLE
            tv_net_error.text = "当前网络不可用 试试看刷新页面"
            ToastUtils.showLong("网络不可用")
        } else {
            //判断是否有管理城市
            if (addressManagerBean == null) {
                // On the empty-city screen the retry button is hidden, because calling init again
                // without a bean would only show this same screen.
                refreshLayout.visibility = View.GONE
                ll_net_error.visibility = View.VISIBLE
                ll_net_error.setBackgroundResource(R.mipmap.bgempty)
                iv_error.setImageResource(R.mipmap.icon_zwcs)
                tv_net_error.text = "点击左上角添加城市吧～"
                tv_try_again.visibility = View.GONE
            } else {
                // The retry button is turned back on here, so a page that earlier showed the
                // empty-city screen has it available again for later errors.
                refreshLayout.visibility = View.VISIBLE
                ll_net_error.visibility = View.GONE
                tv_try_again.visibility = View.VISIBLE
                // isRefresh is passed through as the showLoading flag of getData.
                getData(isRefresh)
            }
        }
    }

    /**
     * 隐藏指示器、页面和资讯区域
     */
    private fun showOrHide() {
        // Hides the indicator, pager and info area. initView calls this, so all three start
        // hidden.
        magic_indicator.visibility = View.GONE
        view_pager.visibility = View.GONE
        rl_zx.visibility = View.GONE
    }


    /**
     * 更新当前位的bean对象
     */
    private fun updateCityWeather(type: Int, resIcon: Int, temperature: String) {
        // Writes three things into the shared city bean: the provider marker (1 from the hf
        // branch, 2 from moji), an icon code and a temperature range text. It then persists the
        // bean through WTCityUtils.updateCityBean. A null bean skips all of this.
        addressManagerBean?.type = type
        addressManagerBean?.iconId = resIcon
        addressManagerBean?.weatherRange = temperature
        addressManagerBean?.let { WTCityUtils.updateCityBean(it,false) }
    }

    /**
     * 更新天气气候
     */
    private fun getWeatherText(weatherStatus: String?) {
        tv_city_weather_text.text = weatherStatus
    }


    /**
     * 头条预警
     */

    private fun showHeadline(warningInfo: String?) {
        tv_headline.text = warningInfo
    }

    /**
     * 天气更新时间
     */

    private fun getWeatherMessageTime(updateTime: String) {
        tv_city_weather_message_time.text = updateTime
    }

    /**
     * tomorrow 的 天气
     */
    private fun getTomorrowWeather(weatherStatus: String?) {
        tv_tomorrow_weather.text = weatherStatus
    }


    private fun getTomorrowWeatherIcon(resId: Int) {
        iv_tomorrow_weather.setImageResource(resId)
    }

    /**
     * tomorrow 的 空气质量颜色
     */
    private fun getTomorrowAir(air: String, color: Int) {
        tv_tomorrow_air.text = air
        tv_tomorrow_air.setTextColor(color)
    }

    /**
     * tomorrow 的 温度
     */
    private fun getTomorrowTem(text: String) {
        tv_tomorrow_tem.text = text
    }

    /**
     * 日出
     */

    private fun sunRise(sunrise: String) {
        tv_sunrise_time.text = sunrise
    }

    /**
     * 日落
     */

    private fun sunSet(sunset: String) {
        tv_sunset_time.text = sunset
    }


    /**
     * Returns the size of the system bar area in pixels, taken from the gap between the real
     * display size and the part the window uses. A context that is not an Activity gives 0.
     */
    fun getNavigationBarHeight(context: Context): Int {
        if (context !is Activity) {
            return 0
        }
        val activity = context
        val display = activity.window.windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        val decorView = activity.window.decorView
        val conf = activity.resources.configuration
        val orientation = conf.orientation
        // In landscape it uses the width gap between the real display and the content view; in
        // portrait it uses the gap between the visible frame's bottom and the real height. For
        // example, a real height of 2340 with a visible bottom of 2214 gives 126. abs keeps the
        // result non-negative.
        return if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            val contentView = decorView.findViewById<View>(android.R.id.content)
            Math.abs(point.x - contentView.width)
        } else {
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)
            Math.abs(rect.bottom - point.y)
        }
    }

    /**
     * The first load passes true, so a visible page shows the loading dialog while it fetches.
     */
    override fun initData() {
        init(true)
    }

    /**
     * Must complete before any result is rendered, because setLess and setMore dereference
     * weather15dayAdapter with !!.
     */
    override fun initView() {
        isInitView = true
        // EventBus throws when the same subscriber registers twice, so the check lets initView run
        // again for a recreated view. onDestroyView unregisters.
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
                // Debounced through RxUtils.doubleClick. It logs an analytics event through
                // MobclickAgent, then opens AirQualityActivity with whatever the last loads stored
                // for both providers.
                override fun onEventClick() {
                    MobclickAgent.onEvent(requireActivity(), "wxtq_kqzl")
                    AirQualityActivity.actionStart(requireActivity(), hfAQI, mojiAQI,
                        hfData?.airquality1day,
                        mojiData?.aqiForecast,
                        hfData?.indices,
                        mojiData?.liveIndex)
                }
            })
        // This adapter is created before any data exists. Every load only swaps its list through
        // setLess or setMore.
        weather15dayAdapter = WKWeather15DayAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv15Day).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv15Day).adapter = weather15dayAdapter

        // The trend and list tabs only change which of weather15DayView and rv15Day is visible;
        // the last load has already filled both.
        RxUtils.doubleClick(requireView().findViewById<AppCompatTextView>(R.id.tv_trend),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    showTrend()
                }
            })
        RxUtils.doubleClick(requireView().findViewById<AppCompatTextView>(R.id.tv_list),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    showList()
                }
            })

        // The down arrow expands to the full list and the up arrow collapses to the first six.
        // Each handler hides the arrow that was tapped and shows the other one.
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
                    // The refresh indicator closes on a fixed two-second timer, regardless of when
                    // or whether the response arrives. init() passes false, so pull-to-refresh
                    // shows no loading dialog.
                    Handler().postDelayed({ refreshLayout.finishRefresh() }, 2000)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {}
            })
        // Retry runs the same three-way check as the first load and shows the loading dialog
        // again.
        requireView().findViewById<TextView>(R.id.tv_try_again).setOnClickListener {
            init(true)
        }

        // Called after the listeners are set, so the three extra areas are hidden before the first
        // result renders.
        showOrHide()
        // Calls the parent's change with 170dp converted to pixels and 0, jumps the scroll view to
        // the top, then calls hidden(false). parentFragment must be a WeatherHomeFragment, or the
        // cast throws.
        requireView().findViewById<ImageView>(R.id.iv_info_back).setOnClickListener {
            (parentFragment as WeatherHomeFragment).change(WTScreenUtil.dp2px(170f), 0)
            requireView().findViewById<JudgeNestedScrollView>(R.id.nestedScrollView)
                .fullScroll(View.FOCUS_UP)
            (parentFragment as WeatherHomeFragment).hidden(false)
        }
    }

    /**
     * Closes a loading dialog that is still open so it does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Unregistering together with the view stops events from reaching synthetic view properties
     * after the view is gone. initView registers again when a new view is created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * Events are delivered on the main thread, so the handlers can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) {
        // Event names the handler does not match are ignored.
        when (messageEvent.event) {
            "up" -> {
                // Every page held by the parent receives "up", but only the page whose bean's
                // cityId equals the event code reacts, calling setTrans and scrolling back to the
                // top.
                val fragment = parentFragment as WeatherHomeFragment
                //选中的城市与当前城市一致时滑动到顶部
                if (messageEvent.code == addressManagerBean!!.cityId) {
                    fragment.setTrans()
                    // The scroll is posted so it runs after any pending layout pass.
                    nestedScrollView.post { nestedScrollView.smoothScrollTo(0, 0) }
                }
            }

            "top" -> {

                // "top" acts only while the toolbar is visible. It then does the same
                // collapse-and-scroll as the back button.
                if (rl_info_top_bar.visibility == View.VISIBLE) {
                    (parentFragment as WeatherHomeFragment).change(WTScreenUtil.dp2px(170f), 0)
                    nestedScrollView.fullScroll(ScrollView.FOCUS_UP)
                    (parentFragment as WeatherHomeFragment).hidden(false)
                }

            }
            "visibility_gone" -> {
                // Hides the same three areas that initView hides.
                showOrHide()
            }
            "visibility_visible" -> {
                showOrHide()

            }
        }

    }


    /**
     * Dismisses a loading dialog that is still showing when the page pauses. The request itself is
     * not cancelled.
     */
    override fun onPause() {
        super.onPause()
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }

    }

    /**
     * Mirror of showTrend: list tab highlighted, chart hidden, expand row shown. Keep both in step.
     */
    fun showList() {
        tv_trend.setBackgroundResource(R.color.weather_tab_unselected)
        tv_trend.setTextColor(Color.parseColor("#999999"))
        tv_list.setBackgroundResource(R.drawable.weather_tab_selected)
        tv_list.setTextColor(Color.parseColor("#ffffff"))
        weather15DayView.visibility = View.GONE
        rv15Day.visibility = View.VISIBLE
        ll_home_15day_more.visibility=View.VISIBLE

    }

    /**
     * Shows the collapsed list of at most six days and switches the arrows so the expand arrow is
     * the visible one.
     */
    fun setLess() {
        weather15dayAdapter!!.setNewInstance(weather15DayList)
        iv_15day_up.visibility = View.GONE
        iv_15day_down.visibility = View.VISIBLE
    }


    /**
     * Shows the whole weather15Day list and switches the arrows so the collapse arrow is the
     * visible one.
     */
    fun setMore() {
        weather15dayAdapter!!.setNewInstance(weather15Day)
        iv_15day_up.visibility = View.VISIBLE
        iv_15day_down.visibility = View.GONE
    }

    /**
     * The observer calls this after every multi-day load, so each load returns the section to the
     * chart tab.
     */
    fun showTrend() {
        tv_trend.setBackgroundResource(R.drawable.weather_tab_selected)
        tv_trend.setTextColor(Color.parseColor("#ffffff"))
        tv_list.setBackgroundResource(R.color.weather_tab_unselected)
        tv_list.setTextColor(Color.parseColor("#999999"))
        weather15DayView.visibility = View.VISIBLE
        rv15Day.visibility = View.GONE
        ll_home_15day_more.visibility=View.GONE
    }

    /**
     * This is the pager-driven visibility callback. It only records the flag and starts no load.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser

    }


    /**
     * The view model comes from Koin through getViewModel.
     */
    override fun initVM(): WeatherViewModel = getViewModel()


    override fun setLayoutResId(): Int = R.layout.weather_fra_main


    /**
     * Attaches the single observer of resultLiveData, with this fragment as its lifecycle owner.
     * Every emission runs inside the try block, so a missing field hit by !!, an index out of
     * range or a failed number parse shows the error layout from the catch block instead of
     * crashing.
     */
    override fun startObserve() {
        mViewModel.run {
            if (isSetObserver) {
                return
            }
            isSetObserver = true
            resultLiveData.observe(
                this@WeatherFragment, Observer {
                    // The emission is untyped here: null, an Exception or a Weather are told apart
                    // below.
                    try {
                        // Dismisses first, so the dialog closes for errors and empty emissions as
                        // well as for data.
                        loadingDialog?.dismiss()
                        // A null emission changes nothing on screen.
                        if (it == null) {
                            return@Observer
                        }
                        // An Exception emitted as a value means the request failed. It shows the
                        // service error text with a retry button and leaves isrefresh unchanged.
                        if (it is Exception) {
                            refreshLayout.visibility = View.GONE
                            ll_net_error.visibility = View.VISIBLE
                            ll_net_error.setBackgroundResource(R.mipmap.wt_iv_background_fill)
                            iv_error.setImageResource(R.mipmap.wt_ic_net_error)
                            tv_net_error.text = "服务异常，请稍后重试"
                            tv_try_again.visibility = View.VISIBLE
                        } else if (it is Weather) {
                            refreshLayout.visibility = View.VISIBLE
                            ll_net_error.visibility = View.GONE
                            // Only the default city feeds WeatherTools.setDesktopWeather. Its name
                            // falls back from district to city to province, and the bean's
                            // isLocation flag is passed along.
                            if (addressManagerBean != null && addressManagerBean!!.isDefault) {
                                WeatherTools.setDesktopWeather(
                                    it,
                                    if (!TextUtils.isEmpty(addressManagerBean!!.district)) addressManagerBean!!.district else if (!TextUtils.isEmpty(
                                            addressManagerBean!!.city
                                        )
                                    ) addressManagerBean!!.city else addressManagerBean!!.province,
                                    addressManagerBean!!.isLocation
                                )
                            }
                            // weatherProvider selects which mapping runs. An unknown value renders
                            // nothing but still sets isrefresh below.
                            when (it.weatherProvider) {
                                "hf" -> {
                                    // weatherType records the provider globally, 0 for hf here and
                                    // 1 in the moji branch.
                                    AppConstant.getInstance().weatherType = 0
                                    if (it.hfData == null) {
                                        return@Observer
                                    }
                                    // A null hfData has already returned above, so every later
                                    // read in this branch goes through a non-null hfData.
                                    hfData = it.hfData!!
                                    hfAQI = hfData?.airquality
                                    // The summary saved to the city bean needs current conditions
                                    // for its icon, but takes its range from dailyForecasts[0],
                                    // which must exist too.
                                    if (hfData?.currentconditions != null && hfData?.currentconditions!!.isNotEmpty()) {
                                        // Daily temperatures are turned into Celsius with (F − 32)
                                        // / 1.8 and then truncated by toInt. For example, 50 and
                                        // 77 give 10 and 25, saved as 10°～25°; 30 gives −1.11,
                                        // which truncates toward zero to −1.
                                        updateCityWeather(
                                            1,
                                            hfData!!.currentconditions!![0].weatherIcon,
                                            "${
                                                ((hfData!!.forecastsDaily!!.dailyForecasts!![0].temperature!!.minimum!!.value - 32) / 1.8).toInt()
                                            }°～${
                                                ((hfData!!.forecastsDaily!!.dailyForecasts!![0].temperature!!.maximum!!.value - 32) / 1.8).toInt()
                                            }°"
                                        )
                                    }
                                    // The badge shows the raw index number. getAirQualityText
                                    // turns it into a level that selects the background and the
                                    // color; a missing index counts as 0 for the level only.
                                    if (hfAQI != null) {
                                        tv_city_weather_air.visibility = View.VISIBLE
                                        getCityWeatherAir(
                                            hfAQI?.index.toString(), getAqiIndexBg(
                                                WeatherTools.getAirQualityText(hfAQI?.index ?: 0)
                                            ), getAqiIndexColor(
                                                WeatherTools.getAirQualityText(hfAQI?.index ?: 0)
                                            )
                                        )
                                    } else {
                                        tv_city_weather_air.visibility = View.GONE
                                    }

                                    //处理tips
                                    if (hfData?.alerts != null && hfData?.alerts!!.isNotEmpty()
                                        && !hfData?.alerts!![0].area.isNullOrEmpty()
                                    ) {
                                        // The headline is the first alert's first area text.
                                        // Without alerts, or when that area list is empty, the
                                        // daily headline text is used instead.
                                        showHeadline(hfData?.alerts!![0].area!![0].text)
                                    } else {
                                        showHeadline(hfData?.forecastsDaily?.headline?.text)
                                    }

                                    // Each hourly entry becomes one Weather24HBean: the hour as
                                    // two digits, Celsius kept as a Double without truncation (68
                                    // becomes 20.0), a wind level from the integer speed, the
                                    // localized direction and the provider icon. type 1 marks the
                                    // hf branch, where moji uses 2.
                                    if (hfData?.forecastsHourly != null && hfData?.forecastsHourly!!.isNotEmpty()) {
                                        weather24h = mutableListOf()
                                        hfData?.forecastsHourly!!.forEach {
                                            val weather24HBean = Weather24HBean()
                                            weather24HBean.time = WTDateUtils.dateToStr(
                                                WTDateUtils.strToDate(
                                                    it.dateTime,
                                                    "yyyy-MM-dd'T'HH:mm:ssXXX"
                                                ), "HH"
                                            )
                                            weather24HBean.tem =
                                                (it.temperature?.value!! - 32) / 1.8
                                            weather24HBean.weather = it.iconPhrase
                                            // getWindLevel receives the speed truncated to an Int,
                                            // and the result is stored as text.
                                            weather24HBean.windLevel = getWindLevel(
                                                it.wind?.speed?.value!!.toInt()
                                            ).toString()
                                            weather24HBean.windDirection =
                                                it.wind?.direction?.localized
                                            weather24HBean.weatherIcon = it.weatherIcon
                                            weather24HBean.type = 1
                                            weather24h?.add(weather24HBean)
                                        }
                                        get24HourWeather()
                                    }

                                    // Index 0 of dailyForecasts is taken as today and index 1 as
                                    // tomorrow. The tomorrow reads at index 1 need at least two
                                    // entries; with fewer, the exception ends in the catch block.
                                    if (hfData?.forecastsDaily?.dailyForecasts != null
                                        && hfData?.forecastsDaily?.dailyForecasts!!.isNotEmpty()
                                    ) {
                                        // Sunrise and sunset are parsed as ISO 8601 with an offset
                                        // and shown as HH:mm.
                                        sunRise(
                                            WTDateUtils.dateToStr(
                                                WTDateUtils.strToDate(
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![0].sun?.rise,
                                                    "yyyy-MM-dd'T'HH:mm:ssXXX"
                                                ), "HH:mm"
                                            )
                                        )
                                        sunSet(
                                            WTDateUtils.dateToStr(
                                                WTDateUtils.strToDate(
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![0].sun?.set,
                                                    "yyyy-MM-dd'T'HH:mm:ssXXX"
                                                ), "HH:mm"
                                            )
                                        )

                                        // Both cards use the daytime phrase and the daytime icon
                                        // of their day.
                                        getTodayWeather(hfData!!.forecastsDaily!!.dailyForecasts!![0].day?.iconPhrase)
                                        getTomorrowWeather(hfData!!.forecastsDaily!!.dailyForecasts!![1].day?.iconPhrase)
                                        getTodayWeatherIcon(
                                            WeatherTools.getHFWeatherIcon(
                                                hfData!!.forecastsDaily!!.dailyForecasts!![0].day?.icon!!
                                            )
                                        )
                                        getTomorrowWeatherIcon(
                                            WeatherTools.getHFWeatherIcon(
                                                hfData!!.forecastsDaily!!.dailyForecasts!![1].day?.icon!!
                                            )
                                        )
                                        // The cards read min°/max°, so lows of 50 and highs of 77
                                        // show as 10°/25°.
                                        getTodayTem(
                                            "${
                                                ((hfData!!.forecastsDaily!!.dailyForecasts!![0].temperature?.minimum?.value!! - 32) / 1.8).toInt()
                                            }°/${
                                                ((hfData!!.forecastsDaily!!.dailyForecasts!![0].temperature?.maximum?.value!! - 32) / 1.8).toInt()
                                            }°"
                                        )
                                        getTomorrowTem(
                                            "${
                                                ((hfData!!.forecastsDaily!!.dailyForecasts!![1].temperature?.minimum?.value!! - 32) / 1.8).toInt()
                                            }°/${
                                                ((hfData!!.forecastsDaily!!.dailyForecasts!![1].temperature?.maximum?.value!! - 32) / 1.8).toInt()
                                            }°"
                                        )
                                        // The air labels and the whole multi-day section sit
                                        // inside this check, so when today's airAndPollen is null
                                        // or empty neither is refreshed. Each day's first
                                        // airAndPollen value is turned into a quality text, which
                                        // also selects the label color.
                                        if (hfData!!.forecastsDaily!!.dailyForecasts!![0].airAndPollen != null
                                            && hfData!!.forecastsDaily!!.dailyForecasts!![0].airAndPollen!!.isNotEmpty()
                                        ) {
                                            getTodayAir(
                                                WeatherTools.getAirQualityText(
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![0].airAndPollen!![0].value
                                                ), getAqiIndexColor(
                                                    WeatherTools.getAirQualityText(
                                                        hfData!!.forecastsDaily!!.dailyForecasts!![0].airAndPollen!![0].value
                                                    )
                                                )
                                            )
                                            getTomorrowAir(
                                                WeatherTools.getAirQualityText(
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![1].airAndPollen!![0].value
                                                ), getAqiIndexColor(
                                                    WeatherTools.getAirQualityText(
                                                        hfData!!.forecastsDaily!!.dailyForecasts!![1].airAndPollen!![0].value
                                                    )
                                                )
                                            )

                                            // The titles are fixed to ten days for hf, while the
                                            // loop below takes every entry in dailyForecasts.
                                            weather15Day = mutableListOf()
                                            tv_15day_title.text = "10日预报"
                                            tv_15day_list_title.text = "查看10天天气"
                                            // Each day keeps several fields: its date and weekday,
                                            // the day and night phrases and icons, the Celsius
                                            // high as tempDay and the low as tempNight (both
                                            // truncated), the daytime wind level and direction,
                                            // and an air level text. Every day needs a non-null
                                            // airAndPollen with at least one value.
                                            for (index in hfData!!.forecastsDaily!!.dailyForecasts!!.indices) {
                                                val weather15DayBean = Weather15DayBean()
                                                weather15DayBean.time =
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![index].date
                                                weather15DayBean.weekDay = WTDateUtils.getWeek(
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![index].date
                                                )
                                                weather15DayBean.weatherText1 =
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![index].day?.iconPhrase
                                                weather15DayBean.weatherText2 =
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![index].night?.iconPhrase
                                                weather15DayBean.tempDay =
                                                    ((hfData!!.forecastsDaily!!.dailyForecasts!![index].temperature?.maximum?.value!! - 32) / 1.8).toInt()
                                                weather15DayBean.tempNight =
                                                    ((hfData!!.forecastsDaily!!.dailyForecasts!![index].temperature?.minimum?.value!! - 32) / 1.8).toInt()
                                                weather15DayBean.windLevel =
                                                    getWindLevel(hfData!!.forecastsDaily!!.dailyForecasts!![index].day?.wind?.speed?.value!!.toInt()).toString()
                                                weather15DayBean.windDirection =
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![index].day?.wind?.direction?.localized
                                                weather15DayBean.iconDay =
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![index].day?.icon!!
                                                weather15DayBean.iconNight =
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![index].night?.icon!!
                                                // airLevel is set only in this branch; moji beans
                                                // leave it unset.
                                                weather15DayBean.airLevel = WeatherTools.getAirQualityText(
                                                    hfData!!.forecastsDaily!!.dailyForecasts!![index].airAndPollen!![0].value
                                                )
                                                weather15DayBean.type = 1
                                                weather15Day!!.add(weather15DayBean)
                                            }
                                            // Collects at most six beans in their original order.
                                            // forEach keeps going past the sixth but adds nothing
                                            // more.
                                            weather15DayList = mutableListOf()
                                            weather15Day!!.forEach { bean ->
                                                if (weather15DayList!!.size < 6) {
                                                    weather15DayList!!.add(bean)
                                                }
                                            }
                                            // The chart receives the full list and two line
                                            // colors, the day line first and the night line
                                            // second.
                                            weather15DayView.setList(weather15Day)
                                            weather15DayView.setDayAndNightLineColor(
                                                Color.parseColor("#EECA6D"),
                                                Color.parseColor("#8CC9FD")
                                            )

                                            // solveScrollConflict is given the chart and the list
                                            // that share this section.
                                            WTCommonUtils.solveScrollConflict(
                                                weather15DayView,
                                                rv15Day
                                            )
                                            // Ends on the chart tab with the list collapsed,
                                            // whatever state the user left the section in.
                                            showTrend()
                                            setLess()
                                        }
                                    }

                                    // The current temperature uses the metric value directly, with
                                    // no conversion, truncated by toInt.
                                    if (hfData?.currentconditions != null && hfData?.currentconditions!!.isNotEmpty()) {
                                        getTem("${hfData?.currentconditions!![0].temperature?.metric?.value?.toInt()}°")
                                        getWeatherText(hfData?.currentconditions!![0].weatherText)

                                        // The observation time is reformatted to month, day, hour
                                        // and minute, followed by the publish suffix.
                                        getWeatherMessageTime(
                                            "${
                                                WTDateUtils.dateToStr(
                                                    WTDateUtils.strToDate(
                                                        hfData!!.currentconditions!![0].localObservationDateTime,
                                                        "yyyy-MM-dd'T'HH:mm:ssXXX"
                                                    ), "MM月dd日 HH:mm"
                                                )
                                            }发布"
                                        )

                                        // isDayTime is read only for icon code 8 below.
                                        val isDayTime = hfData!!.currentconditions!![0].isDayTime
                                        // The hf current icon code selects the header background
                                        // by group. Code 8 alone depends on isDayTime, and any
                                        // code not listed keeps the previous background.
                                        when (hfData!!.currentconditions!![0].weatherIcon) {
                                            1, 2, 3, 5, 30 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_sunny_day_bg
                                                    )
                                                )
                                            4, 6, 7 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_cloudy_day_bg
                                                    )
                                                )
                                            8 ->
                                                if (isDayTime) {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_cloudy_night_bg
                                                        )
                                                    )
                                                } else {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_real_night_bg
                                                        )
                                                    )
                                                }
                                            11, 24, 25, 31, 32 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_mist_bg
                                                    )
                                                )
                                            12, 13, 14, 18, 26 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_rain_day_bg
                                                    )
                                                )
                                            15, 16, 17 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_thunderstorm_day_bg
                                                    )
                                                )
                                            19, 20, 21, 22, 23, 29 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_snow_day_bg
                                                    )
                                                )
                                            33, 34, 37 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_dust_bg
                                                    )
                                                )

                                            35, 36, 38 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_haze_bg
                                                    )
                                                )

                                            39, 40 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_foggy_bg
                                                    )
                                                )

                                            41, 42 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_thunderstorm_night_bg
                                                    )
                                                )

                                            43, 44 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_sandstorm_bg
                                                    )
                                                )

                                        }
                                    }
                                    // Rebuilds liveIndexData from the hf indices. Only the listed
                                    // ids are kept, each with its own icon, and addData keeps only
                                    // entries dated today, so the grid can end up empty even when
                                    // indices exist.
                                    if (hfData?.indices != null && hfData?.indices!!.isNotEmpty()) {
                                        liveIndexData = mutableListOf()
                                        hfData?.indices!!.forEach {
                                            when (it.id) {
                                                11 -> addData(it, R.mipmap.liveicon38)
                                                12 -> addData(it, R.mipmap.liveicon36)
                                                13 -> addData(it, R.mipmap.ic_umb_hf)
                                                23 -> addData(it, R.mipmap.ic_carwash_hf)
                                                25 -> addData(it, R.mipmap.ic_sport_hf)
                                                29 -> addData(it, R.mipmap.ic_traffic_hf)
                                                40 -> addData(it, R.mipmap.ic_roadcon)
                                                -2 -> addData(it, R.mipmap.wt_l_floatage)
                                            }
                                        }
                                        // The grid is rebuilt only when indices exist; otherwise
                                        // the previous grid stays on screen.
                                        getLiveIndex()
                                    }
                                }
                                "moji" -> {
                                    if (it.mojiData == null) {
                                        return@Observer
                                    }
                                    // Set only after the null check above has passed.
                                    AppConstant.getInstance().weatherType = 1
                                    mojiData = it.mojiData!!
                                    mojiAQI = mojiData?.aqi
                                    // The moji forecast uses index 1 as today and index 2 as
                                    // tomorrow, so at least three entries are needed. Entry 0
                                    // appears only in the multi-day list built below.
                                    if (mojiData?.forecast != null && mojiData?.forecast!!.isNotEmpty()) {
                                        // Day and night temperatures are strings, converted with
                                        // toInt and used as given, without the conversion the hf
                                        // branch applies. min and max put them in order because
                                        // either one may be the higher. For example, tempDay "18"
                                        // and tempNight "9" give 9 and 18.
                                        updateCityWeather(
                                            2,
                                            mojiData!!.condition!!.icon!!.toInt(),
                                            "${
                                                min(
                                                    mojiData!!.forecast!![1].tempNight!!.toInt(),
                                                    mojiData!!.forecast!![1].tempDay!!.toInt()
                                                )
                                            }~/${
                                                max(
                                                    mojiData!!.forecast!![1].tempNight!!.toInt(),
                                                    mojiData!!.forecast!![1].tempDay!!.toInt()
                                                )
                                            }°"
                                        )
                                        // Both cards use the daytime condition text, and the icon
                                        // comes from the daytime condition id through
                                        // getMojiWeatherIcon.
                                        getTodayWeather(mojiData!!.forecast!![1].conditionDay)
                                        getTomorrowWeather(mojiData!!.forecast!![2].conditionDay)
                                        getTodayWeatherIcon(
                                            WeatherTools.getMojiWeatherIcon(
                                                mojiData!!.forecast!![1].conditionIdDay!!.toInt()
                                            )
                                        )
                                        getTomorrowWeatherIcon(
                                            WeatherTools.getMojiWeatherIcon(
                                                mojiData!!.forecast!![2].conditionIdDay!!.toInt()
                                            )
                                        )
                                        // The cards read min°/max°, so the example above shows
                                        // 9°/18° for today.
                                        getTodayTem(
                                            "${
                                                min(
                                                    mojiData!!.forecast!![1].tempNight!!.toInt(),
                                                    mojiData!!.forecast!![1].tempDay!!.toInt()
                                                )
                                            }°/${
                                                max(
                                                    mojiData!!.forecast!![1].tempNight!!.toInt(),
                                                    mojiData!!.forecast!![1].tempDay!!.toInt()
                                                )
                                            }°"
                                        )
                                        getTomorrowTem(
                                            "${
                                                min(
                                                    mojiData!!.forecast!![2].tempNight!!.toInt(),
                                                    mojiData!!.forecast!![2].tempDay!!.toInt()
                                                )
                                            }°/${
                                                max(
                                                    mojiData!!.forecast!![2].tempNight!!.toInt(),
                                                    mojiData!!.forecast!![2].tempDay!!.toInt()
                                                )
                                            }°"
                                        )

                                        // Only entries 1 and 2 are read, but at least five are
                                        // required; with fewer, both air labels are hidden.
                                        if (mojiData?.aqiForecast != null
                                            && mojiData?.aqiForecast!!.size >= 5
                                        ) {
                                            getTodayAir(
                                                WeatherTools.getAirQualityText(
                                                    mojiData!!.aqiForecast!![1].value
                                                ), getAqiIndexColor(
                                                    WeatherTools.getAirQualityText(
                                                        mojiData!!.aqiForecast!![1].value
                                                    )
                                                )
                                            )
                                            getTomorrowAir(
                                                WeatherTools.getAirQualityText(
                                                    mojiData!!.aqiForecast!![2].value
                                                ), getAqiIndexColor(
                                                    WeatherTools.getAirQualityText(
                                                        mojiData!!.aqiForecast!![2].value
                                                    )
                                                )
                                            )
                                        } else {
                                            tv_today_air.visibility = View.GONE
                                            tv_tomorrow_air.visibility = View.GONE
                                        }

                                        // The titles are fixed to fifteen days, while the loop
                                        // takes every forecast entry. Empty temperature or
                                        // condition id strings become 0 instead of failing in
                                        // toInt.
                                        weather15Day = mutableListOf()
                                        tv_15day_title.text = "15日预报"
                                        tv_15day_list_title.text = "查看15天天气"
                                        for (index in mojiData!!.forecast!!.indices) {
                                            val forecast = mojiData!!.forecast!![index]
                                            val weather15DayBean = Weather15DayBean()
                                            weather15DayBean.time = forecast.predictDate
                                            weather15DayBean.weekDay =
                                                WTDateUtils.getWeek(forecast.predictDate)
                                            weather15DayBean.weatherText1 = forecast.conditionDay
                                            weather15DayBean.weatherText2 = forecast.conditionNight
                                            weather15DayBean.tempDay =
                                                if (TextUtils.isEmpty(forecast.tempDay)) 0 else forecast.tempDay!!.toInt()
                                            weather15DayBean.tempNight =
                                                if (TextUtils.isEmpty(forecast.tempNight)) 0 else forecast.tempNight!!.toInt()
                                            weather15DayBean.windLevel = forecast.windLevelDay
                                            weather15DayBean.windDirection = forecast.windDirDay
                                            weather15DayBean.iconDay =
                                                if (TextUtils.isEmpty(forecast.conditionIdDay)) 0 else forecast.conditionIdDay!!.toInt()
                                            weather15DayBean.iconNight =
                                                if (TextUtils.isEmpty(forecast.conditionIdNight)) 0 else forecast.conditionIdNight!!.toInt()
                                            // type 2 marks moji beans.
                                            weather15DayBean.type = 2
                                            weather15Day!!.add(weather15DayBean)
                                        }
                                        // Builds the same first-six collapsed list as the hf
                                        // branch.
                                        weather15DayList = mutableListOf()
                                        weather15Day!!.forEach { bean ->
                                            if (weather15DayList!!.size < 6) {
                                                weather15DayList!!.add(bean)
                                            }
                                        }
                                        weather15DayView.setList(weather15Day)
                                        weather15DayView.setDayAndNightLineColor(
                                            Color.parseColor("#EECA6D"),
                                            Color.parseColor("#8CC9FD")
                                        )

                                        WTCommonUtils.solveScrollConflict(weather15DayView, rv15Day)
                                        showTrend()
                                        setLess()
                                    }

                                    // The badge shows the moji AQI string as given, and its Int
                                    // value selects the level. A non-numeric string throws and
                                    // ends in the catch block.
                                    if (mojiAQI != null && !TextUtils.isEmpty(mojiAQI?.value)) {
                                        tv_city_weather_air.visibility = View.VISIBLE
                                        getCityWeatherAir(
                                            mojiAQI?.value!!,
                                            getAqiIndexBg(
                                                WeatherTools.getAirQualityText(
                                                    mojiAQI!!.value!!.toInt()
                                                )
                                            ),
                                            getAqiIndexColor(
                                                WeatherTools.getAirQualityText(
                                                    mojiAQI!!.value!!.toInt()
                                                )
                                            )
                                        )
                                    } else {
                                        tv_city_weather_air.visibility = View.GONE
                                    }

                                    // The headline is the first alert's content, or the current
                                    // tips text when there are no alerts.
                                    if (mojiData?.alert != null && mojiData?.alert!!.isNotEmpty()) {
                                        showHeadline(mojiData!!.alert!![0].content)
                                    } else {
                                        showHeadline(mojiData?.condition?.tips)
                                    }

                                    // Hourly entries keep the hour as sent, parse the temperature
                                    // to a Double with an empty string giving 0.0, and translate
                                    // the wind direction with getWindDir.
                                    if (mojiData?.hourly != null && mojiData?.hourly!!.isNotEmpty()) {
                                        weather24h = mutableListOf()
                                        mojiData?.hourly!!.forEach {
                                            val weather24HBean = Weather24HBean()
                                            weather24HBean.time = it.hour
                                            weather24HBean.tem =
                                                if (TextUtils.isEmpty(it.temp))
                                                    0.0
                                                else it.temp!!.toDouble()
                                            weather24HBean.weather = it.condition
                                            weather24HBean.windLevel = it.windlevel
                                            weather24HBean.windDirection =
                                                WeatherTools.getWindDir(it.windDir!!)
                                            // The icon is the day code or the night code, chosen
                                            // by WeatherTools.isDay from today's sunrise, sunset
                                            // and the hour's updatetime. Empty codes become 0.
                                            weather24HBean.weatherIcon =
                                                if (WeatherTools.isDay(
                                                        mojiData?.condition!!.sunRise,
                                                        mojiData?.condition!!.sunSet,
                                                        it.updatetime,
                                                        "yyyy-MM-dd HH:mm:ss"
                                                    )
                                                ) {
                                                    if (TextUtils.isEmpty(it.iconDay)) 0 else it.iconDay!!.toInt()
                                                } else {
                                                    if (TextUtils.isEmpty(it.iconNight)) 0 else it.iconNight!!.toInt()
                                                }
                                            weather24HBean.type = 2
                                            weather24h?.add(weather24HBean)
                                        }
                                        get24HourWeather()
                                    }

                                    // Sunrise and sunset use the pattern yyyy-MM-dd HH:mm:ss and
                                    // are skipped when empty, which leaves the previous text on
                                    // screen.
                                    if (!TextUtils.isEmpty(mojiData?.condition?.sunRise)) {
                                        sunRise(
                                            WTDateUtils.dateToStr(
                                                WTDateUtils.strToDate(
                                                    mojiData!!.condition!!.sunRise,
                                                    "yyyy-MM-dd HH:mm:ss"
                                                ), "HH:mm"
                                            )
                                        )
                                    }
                                    if (!TextUtils.isEmpty(mojiData?.condition?.sunSet)) {
                                        sunSet(
                                            WTDateUtils.dateToStr(
                                                WTDateUtils.strToDate(
                                                    mojiData!!.condition!!.sunSet,
                                                    "yyyy-MM-dd HH:mm:ss"
                                                ), "HH:mm"
                                            )
                                        )
                                    }

                                    // The current temperature and condition text are inserted as
                                    // sent, without conversion.
                                    getTem("${mojiData?.condition?.temp}°")
                                    getWeatherText(mojiData?.condition?.condition)

                                    // The update time is skipped when empty; otherwise it is
                                    // formatted like the hf observation time.
                                    if (!TextUtils.isEmpty(mojiData?.condition?.updatetime)) {
                                        getWeatherMessageTime(
                                            "${
                                                WTDateUtils.dateToStr(
                                                    WTDateUtils.strToDate(
                                                        mojiData?.condition?.updatetime,
                                                        "yyyy-MM-dd HH:mm:ss"
                                                    ), "MM月dd日 HH:mm"
                                                )
                                            }发布"
                                        )
                                    }

                                    // The moji condition icon selects the header background.
                                    // Several groups depend on isDay, and codes not listed keep
                                    // the previous background.
                                    if (!TextUtils.isEmpty(mojiData?.condition?.icon)) {
                                        // isDay is computed once from the current condition's
                                        // sunrise, sunset and update time, and every branch below
                                        // reuses it.
                                        val isDay = WeatherTools.isDay(
                                            mojiData?.condition!!.sunRise,
                                            mojiData?.condition!!.sunSet,
                                            mojiData?.condition!!.updatetime,
                                            "yyyy-MM-dd HH:mm:ss"
                                        )
                                        when (mojiData?.condition?.icon!!.toInt()) {
                                            0 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_sunny_day_bg
                                                    )
                                                )
                                            1 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_cloudy_day_bg
                                                    )
                                                )
                                            2 ->
                                                if (isDay) {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_cloudy_night_bg
                                                        )
                                                    )
                                                } else {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_real_night_bg
                                                        )
                                                    )
                                                }
                                            3 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_rain_day_bg
                                                    )
                                                )
                                            4 ->
                                                if (isDay) {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_thunderstorm_day_bg
                                                        )
                                                    )
                                                } else {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_thunderstorm_night_bg
                                                        )
                                                    )
                                                }
                                            5, 6 ->
                                                if (isDay) {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_snow_day_bg
                                                        )
                                                    )
                                                } else {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_sandstorm_bg
                                                        )
                                                    )
                                                }
                                            7, 8, 9, 10 ->
                                                if (isDay) {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_rain_day_bg
                                                        )
                                                    )
                                                } else {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_foggy_bg
                                                        )
                                                    )
                                                }
                                            13 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_snow_day_bg
                                                    )
                                                )
                                            14, 15, 16, 17 ->
                                                if (isDay) {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_snow_day_bg
                                                        )
                                                    )
                                                } else {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_sandstorm_bg
                                                        )
                                                    )
                                                }
                                            18, 20 -> iv_city_weather_bg.setImageDrawable(
                                                resources.getDrawable(
                                                    R.mipmap.wt_mist_bg
                                                )
                                            )
                                            19 ->
                                                if (isDay) {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_rain_day_bg
                                                        )
                                                    )
                                                } else {
                                                    iv_city_weather_bg.setImageDrawable(
                                                        resources.getDrawable(
                                                            R.mipmap.wt_foggy_bg
                                                        )
                                                    )
                                                }
                                            29, 32, 35, 36, 45, 46 ->
                                                iv_city_weather_bg.setImageDrawable(
                                                    resources.getDrawable(
                                                        R.mipmap.wt_mist_bg
                                                    )
                                                )
                                            30 -> iv_city_weather_bg.setImageDrawable(
                                                resources.getDrawable(R.mipmap.wt_dust_bg)
                                            )
                                            31 -> iv_city_weather_bg.setImageDrawable(
                                                resources.getDrawable(R.mipmap.wt_haze_bg)
                                            )
                                            33 -> iv_city_weather_bg.setImageDrawable(
                                                resources.getDrawable(R.mipmap.wt_foggy_bg)
                                            )
                                            34 -> iv_city_weather_bg.setImageDrawable(
                                                resources.getDrawable(R.mipmap.wt_sandstorm_bg)
                                            )
                                        }
                                    }

                                    // Builds the grid from the moji liveIndex map entries, keeping
                                    // only the listed codes.
                                    if (mojiData?.liveIndex != null && mojiData?.liveIndex!!.isNotEmpty()) {
                                        for ((_, value) in mojiData?.liveIndex!!) {
                                            if (value.isNotEmpty()) {
                                                liveIndexData = mutableListOf()
                                                value.forEach {
                                                    // Each kept code maps to its own icon. Codes not
                                                    // listed add nothing.
                                                    when (it.code) {
                                                        5 -> addMojiData(it, R.mipmap.liveicon31)
                                                        12 -> addMojiData(it, R.mipmap.ic_sport_hf)
                                                        14 -> addMojiData(it, R.mipmap.liveicon27)
                                                        // Codes 18 and 32 use fixed labels instead of the
                                                        // name sent in the payload, each with its own icon.
                                                        18 -> liveIndexData?.add(
                                                            LiveIndexBean(
                                                                "空气污染指数",
                                                                it.status,
                                                                R.mipmap.liveicon10,
                                                                it.desc
                                                            )
                                                        )
                                                        20 -> addMojiData(it, R.mipmap.liveicon5)
                                                        21 -> addMojiData(it, R.mipmap.liveicon49)
                                                        26 -> addMojiData(it, R.mipmap.ic_traffic_hf)
                                                        32 -> liveIndexData?.add(
                                                            LiveIndexBean(
                                                                "过敏指数",
                                                                it.status,
                                                                R.mipmap.liveicon43,
                                                                it.desc
                                                            )
                                                        )
                                                    }
                                                }
                                                getLiveIndex()
                                            }
                                        }
                                    }
                                }
                            }

                            // Reached only when neither provider branch took an early return.
                            isrefresh = true
                        }
                    } catch (e: Exception) {
                        // Shows the service error text but keeps whatever background and icon
                        // ll_net_error and iv_error last had.
                        loadingDialog?.dismiss()
                        refreshLayout.visibility = View.GONE
                        ll_net_error.visibility = View.VISIBLE
                        tv_net_error.text = "服务异常，请稍后重试"
                        tv_try_again.visibility = View.VISIBLE
                    }
                }
            )
        }
    }

}

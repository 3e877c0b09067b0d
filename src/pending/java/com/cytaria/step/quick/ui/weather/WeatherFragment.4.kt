package com.cytaria.step.quick.ui.weather

import android.view.View
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.ScrollView
import com.cytaria.step.quick.ui.base.BaseVMFragment
import com.cytaria.step.quick.ui.weather.adapter.WKWeather15DayAdapter
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean
import com.cytaria.step.quick.ui.weather.bean.MessageEvent
import com.cytaria.step.quick.ui.weather.bean.Weather15DayBean
import com.cytaria.step.quick.ui.weather.dialog.LoadingDialog
import com.cytaria.step.quick.ui.weather.util.WTScreenUtil
import com.cytaria.step.quick.vm.WeatherViewModel
import kotlinx.android.synthetic.main.fragment_weather.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WeatherFragment : BaseVMFragment<WeatherViewModel>() {

    private var loadingDialog: LoadingDialog? = null

    private var addressManagerBean: AdressManagerBean? = null

    var isInitView = false

    private var isVisibleToUser = false

    var isrefresh = false

    private var weather15Day: MutableList<Weather15DayBean>? = null

    private var weather15DayList: MutableList<Weather15DayBean>? = null

    var weather15dayAdapter: WKWeather15DayAdapter? = null


    /**
     * MAIN mode delivers events on the UI thread, so views can be touched here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) {
        when (messageEvent.login) {
            "up" -> {
                // Valid only inside WeatherHomeFragment; any other parent makes this cast throw.
                // addressManagerBean must be set before an "up" event arrives.
                val fragment = parentFragment as WeatherHomeFragment
                //选中的城市与当前城市一致时滑动到顶部
                if (messageEvent.code == addressManagerBean!!.cityId) {
                    fragment.setTrans()
                    // Posted so the scroll runs on the view's message queue after this handler
                    // returns, not in the middle of the current event.
                    nestedScrollView.post { nestedScrollView.smoothScrollTo(0, 0) }
                }
            }

            "top" -> {

                // Acts only while the top bar shows; the 170 dp offset is converted to pixels for
                // the parent.
                if (rl_info_top_bar.visibility == View.VISIBLE) {
                    (parentFragment as WeatherHomeFragment).change(WTScreenUtil.dp2px(170f), 0)
                    nestedScrollView.fullScroll(ScrollView.FOCUS_UP)
                    (parentFragment as WeatherHomeFragment).hidden(false)
                }

            }
            "visibility_gone" -> {
                showOrHide()
            }
            "visibility_visible" -> {
                showOrHide()

            }
        }

    }



    override fun onPause() {
        super.onPause()
        // Dismissed on pause so the dialog does not stay up once the fragment leaves the screen.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }

    }

    /**
     * Mirror of setQS: list tab highlighted, chart hidden, expand row shown. Keep both in step.
     */
    fun setLB() {
        tv_trend.setBackgroundResource(2131034168)
        tv_trend.setTextColor(Color.parseColor("#999999"))
        tv_list.setBackgroundResource(2131165432)
        tv_list.setTextColor(Color.parseColor("#ffffff"))
        weather15DayView.visibility = View.GONE
        rv15Day.visibility = View.VISIBLE
        (ll_home_15day_more as LinearLayout).visibility=View.VISIBLE

    }

    /**
     * The adapter must exist before this runs.
     */
    fun setLess() {
        weather15dayAdapter!!.setNewInstance(weather15DayList)
        iv_15day_up.visibility = View.GONE
        iv_15day_down.visibility = View.VISIBLE
    }


    fun setMore() {
        weather15dayAdapter!!.setNewInstance(weather15Day)
        iv_15day_up.visibility = View.VISIBLE
        iv_15day_down.visibility = View.GONE
    }

    fun setQS() {
        tv_trend.setBackgroundResource(2131165432)
        tv_trend.setTextColor(Color.parseColor("#ffffff"))
        tv_list.setBackgroundResource(2131034168)
        tv_list.setTextColor(Color.parseColor("#999999"))
        weather15DayView.visibility = View.VISIBLE
        rv15Day.visibility = View.GONE
        (ll_home_15day_more as LinearLayout).visibility=View.GONE
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser

    }

}

/*
 * Shows one weather page per selected city in a swipeable pager, with a toolbar that shows the
 * current city's name and opens the city manager. The city list in citys is the single source for
 * the adapter, the header text and the indicator. It is loaded in initView and reloaded whenever a
 * location result or an EventBus city event arrives. Each reload is followed by
 * notifyDataSetChanged and a header refresh. EventBus registration and the location observer are
 * set up in initView and removed in onDestroy.
 */
package com.cytaria.step.quick.ui.weather

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.ui.base.BaseFragment
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean
import com.cytaria.step.quick.ui.weather.bean.MessageEvent
import com.cytaria.step.quick.ui.weather.util.WTCityUtils
import com.cytaria.step.quick.ui.weather.util.WTLocationUtils
import com.cytaria.step.quick.ui.weather.view.CustomViewPager
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import me.relex.circleindicator.CircleIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.Observable

class WeatherHomeFragment : BaseFragment() {

    override fun setLayoutResId(): Int = R.layout.weather_fragment_home

    private lateinit var viewpagerAdapter: MyViewPagerAdapter

    /**
     * Base toolbar color with its alpha byte cleared, so change() can OR in any alpha; for example
     * 0xFF3366CC becomes 0x003366CC.
     */
    var color: Int = ContextCompat.getColor(
        MApplication.application,
        R.color.weather_toolbar_base
    ) and 0x00ffffff

    /**
     * Index of the page last reported by onPageSelected; toCityManager uses it to pick the current
     * city.
     */
    private var mPosition = 0

    /**
     * Set true while hidden(true) has collapsed the toolbar and false after hidden(false).
     */
    var isTop = false

    /**
     * Selected cities in the order WTCityUtils.getSelectCitys() returns them, one pager page each;
     * it is null until initView runs.
     */
    private var citys: List<AdressManagerBean>? = null

    /**
     * 定位
     */
    private fun requestLocation() {

        // The observer runs when WTLocationUtils notifies. It reloads the pages only if the fix
        // has state 1 and WTCityUtils.updateLocation returns 1. Any other result leaves the pager
        // unchanged.
        WTLocationUtils.instance.setObserver(object : java.util.Observer {
            override fun update(o: Observable?, arg: Any?) {
                val cityBean = (o as WTLocationUtils).city
                val state = cityBean.state
                if (state != null && state == 1) {
                    val code = WTCityUtils.updateLocation(cityBean)
                    if (code == 1) {
                        // After the reload it jumps to page 0 and takes the header from the first
                        // city: district, else city, else province, else an empty string.
                        citys = ArrayList()
                        citys = WTCityUtils
                            .getSelectCitys()
                        viewpagerAdapter.notifyDataSetChanged()
                        requireView().findViewById<CustomViewPager>(R.id.viewpager)
                            .setOffscreenPageLimit(1)
                        requireView().findViewById<CustomViewPager>(R.id.viewpager)
                            .setCurrentItem(0)
                        requireView().findViewById<AppCompatTextView>(R.id.tvHeadAddress).text =
                            if (!TextUtils.isEmpty(citys!!.get(0).district)) {
                                citys!!.get(0).district
                            } else if (!TextUtils.isEmpty(citys!!.get(0).city)) {
                                citys!!.get(0).city
                            } else {
                                citys!!.get(0).province ?: ""
                            }
                        setIndicatorVisibility()
                    }
                }
            }
        })
        // Registering the observer before starting location means a result that arrives at once is
        // not missed.
        WTLocationUtils.instance.startLocation()
    }

    /**
     * Gives the toolbar the same transparent color resource that the city_select event applies.
     */
    fun setTrans() {
        requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
            resources.getColor(
                R.color.weather_toolbar_trans
            )
        )

    }

    /**
     * Fades the toolbar in as the content scrolls: scrollY is clamped to dis, then turned into the
     * alpha byte.
     */
    fun change(dis: Int, scrollY: Int) {
        val min = Math.min(dis, scrollY)
        var percent: Int
        percent = if (min > dis) {
            dis
        } else {
            min
        }
        // Maps the scrolled share onto an alpha of 0 to 255. For example, dis 200 and
        // scrollY 100 give 100 * 255 / 200 = 127. When scrollY is at least dis,
        // the result is 255. dis is the divisor and must be non-zero.
        val alpha = percent * 255 / dis
        // For example, an alpha of 127 with a base of 0x003366CC gives 0x7F3366CC.
        val color = color or (alpha shl 24)
        requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(color)
    }

    /**
     * Hiding the toolbar also passes false to the pager's setScroll, and showing it passes true,
     * so the two are always switched together.
     */
    fun hidden(hidden: Boolean) {
        if (hidden) {
            requireView().findViewById<ViewGroup>(R.id.toolbar).visibility = View.GONE
            isTop = true
            requireView().findViewById<CustomViewPager>(R.id.viewpager).setScroll(false)
        } else {
            requireView().findViewById<ViewGroup>(R.id.toolbar).visibility = View.VISIBLE
            requireView().findViewById<CustomViewPager>(R.id.viewpager).setScroll(true)
            isTop = false
        }
    }

    override fun initData() {
    }

    override fun initView() {
        // The guard is needed because EventBus throws if the same subscriber is registered twice,
        // for example when initView runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        citys = WTCityUtils
            .getSelectCitys()
        StatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById<Toolbar>(R.id.toolbar)
        )
        // The adapter has to be attached before the indicator's setViewPager, because the
        // indicator reads its page count from that adapter.
        viewpagerAdapter = MyViewPagerAdapter(childFragmentManager)

        requireView().findViewById<CustomViewPager>(R.id.viewpager).adapter = viewpagerAdapter
        requireView().findViewById<CircleIndicator>(R.id.indicator)
            .setViewPager(requireView().findViewById<CustomViewPager>(R.id.viewpager))
        requireView().findViewById<ViewGroup>(R.id.toolbar).visibility = View.VISIBLE
        setIndicatorVisibility()

        // With no saved cities, the error layout and the app name are shown and no location
        // request starts. Otherwise page 0's name fills the header and location is requested.
        if (citys!!.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.ll_net_error).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tvHeadAddress).text =
                getString(
                    R.string
                        .app_name
                )
        } else {
            requireView().findViewById<RelativeLayout>(R.id.ll_net_error).visibility = View.GONE
            requireView().findViewById<CustomViewPager>(R.id.viewpager).setOffscreenPageLimit(1)
            requireView().findViewById<AppCompatTextView>(R.id.tvHeadAddress).text =
                if (!TextUtils.isEmpty(citys!!.get(0).district)) {
                    citys!!.get(0).district
                } else if (!TextUtils.isEmpty(citys!!.get(0).city)) {
                    citys!!.get(0).city
                } else {
                    citys!!.get(0).province ?: ""
                }
            requestLocation()
        }
        // Lets the indicator redraw its dots whenever notifyDataSetChanged runs after a reload.
        viewpagerAdapter.registerDataSetObserver(
            requireView().findViewById<CircleIndicator>(R.id
                .indicator).dataSetObserver
        )

        requireView().findViewById<CustomViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager
            .OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                i: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Records the page, updates the header and posts the page's cityId with the event
            // "up". This class's onEvent has no branch for "up", so it ignores it.
            override fun onPageSelected(position: Int) {
                mPosition = position
                requireView().findViewById<AppCompatTextView>(R.id.tvHeadAddress).text =
                    if (!TextUtils.isEmpty(citys!!.get(position).district)) {
                        citys!!.get(position).district
                    } else if (!TextUtils.isEmpty(citys!!.get(position).city)) {
                        citys!!.get(position).city
                    } else {
                        citys!!.get(position).province ?: ""
                    }
                EventBus.getDefault()
                    .post(MessageEvent(citys!!.get(position).cityId, "up"))
            }
        })
        // Both the add icon and the address area lead to the same city manager screen.
        RxUtils.doubleClick(requireView().findViewById<AppCompatImageView>(R.id.ivHomeAddAddress),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    toCityManager()
                }
            })
        RxUtils.doubleClick(requireView().findViewById<LinearLayout>(R.id.llAddress),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    toCityManager()
                }
            })
    }

    /**
     * Before opening CityManagerActivity, it passes the current city to WTCityUtils.updateCityBean
     * with true. The size check skips that call when mPosition is past the end of the list.
     */
    private fun toCityManager() {
        if (citys != null && citys!!.size > mPosition) {
            WTCityUtils.updateCityBean(citys!!.get(mPosition), true)
        }
        startActivity(Intent(requireActivity(), CityManagerActivity::class.java))
    }

    /**
     * As an inner class it reads citys directly, so the page count and page contents follow every
     * reassignment of the list.
     */
    inner class MyViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment = WeatherFragment.getInstance(1,
            citys!!.get
            (position))

        override fun getCount(): Int = citys!!.size

        /**
         * Returning POSITION_NONE makes every notifyDataSetChanged drop and rebuild all page
         * fragments. Without it, pages kept after a reorder or removal would show the wrong city.
         */
        override fun getItemPosition(obj: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

    }

    /**
     * The dots show only for two or more cities; for example, one city hides them. A non-empty
     * list also hides the error layout, but this method never shows it again.
     */
    private fun setIndicatorVisibility() {
        if (citys!!.size > 0) {
            requireView().findViewById<RelativeLayout>(R.id.ll_net_error).visibility = View.GONE
        }
        if (citys!!.size == 0 || citys!!.size == 1) {
            requireView().findViewById<LinearLayout>(R.id.indicator).visibility = View.GONE
        } else {

            requireView().findViewById<LinearLayout>(R.id.indicator).visibility = View.VISIBLE
        }
    }

    /**
     * Delivery on the main thread lets the handler touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MessageEvent) {
        when (messageEvent.event) {
            "city_select" -> {
                // In a city_select event, code carries the cityId of the city to show.
                val cityId = messageEvent.code
                Log.i("HomeFragment", "===${cityId}")
                citys = ArrayList()
                citys = WTCityUtils
                    .getSelectCitys()
                viewpagerAdapter.notifyDataSetChanged()
                requireView().findViewById<CustomViewPager>(R.id.viewpager).setOffscreenPageLimit(1)
                // index stays 0 when no city matches, so the header falls back to the first city.
                // If two cities share the id, the later match decides which page is shown.
                var index = 0
                for (city in citys!!) {
                    if (city.cityId == cityId) {
                        index = citys!!.indexOf(city)
                        requireView().findViewById<CustomViewPager>(R.id.viewpager)
                            .setCurrentItem(index, false)
                        requireView().findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                            resources.getColor(R.color.weather_toolbar_trans)
                        )
                        val i = citys!!.indexOf(city)
                        Log.i("HomeFragment", "===to${i}")
                    }
                }
                requireView().findViewById<AppCompatTextView>(R.id.tvHeadAddress).text =
                    if (!TextUtils.isEmpty(citys!!.get(index).district)) {
                        citys!!.get(index).district
                    } else if (!TextUtils.isEmpty(citys!!.get(index).city)) {
                        citys!!.get(index).city
                    } else {
                        citys!!.get(index).province ?: ""
                    }
                setIndicatorVisibility()
            }
            "city_select_change" -> {
                // A city_select_change event rebuilds the pages from the stored list and returns
                // to page 0.
                Log.i("HomeFragment", "===city_select_change")
                citys = ArrayList()
                citys = WTCityUtils
                    .getSelectCitys()
                viewpagerAdapter.notifyDataSetChanged()
                requireView().findViewById<CustomViewPager>(R.id.viewpager).setOffscreenPageLimit(1)
                requireView().findViewById<CustomViewPager>(R.id.viewpager).setCurrentItem(0)
                // With every city removed the header shows the app name, as initView does.
                requireView().findViewById<AppCompatTextView>(R.id.tvHeadAddress).text =
                    if (citys!!.isEmpty()) {
                        getString(R.string.app_name)
                    } else if (!TextUtils.isEmpty(citys!!.get(0).district)) {
                        citys!!.get(0).district
                    } else if (!TextUtils.isEmpty(citys!!.get(0).city)) {
                        citys!!.get(0).city
                    } else {
                        citys!!.get(0).province ?: ""
                    }
                setIndicatorVisibility()
            }
        }
    }

    /**
     * Pairs with the register call in initView, and drops the location observer it added, which
     * would otherwise reach this destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        WTLocationUtils.instance.deleteObservers()
    }


}

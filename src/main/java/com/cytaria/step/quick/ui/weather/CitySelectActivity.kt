/*
 * Hosts two fragments in a ViewPager2 and keeps two TextView tabs in step with the pager: tapping
 * a tab sets the page, and each page change selects only the matching tab. show passes the mode as
 * an Int extra. initView reads the mode back with 0 as the default and hands it to both fragments
 * as fromType.
 */
package com.cytaria.step.quick.ui.weather

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.ui.weather.adapter.WKBaseFragmentAdapter

/**
 * Adding a city: two pages, the hot cities and the province → city → district picker.
 */
class CitySelectActivity : BaseActivity() {

    companion object {
        fun show(activity: Activity, mode: Int) {
            activity.startActivity(Intent(activity, CitySelectActivity::class.java).putExtra("mode", mode))
        }
    }

    override fun setLayoutId(): Int = R.layout.weather_activity_city_select

    override fun initView(savedInstanceState: Bundle?) {
        val mode = intent.getIntExtra("mode", 0)
        val pager = findViewById<ViewPager2>(R.id.vp_city_select)
        val adapter = WKBaseFragmentAdapter(this, supportFragmentManager,
            listOf(HotCityFragment().apply { fromType = mode }, CityLevelQueryFragment().apply { fromType = mode }),
            listOf("热门城市", "按地区"))
        pager.adapter = adapter
        val tabs = listOf(findViewById<TextView>(R.id.tv_city_select_hot), findViewById<TextView>(R.id.tv_city_select_level))
        tabs.forEachIndexed { i, tab ->
            tab.text = adapter.mTitles!![i]
            tab.setOnClickListener { pager.currentItem = i }
        }
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Only the tab whose index equals the selected page stays selected; all the others
                // are cleared.
                tabs.forEachIndexed { i, tab -> tab.isSelected = i == position }
            }
        })
        findViewById<TextView>(R.id.tv_city_select_back).setOnClickListener { finish() }
    }

    override fun initData() {
    }
}

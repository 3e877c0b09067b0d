/*
 * A fragment that lets the user drill down through a three-column grid of provinces, then cities,
 * then districts, and save the chosen district as a weather city. The province and city fields
 * hold the current level: both null means the province list, a province alone means its cities,
 * and both set means districts. The item click handler and backupOneLevel move between levels by
 * setting those fields, reloading the adapter and refreshing the title row. Picking a district
 * stores it through WTCityUtils, announces it on EventBus, and returns to MainActivity.
 */
package com.cytaria.step.quick.ui.weather

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.MainActivity
import com.cytaria.step.quick.ui.base.BaseFragment
import com.cytaria.step.quick.ui.weather.adapter.CityLevelQueryAdapter
import com.cytaria.step.quick.ui.weather.bean.AdressBean
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean
import com.cytaria.step.quick.ui.weather.bean.MessageEvent
import com.cytaria.step.quick.ui.weather.util.WTCityUtils
import com.cytaria.step.quick.ui.weather.view.SpaceDecoration
import com.blankj.utilcode.util.ObjectUtils
import com.cytaria.step.quick.util.RxUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils

import org.greenrobot.eventbus.EventBus

class CityLevelQueryFragment : BaseFragment() {

    var isClick = false
    /**
     * Time in milliseconds of the last click that was accepted, used to drop taps that come too
     * quickly after it.
     */
    var clickTime: Long = 0
    private val adapter: CityLevelQueryAdapter by lazy {
        CityLevelQueryAdapter(R.layout.weather_item_city)
    }

    /**
     * Null until a province is chosen; together with city it decides which list the grid shows and
     * what a click does.
     */
    var province: AdressBean? = null
    var city: AdressBean? = null
    /**
     * Bound to the main looper, so the delayed EventBus post below runs on the UI thread.
     */
    val mHandler = Handler(Looper.getMainLooper())
    var fromType = 0
    
    override fun setLayoutResId(): Int {
        return R.layout.fragment_city_query_level
    }

    override fun initData() {
    }

    /*返回上一级*/
    private fun backupOneLevel() {
        Log.i("LocationUtils", "" + (province!!.name ?: ""));
        // With no province there is no higher level to return to, so the back tap does nothing.
        if (ObjectUtils.isEmpty(province)) {
            return;
        }
        // From districts, clear the city and reload the province's cities; from cities, clear the
        // province and reload all provinces.
        if (ObjectUtils.isNotEmpty(city)) {
            city = null
            getCityList(province!!);
        } else if (ObjectUtils.isNotEmpty(province)) {
            province = null;
            getProvince();
        }

    }

    /**
     * Setting province here is what makes the next click load districts instead of cities.
     */
    private fun getCityList(item: AdressBean) {
        val beans = WTCityUtils.getCitys(item.code!!)
        province = item
        adapter.setNewInstance(beans as MutableList<AdressBean>?)
        setTitleInfo()
    }

    private fun getDistrict(item: AdressBean) {
        val beans = WTCityUtils.getDistricts(item.code!!);
        city = item;
        adapter.setNewInstance(beans as MutableList<AdressBean>?);
        setTitleInfo();

    }

    private fun getProvince() {
        adapter.setNewInstance(WTCityUtils.province as MutableList<AdressBean>?)
        setTitleInfo()
    }

    private fun setTitleInfo() {
        // At the top level the title and back arrow are hidden, since there is nothing to show or
        // go back to.
        if (ObjectUtils.isEmpty(province)) {
            requireView().findViewById<TextView>(R.id.tvAddressInfo)!!.visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.tvGoBackUpOneLevel)!!.visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvAddressInfo)!!.visibility =
                View.VISIBLE
            requireView().findViewById<ImageView>(R.id.tvGoBackUpOneLevel)!!.visibility =
                View.VISIBLE
            // With province "A" and no city this gives "A、"; once city "B" is chosen it becomes
            // "A、B".
            var title = (province?.name ?: "") + "、" + (city?.name ?: "");
            requireView().findViewById<TextView>(R.id.tvAddressInfo)!!.text = title;
        }
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tvAddressInfo)!!.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.tvGoBackUpOneLevel)!!.visibility =
            View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager =
            GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!
            .addItemDecoration(SpaceDecoration(SizeUtils.dp2px(6F)))
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            if (isClick) {
                return@setOnItemClickListener
            }
            isClick = true
            //间隔时间点击不了
            if (System.currentTimeMillis() - clickTime < 1000) {
                isClick = false
                return@setOnItemClickListener
            }
            clickTime = System.currentTimeMillis()
            isClick = false
            
            val item = adapter.data[position] as AdressBean;
            // Picks the action from the current level: the province list loads cities, the city
            // list loads districts, and the district list saves the selection.
            if (ObjectUtils.isEmpty(province)) {
                getCityList(item);
            } else if (ObjectUtils.isEmpty(city)) {
                getDistrict(item);
            } else {
                val selectCitys = WTCityUtils.getSelectCitys()
                // Shows the limit toast when ten cities are already saved, before any insert is
                // tried.
                if (selectCitys.size == 10) {
                    ToastUtils.showLong("最多只能添加10个城市")
                    return@setOnItemClickListener
                }
                var exists = false
                // Compares by code, so the same district cannot be added twice even if its name
                // matches another entry.
                for(t in selectCitys){
                    if(TextUtils.equals(item.code,t.code)){
                        exists=true
                    }
                }
                if(exists){
                    ToastUtils.showLong("当前城市已存在")
                    return@setOnItemClickListener
                }
                // The saved entry uses the city's name and the district's code, with the province
                // and district names set after construction.
                val adressBean = AdressManagerBean(city!!.name!!, item.code!!);
                adressBean.province = province!!.name;
                adressBean.district = item.name!!;
                // A false result shows the same ten-city limit toast as above.
                val insertCity = WTCityUtils.insertCity(adressBean);
                if(insertCity){
                    // Posted 100 ms later so the event is sent after MainActivity has been started
                    // and this activity has finished.
                    mHandler.postDelayed({
                        EventBus.getDefault().post(MessageEvent(adressBean.cityId,"city_select"))
                    },100)
                    val toActivity =
                        Intent(activity, MainActivity::class.java)
                    // CLEAR_TOP brings back the existing MainActivity and removes the screens
                    // stacked above it.
                    toActivity.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(toActivity)
                    activity?.finish()
                }else{
                    ToastUtils.showLong("最多只能添加10个城市")
                }
            }
        }
        
        // The back arrow goes through RxUtils.doubleClick instead of a plain click listener.
        RxUtils.doubleClick(
            view = requireView().findViewById<ImageView>(R.id.tvGoBackUpOneLevel),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    backupOneLevel()
                }
            })
        // Fills the grid with provinces first, so every session starts at the top level.
        getProvince()
    }
}

/*
 * Shows the hot-city list in a three-column grid and lets the user add one of them to the saved
 * cities. initView fills the adapter from WTCityUtils.hotCites, then handles each tap: it drops
 * taps made within two seconds of the last accepted one, and it rejects the city if ten are
 * already saved or if its code matches a saved one. Otherwise it inserts the city through
 * WTCityUtils. After a successful insert it opens MainActivity, finishes the host activity and
 * posts a "city_select" event with the city id 100 ms later.
 */
package com.cytaria.step.quick.ui.weather

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.MainActivity
import com.cytaria.step.quick.ui.base.BaseFragment
import com.cytaria.step.quick.ui.weather.bean.AdressManagerBean
import com.cytaria.step.quick.ui.weather.bean.MessageEvent
import com.cytaria.step.quick.ui.weather.util.WTCityUtils
import com.cytaria.step.quick.ui.weather.view.SpaceDecoration
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils

import org.greenrobot.eventbus.EventBus

class HotCityFragment() : BaseFragment() {


    private val adapter: HotCityAdapter by lazy { HotCityAdapter(R.layout.weather_item_city) }
    var isClick = false
    var clickTime = 0L
    var fromType = 0
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * The view is looked up again on each access, and view!! throws if this is read before the
     * view exists or after it is gone.
     */
    private val recyclerView: RecyclerView
        get() = view!!.findViewById(R.id.recyclerView)

    override fun setLayoutResId(): Int = R.layout.weather_fragment_hot_city

    override fun initView() {
        recyclerView.layoutManager = GridLayoutManager(context, 3)
        recyclerView.addItemDecoration(SpaceDecoration(SizeUtils.dp2px(8f)))
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            if (isClick) {
                return@setOnItemClickListener
            }
            isClick = true
            // clickTime starts at 0 and only moves on accepted taps, so the first tap passes; with
            // an accepted tap at t=0, a tap at 1500 ms is dropped and one at 2100 ms goes through.
            if (System.currentTimeMillis() - clickTime < 2000) {
                isClick = false
                return@setOnItemClickListener
            }
            clickTime = System.currentTimeMillis()
            isClick = false
            val bean = adapter.data[position] as AdressManagerBean
            //判断城市如果超过10个 提示
            val selectCity = WTCityUtils.getSelectCitys()
            // The limit is checked by exact count, and a failed insert below shows the same
            // message.
            if (selectCity.size == 10) {
                ToastUtils.showLong("最多只能添加10个城市")
                return@setOnItemClickListener
            }
            //判断城市是否已存在
            var isSame = false
            for (cityManagerBean in selectCity) {
                if (TextUtils.equals(bean.code, cityManagerBean.code)) {
                    isSame = true
                }
            }
            if (isSame) {
                ToastUtils.showLong("当前城市已存在")
                return@setOnItemClickListener
            }
            if (WTCityUtils.insertCity(bean)) {
                // Runs on the main looper, and onDestroy removes it if it is still pending.
                mHandler.postDelayed({
                    EventBus.getDefault().post(MessageEvent(bean.cityId, "city_select"))
                }, 100)
                val intent = Intent(activity, MainActivity::class.java)
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // are cleared.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                activity?.finish()
            } else {
                ToastUtils.showLong("最多只能添加10个城市")
            }

        }
        val hotCites = WTCityUtils.hotCites
        if (hotCites != null && hotCites.size > 0) {
            adapter.setNewInstance(hotCites)
        }
    }

    override fun initData() {
    }


    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    class HotCityAdapter(layoutResId: Int) :
        BaseQuickAdapter<AdressManagerBean, BaseViewHolder>(layoutResId) {

        override fun convert(holder: BaseViewHolder, item: AdressManagerBean) {

            if (!StringUtils.isEmpty(item.city)) {
                // Names longer than five characters show only their first two, so a six-character
                // name shows two characters.
                if (item.city!!.length > 5) {
                    holder.setText(R.id.tv_city_name, item.city!!.substring(0, 2))
                } else {
                    holder.setText(R.id.tv_city_name, item.city)
                }
            }
            val tvCityName = holder.getView<TextView>(R.id.tv_city_name)
            val option = WTCityUtils.findCityManagerById(item.code)
            // Highlights the cell when findCityManagerById returns a non-empty result for this
            // code.
            tvCityName.isSelected = !TextUtils.isEmpty(option)
        }
    }

}

/*
 * Shows the user's saved weather cities, read from WTCityUtils, and lets them set the default
 * city, delete a city, drag rows into a new order in edit mode, or open a city's weather. Each
 * change is written through WTCityUtils first, and the list is then rebuilt by setData or moved in
 * place. Leaving the screen sends a MessageEvent over EventBus 100 ms after finish(), and
 * onDestroy keeps that pending post alive while the activity is finishing. The flags change,
 * isClick and isDefoultChange are set by the click handlers and read later, so they decide which
 * event the back press sends.
 */
package com.cytaria.step.quick.ui.weather

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.step.quick.ui.weather.bean.MessageEvent
import com.cytaria.step.quick.ui.weather.util.WTCityUtils
import com.cytaria.step.quick.util.RxUtils
import com.blankj.utilcode.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.Collections

//城市管理界面
class CityManagerActivity : com.cytaria.step.quick.ui.base.BaseVMActivity<com.cytaria.step.quick.vm.WeatherViewModel>() {
    private val adapter by lazy { com.cytaria.step.quick.ui.weather.adapter.CityManagerAdapter() }
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Becomes true only when edit mode is entered, and nothing sets it back; onBackPressed reads
     * it with !! to decide whether to notify the weather home.
     */
    private var change: Boolean? = false
    /**
     * Stops a second city tap from queueing another city_select event before the first finish()
     * takes effect.
     */
    var isClick = false
    /**
     * Set once the default city has been changed, so that the back press sends that city's id
     * instead of the generic change event.
     */
    var isDefoultChange = false

    override fun initVM(): com.cytaria.step.quick.vm.WeatherViewModel =
        getViewModel(com.cytaria.step.quick.vm.WeatherViewModel::class)

    override fun startObserve() {
    }

    override fun setLayoutId(): Int {
        return com.cytaria.step.quick.R.layout.weather_activity_citymanaget
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun initView(savedInstanceState: Bundle?) {
        com.cytaria.step.quick.util.StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(com.cytaria.step.quick.R.id.ll_top))
        findViewById<ImageView>(com.cytaria.step.quick.R.id.btn_add).visibility = View.VISIBLE
        findViewById<ImageView>(com.cytaria.step.quick.R.id.tv_edit).visibility = View.VISIBLE
        findViewById<ImageView>(com.cytaria.step.quick.R.id.btn_finish).visibility = View.GONE

        findViewById<com.yanzhenjie.recyclerview.SwipeRecyclerView>(com.cytaria.step.quick.R.id.recycler_city).layoutManager =
            LinearLayoutManager(this)
        findViewById<com.yanzhenjie.recyclerview.SwipeRecyclerView>(com.cytaria.step.quick.R.id.recycler_city).adapter =
            adapter

        // Add and remove animations last 1000 ms, so rows appear and vanish slowly when setData
        // replaces the list.
        val itemAnimator = DefaultItemAnimator()
        itemAnimator.addDuration = 1000
        itemAnimator.removeDuration = 1000
        findViewById<com.yanzhenjie.recyclerview.SwipeRecyclerView>(com.cytaria.step.quick.R.id.recycler_city).itemAnimator =
            itemAnimator

        adapter.setEmptyView(com.cytaria.step.quick.R.layout.weather_city_empty2)

        adapter.setOnItemChildClickListener { adapter, view, position ->
            val cityBean = adapter.data[position] as com.cytaria.step.quick.ui.weather.bean.AdressManagerBean
            when(view.id) {
                com.cytaria.step.quick.R.id.tv_item_city_manage_default ->{
                    // The list is rebuilt only when the update reports success, so a failed update
                    // leaves the rows unchanged.
                    if(WTCityUtils.updateCity(cityBean)){//修改默认城市
                        isDefoultChange=true;
                        setData()
                    }
                }
                com.cytaria.step.quick.R.id.ib_item_city_manage_delete ->{
                    if (cityBean.isLocation) {//如果是定位城市不能删除
                        ToastUtils.showLong("不能删除定位城市")
                        return@setOnItemChildClickListener
                    }
                    if (cityBean.isDefault) {//如果是默认城市不能删除
                        ToastUtils.showLong("不能删除默认城市")
                        return@setOnItemChildClickListener
                    }
                    // This checks the stored list and not the adapter, and it refuses to remove
                    // the last remaining city.
                    if (WTCityUtils.getSelectCitys().size == 1) {
                        ToastUtils.showLong("城市不能为空")
                        return@setOnItemChildClickListener
                    }
                    // As with the default change, the rows are reloaded only when the delete
                    // succeeds.
                    if (WTCityUtils.deleteCity(cityBean)) {
                        setData()
                    }

                }
                com.cytaria.step.quick.R.id.ll_item_city_weather->{
                    // In edit mode a tap on a row does nothing, so a tap there cannot close the
                    // screen.
                    if (this@CityManagerActivity.adapter.isEdit) return@setOnItemChildClickListener
                    if(isClick)return@setOnItemChildClickListener
                    isClick=true
                    // finish() runs at once and the event follows 100 ms later; because the
                    // activity is finishing, onDestroy does not cancel this post.
                    mHandler.postDelayed(Runnable {
                        EventBus.getDefault().post(MessageEvent(cityBean.cityId, "city_select"))
                    }, 100)
                    finish()
                }


            }
        }

        findViewById<com.yanzhenjie.recyclerview.SwipeRecyclerView>(com.cytaria.step.quick.R.id.recycler_city).setOnItemMoveListener(
            object : OnItemMoveListener {
                override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {
                }

                override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
                    val fromPosition = srcHolder.adapterPosition
                    val toPosition = targetHolder.adapterPosition
                    // Row 0 is pinned: it can't be dragged and nothing can be dropped on it.
                    // Dragging row 2 onto row 0 returns false and leaves the list unchanged.
                    if (fromPosition == 0 || toPosition == 0) {
                        return false
                    }
                    // The rows are swapped in the adapter's own list, the whole list is saved, and
                    // only then is the move animated. Moving row 1 to row 2 swaps those two
                    // entries and stores the new order.
                    Collections.swap(adapter.data, fromPosition, toPosition)
                    WTCityUtils.setCitys(adapter.data)
                    adapter.notifyItemMoved(fromPosition, toPosition)
                    return true
                }

            }
        )
        // Each button below is wired through RxUtils.doubleClick, and the handler goes in the
        // OnEvent callback.
        RxUtils.doubleClick(
            findViewById<ImageButton>(com.cytaria.step.quick.R.id.ibn_back),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    onBackPressed()
                }
            })
        RxUtils.doubleClick(
            findViewById<LinearLayout>(com.cytaria.step.quick.R.id.ll_search),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // Search opens CitySelectActivity with argument 1 and closes this screen, so
                    // the back-press notification is skipped on this path.
                    CitySelectActivity.show(this@CityManagerActivity,1)
                    finish()
                }
            })

        RxUtils.doubleClick(
            findViewById<ImageView>(com.cytaria.step.quick.R.id.btn_add),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // Logs an analytics event, then takes the same route as search.
                    MobclickAgent.onEvent(this@CityManagerActivity, "wxtq_tjcs")
                    CitySelectActivity.show(this@CityManagerActivity,1)
                    finish()
                }
            })

        RxUtils.doubleClick(
            findViewById<ImageView>(com.cytaria.step.quick.R.id.tv_edit),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@CityManagerActivity, "wxtq_bjcs")
                    // Entering edit mode swaps Add and Edit for Finish and turns on long-press
                    // drag, which is what enables onItemMove.
                    change = true
                    adapter.isEdit(true)
                    adapter.notifyDataSetChanged()
                    findViewById<ImageView>(com.cytaria.step.quick.R.id.btn_add).visibility =
                        View.GONE
                    findViewById<ImageView>(com.cytaria.step.quick.R.id.tv_edit).visibility =
                        View.GONE
                    findViewById<ImageView>(com.cytaria.step.quick.R.id.btn_finish).visibility =
                        View.VISIBLE
                    findViewById<com.yanzhenjie.recyclerview.SwipeRecyclerView>(com.cytaria.step.quick.R.id.recycler_city).setLongPressDragEnabled(
                        true
                    )
                }
            })

        RxUtils.doubleClick(
            findViewById<ImageView>(com.cytaria.step.quick.R.id.btn_finish),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // Finish leaves edit mode and turns off dragging, but change stays true, so
                    // the later back press still sends an event.
                    adapter.isEdit(false)
                    adapter.notifyDataSetChanged()
                    findViewById<ImageView>(com.cytaria.step.quick.R.id.btn_add).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(com.cytaria.step.quick.R.id.tv_edit).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(com.cytaria.step.quick.R.id.btn_finish).visibility =
                        View.GONE
                    findViewById<com.yanzhenjie.recyclerview.SwipeRecyclerView>(com.cytaria.step.quick.R.id.recycler_city).setLongPressDragEnabled(
                        false
                    )
                }
            })

        setData()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setData() {
        // Reads a fresh list from WTCityUtils and replaces the adapter's data with it, so the
        // screen matches what is stored.
        var citys = WTCityUtils.getSelectCitys()
        adapter.setNewInstance(citys)
    }

    override fun initData() {
    }

    override fun onBackPressed() {
        val citys = WTCityUtils.getSelectCitys()
        // The back press sends an event only if edit mode was entered or no cities remain; in any
        // other case it just closes.
        if (change!! || citys.isEmpty()) {
            val defaultCity = citys.find { it.isDefault }
            // If the default was changed and a default city with a nonzero id exists, that id goes
            // out as city_select. Otherwise -1 goes out as city_select_change, which is the case
            // when every city has been deleted or none is marked default.
            if(isDefoultChange&&defaultCity!=null&&defaultCity.cityId!=0){
                mHandler.postDelayed(Runnable {
                    EventBus.getDefault().post(MessageEvent(defaultCity.cityId, "city_select"))
                }, 100)
            }else{
                mHandler.postDelayed(Runnable {
                    EventBus.getDefault().post(MessageEvent(-1, "city_select_change"))
                }, 100)
            }
        }
        // The screen closes in every branch, and the queued post runs after that, as the onDestroy
        // comment describes.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The delayed posts follow finish() and carry this screen's city event to the weather home,
        // so a finishing screen keeps them; any other destroy drops what is still pending.
        if (!isFinishing) mHandler.removeCallbacksAndMessages(null)
    }
}

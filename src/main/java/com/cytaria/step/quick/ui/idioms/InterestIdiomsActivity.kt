/*
 * Shows a scrolling list of IdiomsBean rows in a RecyclerView, restores it from MMKV on start and
 * tops it up one barrage at a time from the network. A 30-second CountDownTimer drives the
 * fetches: each batch that arrives calls next(), which recounts the unanswered rows with
 * barrageValueType 5 and restarts the timer only while that count is 4 or less. Clicking a row
 * either opens IdiomsDetailActivity for a result or shows InterestIdiomsDialog, depending on its
 * itemType. The adapter data is written to JSON on pause and read back through load(), so the
 * adapter created in initView must exist before any other member uses it.
 */
package com.cytaria.step.quick.ui.idioms

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.cytaria.step.quick.R
import com.cytaria.step.quick.adapter.IdiomsAdapter
import com.cytaria.step.quick.bean.IdiomsBean
import com.cytaria.step.quick.dialog.InterestIdiomsDialog
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.ui.base.BaseVMActivity
import com.cytaria.step.quick.util.MmkvUtil
import com.blankj.utilcode.util.ObjectUtils
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.util.isInternetAvailable
import com.cytaria.step.quick.vm.IdiomsViewModel

import kotlinx.android.synthetic.main.activity_interest_ldioms.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivityForResult
import org.koin.androidx.viewmodel.ext.android.getViewModel

class InterestIdiomsActivity : BaseVMActivity<IdiomsViewModel>() {

    /**
     * Created in initView; every other member dereferences it with !!, so it must be set before
     * initData, the observer, save or the result callbacks run.
     */
    var idiomsAdapter: IdiomsAdapter? = null
    /**
     * Staging buffer for fetched rows; getData clears it before each request, so addData receives
     * only the new batch.
     */
    var list = mutableListOf<IdiomsBean>()
    var idiomsBean: IdiomsBean? = null
    var interestIdiomsDialog: InterestIdiomsDialog? = null
    /**
     * Passed to IdiomsDetailActivity and matched again in onActivityResult.
     */
    val requestCode: Int = 1
    /**
     * Recorded on each click and read back when the detail result or the dialog dismissal arrives,
     * to update that same row.
     */
    var clickedPosition: Int = 0
    var map: MutableMap<String, Any>? = null
    /**
     * Result of getTotal; next and initView compare it against 4.
     */
    var sum = 0

    /**
     * Runs after each batch and after each detail result. With 3 unanswered type-5 rows the timer
     * restarts; with 5 it stays stopped until answers lower the count. Calling cancel before start
     * resets a timer that is already running.
     */
    private fun next() {
        getTotal()
        if (sum <= 4) {
            countDownTimer.cancel()
            countDownTimer.start()
        }
    }

    //倒计时弹弹幕
    val countDownTimer = object : CountDownTimer(30 * 1000, 1000) {
        // Ticks are ignored; only the expiry matters.
        override fun onTick(millisUntilFinished: Long) {
        }

        // The fetch reply reaches startObserve, which calls next, so the timer keeps cycling.
        override fun onFinish() {
            getData()
        }

    }


    /**
     * Asks the view model for one barrage with barrageType 5. The reply arrives through
     * barrageLiveData, not as a return value.
     */
    fun getData() {
        list.clear()
        map = mutableMapOf()
        map!!["barrageType"] = 5
        map!!["templateId"] = ""
        map!!["count"] = 1
        mViewModel.getBarrageList(map!!)
    }

    /**
     * Counts every adapter row that is not answered and has barrageValueType 5. For example, rows
     * [unanswered 5, answered 5, unanswered 2] give sum 1.
     */
    fun getTotal() {
        sum = 0
        for (idiomsBean in idiomsAdapter!!.data) {
            if (!idiomsBean.isAnswer && idiomsBean.barrageValueType == 5) {
                sum++
            }
        }
    }

    /**
     * Wraps each received barrage in IdiomsBean(1) when barrageType is 5 and IdiomsBean(2)
     * otherwise, then copies over its display fields.
     */
    override fun startObserve() {
        mViewModel.barrageLiveData.observe(this) { barrages ->
            for (barrage in barrages) {
                idiomsBean = if (barrage.barrageType == 5) {
                    IdiomsBean(1)
                } else {
                    IdiomsBean(2)
                }
                idiomsBean!!.pic = barrage.pic
                idiomsBean!!.barrageType = barrage.barrageType
                idiomsBean!!.nick = barrage.nick
                idiomsBean!!.barrageValueType = barrage.barrageValueType
                idiomsBean!!.barrageValue = barrage.barrageValue
                list.add(idiomsBean!!)
            }
            // Appends the batch and scrolls to the last index so the newest row is in view.
            idiomsAdapter!!.addData(list)
            rv_idioms.scrollToPosition(idiomsAdapter!!.data.size - 1)
            next()

        }
    }


    /**
     * One listener is shared by every dialog opened from a type-2 row. Flagging the row stops the
     * click handler from opening its dialog again.
     */
    @SuppressLint("NotifyDataSetChanged")
    val openedListener = object : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            // clickedPosition is the position stored at click time, so the dismissed dialog marks that row as
            // opened.
            idiomsAdapter!!.data[clickedPosition].isReaOpen = true
            idiomsAdapter!!.notifyDataSetChanged()
        }

    }

    /**
     * The back icon cancels the timer before finishing, so onFinish cannot start a fetch
     * afterwards.
     */
    @SuppressLint("SetTextI18n")
    override fun initData() {
        RxUtils.doubleClick(iv_idioms_back, object : RxUtils.OnEvent {
            override fun onEventClick() {
                countDownTimer.cancel()
                this@InterestIdiomsActivity.finish()
            }
        })
        // Branches on the clicked row's itemType.
        idiomsAdapter!!.setOnItemChildClickListener { _, _, position ->
            val bean = idiomsAdapter!!.data[position]
            clickedPosition = position
            when (bean.itemType) {
                1 ->
                    if (!bean.isAnswer && isInternetAvailable()) {
                        countDownTimer.cancel()
                        this@InterestIdiomsActivity.startActivityForResult<IdiomsDetailActivity>(
                            requestCode,
                            "value" to bean.barrageValue
                        )

                    }
                // Type-2 rows show the dialog only until openedListener sets isReaOpen.
                2 ->
                    if (!bean.isReaOpen) {
                        interestIdiomsDialog = InterestIdiomsDialog(
                            this@InterestIdiomsActivity,
                            2,
                            bean.pic,
                            bean.nick,
                            openedListener
                        )
                        interestIdiomsDialog!!.show()
                    }
            }
        }
    }


    override fun initVM(): IdiomsViewModel =
        getViewModel<IdiomsViewModel>()

    override fun setLayoutId(): Int = R.layout.activity_interest_ldioms

    /**
     * Nothing is loaded and the timer is not started while offline. Online, the saved rows are
     * restored, or the first fetch is requested when nothing was saved.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setMargin(this, fl_top)
        rv_idioms.layoutManager = LinearLayoutManager(this)
        idiomsAdapter = IdiomsAdapter()
        rv_idioms.adapter = idiomsAdapter
        if (isInternetAvailable()) {
            // load() is called twice: once to test for content and once to parse it.
            if (ObjectUtils.isNotEmpty(load())) {
                // The token supplies the generic list type that Gson cannot infer from a class
                // literal.
                val type = IdiomsListTypeToken().getType()
                val savedList: List<IdiomsBean> = Gson().fromJson(load(), type)
                idiomsAdapter!!.addData(savedList)
                getTotal()
                // A restored list with 4 or fewer unanswered type-5 rows fetches one more at once.
                // This calls Retrofit directly in a Main coroutine instead of going through the
                // view model; with more rows it only scrolls.
                if (sum <= 4) {
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            map = mutableMapOf()
                            map!!["barrageType"] = 5
                            map!!["templateId"] = ""
                            map!!["count"] = 1
                            val result = RetrofitClient(1).getService().getBarrage(map!!)
                            // Only code 200 with non-empty data appends rows; any other reply or a
                            // thrown exception falls through to the timer restart.
                            if (result.code == 200 && ObjectUtils.isNotEmpty(result.data)) {
                                val barrages = result.data!!.dataList!!
                                for (barrage in barrages) {
                                    idiomsBean = if (barrage.barrageType == 5) {
                                        IdiomsBean(1)
                                    } else {
                                        IdiomsBean(2)
                                    }
                                    idiomsBean!!.pic = barrage.pic
                                    idiomsBean!!.barrageType = barrage.barrageType
                                    idiomsBean!!.nick = barrage.nick
                                    idiomsBean!!.barrageValueType = barrage.barrageValueType
                                    idiomsBean!!.barrageValue = barrage.barrageValue
                                    list.add(idiomsBean!!)
                                }
                                idiomsAdapter!!.addData(list)
                                rv_idioms.scrollToPosition(idiomsAdapter!!.data.size - 1)
                            }

                        } catch (e: Exception) {

                        }
                        // Started whatever the reply, so a failed fetch does not stop polling.
                        countDownTimer.cancel()
                        countDownTimer.start()
                    }
                } else {
                    rv_idioms.scrollToPosition(idiomsAdapter!!.data.size - 1)
                }

            } else {
                //应该访问网络获取数据
                getData()

            }
        }
    }

    /**
     * Reads the JSON saved under "idioms", the same key that save writes.
     */
    fun load(): String = MmkvUtil.getString("idioms")


    /**
     * Acts only on this screen's request code with resultCode 400 and non-null extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            if (resultCode == 400 && data != null) {
                val statu = data.getBooleanExtra("statu", false)
                val isClickAnswer = data.getBooleanExtra("isClickAnswer", false)

                // Marking the row answered lowers the count that next compares against 4, which
                // can let the timer resume.
                if (isClickAnswer) {
                    idiomsAdapter!!.data[clickedPosition].isAnswer = true
                    idiomsAdapter!!.notifyDataSetChanged()
                }
                next()

            }
        }

    }

    /**
     * Back cancels the timer and finishes without calling super for that key.
     */
    @SuppressLint("MissingSuperCall")
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            countDownTimer.cancel()
            this@InterestIdiomsActivity.finish()
            return false
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Saves only while online, so pausing offline keeps the previous snapshot.
     */
    override fun onPause() {
        super.onPause()
        if (isInternetAvailable()) {
            save()
        }

    }

    /**
     * Cancelling stops onFinish from calling getData after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
    }

    /**
     * Serializes the whole adapter data list, not the fetch buffer, so restored rows and new rows
     * are saved together.
     */
    fun save() {
        val gson = Gson()
        val list = idiomsAdapter!!.data
        val listStr = gson.toJson(list)
        MmkvUtil.set("idioms", listStr)
    }


}

/*
 * Shows a chat-like feed of barrage items in a RecyclerView, fetching batches by template from
 * FamilyViewModel and saving the full list as JSON to the app file data.txt so it can be restored
 * on the next visit. On launch, initView restores the saved list or asks for template 1; each
 * response is converted in startObserve, appended, saved and recounted. Dismissing an
 * InterestIdiomsDialog marks the tapped item as opened and requests the next template, up to 5.
 * From template 5 on, a 30-second CountDownTimer requests template 6 while fewer than 10 type-4
 * items are unopened.
 */
package com.cytaria.step.quick.ui.home

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytaria.step.quick.R
import com.cytaria.step.quick.adapter.LoveFamilyAdapter
import com.cytaria.step.quick.bean.BarrageBean
import com.cytaria.step.quick.bean.NewBarrageBean
import com.cytaria.step.quick.dialog.InterestIdiomsDialog
import com.cytaria.step.quick.ui.base.BaseVMActivity
import com.blankj.utilcode.util.ObjectUtils
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.cytaria.step.quick.vm.FamilyViewModel
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LoveFamilyActivity : BaseVMActivity<FamilyViewModel>() {

    var loveFamilyAdapter: LoveFamilyAdapter? = null
    /**
     * Position of the last tapped item, read by OpenedListener.onDismiss to mark that item as
     * opened.
     */
    var number = 0
    var openedListener: OpenedListener? = null

    var tempId = 0
    /**
     * Highest template requested so far; it starts at 1, is restored from the saved list, and
     * onDismiss raises it by one per dismissal up to 5.
     */
    var currentType: Int = 1
    /**
     * Count of unopened items with barrageValueType 4, recomputed by getTotal; the timer is
     * started only while this is below 10.
     */
    var noOpenTotal: Int = 0
    var map: MutableMap<String, Any>? = null


    /**
     * Set by onTick and cleared by onFinish, so a running countdown is not restarted by a later
     * response or dismissal.
     */
    var isStart = false


    override fun setLayoutId(): Int {
        return R.layout.activity_love_family
    }

    override fun initData() {
        RxUtils.doubleClick(findViewById(R.id.iv_lovefamily_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }

        })

        // Relies on initView having already created loveFamilyAdapter; otherwise the !! throws.
        loveFamilyAdapter!!.setOnItemChildClickListener { adapter, view, position ->

            val loveFamilyBean = adapter.data[position] as NewBarrageBean
            // Remember the tapped position; OpenedListener.onDismiss marks the item at this index as opened.
            number = position
            tempId = loveFamilyBean.template

            // Only unopened items with barrageValueType 4 open the dialog, and openedListener is passed so its
            // dismissal advances the flow.
            if (view.id == R.id.item_interact_img && loveFamilyBean.barrageValueType == 4 && !loveFamilyBean.isOpen) {

                InterestIdiomsDialog(
                    this,
                    1,
                    loveFamilyBean.pic,
                    loveFamilyBean.nick,
                    openedListener
                ).show()
            }
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setMargin(this, findViewById(R.id.fl_lovefamily_top))

        openedListener = OpenedListener()

        findViewById<RecyclerView>(R.id.red_lovefamily_rv).layoutManager =
            LinearLayoutManager(this)
        loveFamilyAdapter =
            LoveFamilyAdapter()
        findViewById<RecyclerView>(R.id.red_lovefamily_rv).adapter = loveFamilyAdapter

        // Gson returns null for an empty string, so a missing file or an empty saved array both
        // fall through to the first fetch.
        if (ObjectUtils.isNotEmpty(Gson().fromJson(load(), List::class.java))) {
            val type = object : TypeToken<MutableList<NewBarrageBean>>() {

            }.type
            val savedList: MutableList<NewBarrageBean> =
                Gson().fromJson(load(), type)

            // Progress resumes from the last saved item, e.g. a saved list ending with template 3
            // gives currentType 3, so the next qualifying dismissal requests template 4.
            currentType = savedList[savedList.size - 1].template

            loveFamilyAdapter!!.addData(savedList)

            findViewById<RecyclerView>(R.id.red_lovefamily_rv).scrollToPosition(
                savedList.size - 1
            )

            // Restored state can restart the timer directly, since no response arrives to run the
            // check in startObserve.
            getTotal()
            if (currentType >= 5) {
                if (noOpenTotal < 10) {
                    if (!isStart) {
                        countDownTimer.start()
                    }
                }
            }


        } else {
            map = mutableMapOf()
            map!!["barrageType"] = 4
            map!!["templateId"] = 1
            // With nothing saved, or an empty list saved, loading starts from template 1.
            mViewModel.getBarrageList(map!!)
        }
    }

    //读取数据
    fun load(): String {
        var content = ""
        try {
            val input: FileInputStream = openFileInput("data.txt")
            val arrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var length: Int
            // Copies the file in 1024-byte chunks until read returns -1, so any file size is read
            // whole.
            while (input.read(buffer).also { length = it } != -1) {
                arrayOutputStream.write(buffer, 0, length)
            }
            arrayOutputStream.close()
            input.close()
            content = arrayOutputStream.toString()
        } catch (e: IOException) {
            // nothing saved yet, an empty string is returned
        }
        return content
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from requesting data after the activity is gone.
        countDownTimer.cancel()
    }

    //保存数据到本地
    fun save() {
        val gson = Gson()
        // Serialises the entire adapter list, overwriting data.txt each time, so the file holds
        // exactly the current feed including isOpen flags.
        val msgs: String = gson.toJson(loveFamilyAdapter!!.data)
        val output: FileOutputStream
        try {
            output = openFileOutput("data.txt", MODE_PRIVATE)
            output.write(msgs.toByteArray(Charsets.UTF_8))
            output.close()
        } catch (e: IOException) {
            // a failed write is ignored
        }
    }

    fun getTotal() {
        noOpenTotal = 0
        for (item in loveFamilyAdapter!!.data) {
            if (!item.isOpen) {
                if (item.barrageValueType == 4) {
                    noOpenTotal++
                }
            }
        }
    }

    var newBarrageBean: NewBarrageBean? = null
    var newList: MutableList<NewBarrageBean>? = null
    override fun startObserve() {
        // Shared batch buffer: onFinish and onDismiss clear it before each new request, so a
        // response appends only its own items to the adapter.
        newList = mutableListOf()

        mViewModel.barrageLiveData.observe(this, object : Observer<List<BarrageBean>> {
            override fun onChanged(value: List<BarrageBean>) {

                for (barrageBean in value) {
                    // User entries get constructor argument 2 and all others 1; every converted
                    // item starts unopened.
                    newBarrageBean = if (barrageBean.isUser) {
                        //自己的
                        NewBarrageBean(2)
                    } else {
                        //机器人
                        NewBarrageBean(1)
                    }

                    newBarrageBean?.apply {
                        barrageValueType = barrageBean.barrageValueType
                        barrageValue = barrageBean.barrageValue
                        nick = barrageBean.nick
                        pic = barrageBean.pic
                        expressionUrl = barrageBean.expressionUrl
                        template = barrageBean.template
                        isOpen = false

                        newList!!.add(this)
                    }
                }
                loveFamilyAdapter!!.addData(newList!!);

                // The size check keeps scrollToPosition from getting -1 when the list is empty.
                if (loveFamilyAdapter!!.data.size > 0) {
                    findViewById<RecyclerView>(R.id.red_lovefamily_rv).scrollToPosition(
                        loveFamilyAdapter!!.data.size - 1
                    )
                }

                // Saving before recounting means the file always holds the batch that was just
                // added, whether or not the timer then starts.
                save()
                getTotal()

                if (currentType >= 5) {
                    if (noOpenTotal < 10) {
                        if (!isStart) {
                            countDownTimer.start()
                        }
                    }
                }
            }
        })
    }

    override fun initVM(): FamilyViewModel =
        getViewModel(FamilyViewModel::class)

    /**
     * Runs 30 seconds with 1-second ticks; when it finishes it clears the buffer and requests
     * template 6 no matter what currentType is. The response then restarts the timer if fewer than
     * 10 type-4 items are still unopened, so requests keep repeating.
     */
    val countDownTimer = object : CountDownTimer(30000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            isStart = true
        }

        override fun onFinish() {
            newList!!.clear()
            isStart = false

            this@LoveFamilyActivity.map = mutableMapOf()
            this@LoveFamilyActivity.map!!["barrageType"] = 4
            this@LoveFamilyActivity.map!!["templateId"] = 6
            mViewModel.getBarrageList(this@LoveFamilyActivity.map!!)
        }
    }

    inner class OpenedListener : DialogInterface.OnDismissListener {
        @SuppressLint("NotifyDataSetChanged")
        override fun onDismiss(dialog: DialogInterface?) {
            // Marks the item tapped in initData and redraws the list, then saves so the opened
            // state survives a restart.
            loveFamilyAdapter!!.data[number].isOpen = true
            loveFamilyAdapter!!.notifyDataSetChanged()

            save()

            //弹窗消失以后
            newList!!.clear()
            // Advances only when the tapped item's template is at least the current one, e.g.
            // currentType 2 with tempId 2 requests template 3, while tempId 1 falls to the else
            // branch and no fetch happens.
            if (currentType < 5 && currentType <= tempId) {
                currentType++
                this@LoveFamilyActivity.map = mutableMapOf()
                this@LoveFamilyActivity.map!!["barrageType"] = 4
                this@LoveFamilyActivity.map!!["templateId"] = currentType
                mViewModel.getBarrageList(this@LoveFamilyActivity.map!!)
            } else {
                //数据都加载完成后
                getTotal()
                // After template 5 has been reached, a dismissal can start the timer, because
                // opening an item lowers noOpenTotal.
                if (currentType >= 5) {
                    if (noOpenTotal < 10) {
                        if (!isStart) {
                            countDownTimer.start()
                        }
                    }
                }
            }

        }
    }
}

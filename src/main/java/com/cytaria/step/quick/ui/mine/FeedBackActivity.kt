/*
 * Collects a feedback message, an 11-character contact number and a feedback category, then
 * submits them through FeedbackViewModel and closes the screen when a result comes back. initView
 * wires the back button, a length warning on the message field, the category radio group and the
 * submit button. The chosen category is held in feedbackType and is read only when submit is
 * pressed. The submit handler builds a FeedbackBean from the trimmed field text and passes it to
 * the view model, whose feedbackResult LiveData is observed in startObserve.
 */
package com.cytaria.step.quick.ui.mine

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.FeedbackBean
import com.cytaria.step.quick.ui.base.BaseVMActivity
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.cytaria.step.quick.vm.FeedbackViewModel

import org.jetbrains.anko.textColor

import androidx.lifecycle.Observer

import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * 反馈页面
 */
class FeedBackActivity : BaseVMActivity<FeedbackViewModel>() {

    /**
     * Category code sent with the feedback: 1, 2, 3 or 99, set by the radio group listener below;
     * it starts at 1, the same code the rb_jy branch assigns.
     */
    var feedbackType = 1
    override fun initView(savedInstanceState: Bundle?) {

        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {


            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // The length is read from the EditText itself rather than from s, and the check
                // runs on every change, so each edit that leaves 200 or more characters shows the
                // toast again.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtils.showShort("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

        })

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable) {

            }

        })

        // Each branch stores the category code and recolours all four buttons, giving the checked
        // one color_FF4F4F4F and the rest color_FFA6A6A6. For example, checking rb_gz sets
        // feedbackType to 3 and darkens only rb_gz. Any other checkedId leaves both the code and
        // the colours unchanged.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    val rbjy = findViewById<RadioButton>(R.id.rb_jy)
                    rbjy.textColor = resources.getColor(R.color.color_FF4F4F4F)
                    val rbts = findViewById<RadioButton>(R.id.rb_ts)
                    rbts.textColor = resources.getColor(R.color.color_FFA6A6A6)
                    val rbgz = findViewById<RadioButton>(R.id.rb_gz)
                    rbgz.textColor = resources.getColor(R.color.color_FFA6A6A6)
                    val rbqt = findViewById<RadioButton>(R.id.rb_qt)
                    rbqt.textColor = resources.getColor(R.color.color_FFA6A6A6)
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    val rbjy = findViewById<RadioButton>(R.id.rb_jy)
                    rbjy.textColor = resources.getColor(R.color.color_FFA6A6A6)
                    val rbts = findViewById<RadioButton>(R.id.rb_ts)
                    rbts.textColor = resources.getColor(R.color.color_FF4F4F4F)
                    val rbgz = findViewById<RadioButton>(R.id.rb_gz)
                    rbgz.textColor = resources.getColor(R.color.color_FFA6A6A6)
                    val rbqt = findViewById<RadioButton>(R.id.rb_qt)
                    rbqt.textColor = resources.getColor(R.color.color_FFA6A6A6)
                }
                R.id.rb_gz -> {
                    feedbackType = 3
                    val rbjy = findViewById<RadioButton>(R.id.rb_jy)
                    rbjy.textColor = resources.getColor(R.color.color_FFA6A6A6)
                    val rbts = findViewById<RadioButton>(R.id.rb_ts)
                    rbts.textColor = resources.getColor(R.color.color_FFA6A6A6)
                    val rbgz = findViewById<RadioButton>(R.id.rb_gz)
                    rbgz.textColor = resources.getColor(R.color.color_FF4F4F4F)
                    val rbqt = findViewById<RadioButton>(R.id.rb_qt)
                    rbqt.textColor = resources.getColor(R.color.color_FFA6A6A6)
                }
                R.id.rb_qt -> {
                    feedbackType = 99
                    val rbjy = findViewById<RadioButton>(R.id.rb_jy)
                    rbjy.textColor = resources.getColor(R.color.color_FFA6A6A6)
                    val rbts = findViewById<RadioButton>(R.id.rb_ts)
                    rbts.textColor = resources.getColor(R.color.color_FFA6A6A6)
                    val rbgz = findViewById<RadioButton>(R.id.rb_gz)
                    rbgz.textColor = resources.getColor(R.color.color_FFA6A6A6)
                    val rbqt = findViewById<RadioButton>(R.id.rb_qt)
                    rbqt.textColor = resources.getColor(R.color.color_FF4F4F4F)
                }
            }

        }

        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The untrimmed phone text must be exactly 11 characters; a 10-digit number stops here
            // with a toast and nothing is submitted.
            if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
                ToastUtils.showShort("请输入正确的手机号码")
                return@setOnClickListener
            }
            // trim { it <= ' ' } strips leading and trailing characters with codes up to and
            // including the space character. The message therefore fails this check if it holds
            // only whitespace, and so does a phone field whose text is all such characters.
            if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) || StringUtils.isEmpty(
                    findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                ) || findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
                ToastUtils.showShort("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }
            // Message and contact are trimmed the same way as in the checks above. A phone entry
            // of eleven characters that include a leading space passes both checks and is sent as
            // ten characters.
            val feedbackBean = FeedbackBean()
            // The source tag and the device id are fixed per install, so they are the same for
            // every submission from this device.
            feedbackBean.appSource = "kjb"
            feedbackBean.appVersion = AppUtils.getAppVersionName()
            feedbackBean.deviceId = DeviceUtils.getUniqueDeviceId()
            feedbackBean.content = findViewById<EditText>(R.id.et_idea).text.toString()
                .trim { it <= ' ' }
            feedbackBean.contactInformation = findViewById<EditText>(R.id.et_phone)
                .text.toString().trim { it <= ' ' }
            feedbackBean.feedbackType = feedbackType
            // Nothing is shown or closed here; the outcome arrives through feedbackResult in
            // startObserve.
            mViewModel.submitFeedback(feedbackBean)
        }

    }

    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_feedback
    }

    /**
     * Koin's getViewModel resolves the FeedbackViewModel for this activity, and that instance is
     * then used as mViewModel.
     */
    override fun initVM(): FeedbackViewModel {
        return getViewModel<FeedbackViewModel>()
    }

    override fun startObserve() {
        // Every value emitted by feedbackResult is shown as a toast and then closes the screen, so
        // a single result ends the feedback flow whatever its text says.
        mViewModel.feedbackResult.observe(this, Observer {
            ToastUtils.showShort(it)
            finish()
        })
    }

}

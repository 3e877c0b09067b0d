/*
 * Runs the launch screen: it gets privacy consent, then starts a token request and a four-second
 * fake progress countdown that ends by opening MainActivity. The agreement URLs are fetched on an
 * IO coroutine in the background, on every launch, while the consent dialog is showing. The flow
 * from initView goes either straight to next(), or through AgreementDialog, then initUM(), then
 * next(). The token reaches the activity through tokenLiveData, which startObserve listens to, and
 * it is written to MMKV under "token".
 */
package com.cytaria.step.quick.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.base.lib.app.config.PrivacyAgreement
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.dialog.PermissionDialog
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.ui.MainActivity
import com.cytaria.step.quick.ui.base.BaseVMActivity
import com.cytaria.step.quick.util.ChannelUtil
import com.blankj.utilcode.util.DeviceUtils
import com.cytaria.step.quick.util.MmkvUtil
import com.blankj.utilcode.util.ThreadUtils
import com.cytaria.step.quick.vm.SplashViewModel
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SplashActivity : BaseVMActivity<SplashViewModel>() {

    /**
     * Each array is spread into RxPermissions.request, which asks for all of its permissions in
     * one system prompt.
     */
    val phonePermissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun setLayoutId(): Int {
        return R.layout.layout_activity_splash
    }

    override fun initData() {

    }

    /**
     * getAgreementList runs before the consent check, so the URLs are refreshed whether or not the
     * user has agreed yet. On agreement the flag is set before initUM, and refusing closes the
     * app's splash without moving on.
     */
    override fun initView(savedInstanceState: Bundle?) {
        getAgreementList()
        if (PrivacyAgreement.agreed) {
            next()
        } else {
            AgreementDialog.showAgreementDialog(this, object : AgreementDialog.AgreementCallBack {
                override fun onAgree() {
                    PrivacyAgreement.agreed = true
                    initUM()
                    next()
                }

                override fun onDisagree() {
                    finish()
                }
            })
        }
    }


    /**
     * This coroutine is not tied to the activity's lifecycle, and any exception is swallowed, so a
     * failed call leaves whatever URLs MMKV already holds.
     */
    private fun getAgreementList() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val service = RetrofitClient(1).getService()
                val result = service.getAgreementConfig()

                // Only protocol types 1, 2, 7 and 8 are stored, each under its own key. Null
                // entries and other types are skipped.
                if (result.code == 200 && result.data != null) {
                    for (agreementConfig in result.data) {
                        if (agreementConfig?.protocolType == 1) {
                            MmkvUtil.set("privacy_agreement", agreementConfig.protocolUrl)
                        }
                        if (agreementConfig?.protocolType == 2) {
                            MmkvUtil.set("user_agreement", agreementConfig.protocolUrl)
                        }
                        if (agreementConfig?.protocolType == 7) {
                            MmkvUtil.set("sdk_list_agreement", agreementConfig.protocolUrl)
                        }
                        if (agreementConfig?.protocolType == 8) {
                            MmkvUtil.set("detailed_list_agreement", agreementConfig.protocolUrl)
                        }
                    }
                }

            } catch (e: Exception) {
            }
        }
    }

    /**
     * The two permission steps share this field, and each step replaces it with its own dialog
     * before dismissing it in the result callback.
     */
    private var permissionDialog: PermissionDialog? = null

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // The threshold is 1000*60*60*24*2 = 172,800,000 ms, or two days. If the stored timestamp
        // is one day old, the else branch calls next() without asking again.
        val now = Date().time
        val last = MmkvUtil.getLong("permission")
        if (now - last > 1000 * 60 * 60 * 24.toLong() * 2) {
            MmkvUtil.set("permission", Date().time)
            // This MMKV flag limits the explanation dialog to one showing. The 500 ms post delays
            // it until after the permission prompt has been requested.
            if (!MmkvUtil.getBoolean("permissdialog_isShow")) {
                permissionDialog = PermissionDialog(this, "0")
                Handler(Looper.getMainLooper()).postDelayed({
                    permissionDialog?.show()
                }, 500)
                MmkvUtil.set("permissdialog_isShow", true)
            }
            // Whether or not the permission is granted, the phone step always chains into the
            // storage step.
            RxPermissions(this).request(*phonePermissions)
                .subscribe {
                    permissionDialog?.dismiss()
                    requestStoragePermission()
                }
        } else {
            next()
        }

    }

    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        // Works like the phone step, but uses its own "1" dialog type and its own shown flag.
        if (!MmkvUtil.getBoolean("permissdialog_isShow1")) {
            permissionDialog = PermissionDialog(this, "1")
            Handler(Looper.getMainLooper()).postDelayed({
                permissionDialog?.show()
            }, 500)
            MmkvUtil.set("permissdialog_isShow1", true)
        }

        RxPermissions(this).request(*storagePermissions)
            .subscribe { permission ->
                permissionDialog?.dismiss()
                // Both outcomes continue to next(), so a denied permission does not block startup.
                if (permission) {
                    next()
                } else {
                    next()
                }
            }
    }

    /**
     * Builds the token request parameters, using the device id as both WxUnionid and a lowercased
     * did.
     */
    private fun getToken() {
        val parmas = mutableMapOf<String, String>()
        parmas["appSource"] = "kjb"
        parmas["WxUnionid"] = DeviceUtils.getUniqueDeviceId()
        parmas["did"] = DeviceUtils.getUniqueDeviceId().lowercase(Locale.getDefault())

        // The WebView is built through the UI thread so that its default user-agent string can be
        // read into uua.
        ThreadUtils.runOnUiThread {
            val webView = WebView(MApplication.CONTEXT)
            parmas["uua"] =
                webView.settings.userAgentString
        }
        //附加手机传参
        parmas["ml"] = DeviceUtils.getModel()
        // The response does not come back here; it arrives through tokenLiveData, which
        // startObserve handles.
        mViewModel.getToken(parmas)
    }

    override fun initVM(): SplashViewModel {
        return getViewModel(SplashViewModel::class)
    }

    override fun startObserve() {
        // Every emission overwrites the stored token with the latest one.
        mViewModel.tokenLiveData.observe(this) {

            MmkvUtil.set("token", it.token)
        }
    }

    inner class ProgressCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * The last tick can stop short of 100, so onFinish sets the label and bar to 100
         * explicitly before it navigates.
         */
        override fun onFinish() {
            val toProgressTv = findViewById<TextView>(R.id.to_progress_tv)
            toProgressTv.text = "正在计算步数···100%"
            val toProgress = findViewById<ProgressBar>(R.id.to_progress_bar)
            toProgress.progress = 100
            toHome()
        }

        override fun onTick(millisUntilFinished: Long) {
            // This assumes a 4000 ms total, which matches next(). For example, with 3000 ms left
            // the value is (1000/4000)*100 = 25.
            val percent =
                ((4000 - millisUntilFinished) / 4000.toFloat() * 100).toInt()
            var text = String.format("正在计算步数···%s", percent)
            text = "$text%"
            val toProgressTv = findViewById<TextView>(R.id.to_progress_tv)
            toProgressTv.text = text

            val toProgress = findViewById<ProgressBar>(R.id.to_progress_bar)
            toProgress.progress = percent
        }

    }

    /**
     * Every call starts a new token request and a new timer, and each timer calls toHome when it
     * finishes.
     */
    fun next() {
        getToken()
        ProgressCountDownTimer(4000, 50).start()
    }

    /**
     * preInit runs before init, and both use the same key and channel. Pages are then tracked
     * automatically.
     */
    private fun initUM() {
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this))
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            ChannelUtil.getChannel(this),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        );
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setProcessEvent(true);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideNav()
    }

    /**
     * Immersive sticky mode hides both the status bar and the navigation bar; swiping reveals them
     * only for a moment.
     */
    fun hideNav() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LOW_PROFILE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed, so the user can't leave the splash screen before the countdown
        // navigates away.
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {

            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * finish() takes the splash screen off the back stack, so pressing back in MainActivity does
     * not return here.
     */
    fun toHome() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

}

/*
 * Shows a web page whose address and title arrive as intent extras, in a WebView with JavaScript
 * and DOM storage turned on. initData reads the extras, then initViewsAndEvents sets up the
 * WebView and loads the address unless it is empty. When a page from the same origin first
 * finishes loading, the stored token is written into its localStorage and the page is reloaded;
 * isLoad makes sure this happens only once.
 */
package com.cytaria.step.quick.ui.web

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_h5_other.*

/**
 * Web页面
 */
class OtherH5Activity : BaseActivity() {
    /**
     * 加载的网址
     */
    private var mUrl: String? = ""

    /**
     * 加载的标题
     */
    private var mInitTitle: String? = ""

    /**
     * 是否完成第一次加载
     */
    var isLoad = false

    // Extras must be read first because initViewsAndEvents loads mUrl; with no extras both fields
    // stay empty and nothing is loaded.
    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            getBundleExtras(bundle)
        }
        initViewsAndEvents()
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * 返回布局ID
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_h5_other
    }

    /**
     * 出来数据
     */
    fun getBundleExtras(extras: Bundle) {
        // A missing or null extra becomes the empty-string default.
        mUrl = extras.getString(WebHelper.ARG_URL, "")
        mInitTitle = extras.getString(WebHelper.ARG_TITLE, "")
    }

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        //获取webView的配置信息
        val webSetting = webView.settings
        //设置支持Js
        webSetting.javaScriptEnabled = true
        //webView保存数据
        webSetting.domStorageEnabled = true
        //设置webView点击链接在当前webView中打开
        webView.webViewClient = webClient
        webView.webChromeClient = chromeClient
        //设置支持通过JS打开的新窗口
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.setAppCacheEnabled(false)
        //设置缓存模式，告诉WebView优先使用缓存
        webSetting.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSetting.setSupportZoom(true)

        webSetting.useWideViewPort = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //设置显示缩放按钮
        webSetting.setDisplayZoomControls(true)
        //设置默认字体大小
        webSetting.defaultFontSize = 12

        // Remote debugging of the page only in a debuggable build, never in a release one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

        // Exposes this activity to page scripts under the name android; on API 17 and above only
        // methods annotated @JavascriptInterface are reachable.
        webView.addJavascriptInterface(this, "android")
    }
    val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The page's own title is ignored, and the header shows the title from the extras each
            // time a title arrives.
            findViewById<TextView>(R.id.tv_title).text = mInitTitle
        }
    }
    val webClient: WebViewClient = object : WebViewClient() {
        // Runs after every finished load, including the reload it triggers itself; pages from
        // another origin are skipped, so the token only reaches the origin of mUrl.
        override fun onPageFinished(view: WebView?, url: String?) {
            //完成调用
            //安卓版本判断
            if (!isSameOrigin(url)) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //首次加载完成时写入token并重新加载
                if (!isLoad) {
                    webView.evaluateJavascript("window.localStorage.setItem('token','${MmkvUtil.getString("token")}');", null)
                    // The reload restarts the page with the token already stored; isLoad is set so
                    // the reload's own onPageFinished does not inject and reload again.
                    webView.reload()
                    isLoad = true
                }
            } else if (!isLoad) {
                // Before KitKat there is no evaluateJavascript, so the same script runs through a
                // javascript: URL.
                webView.loadUrl("javascript:(function(){window.localStorage.setItem('token','${MmkvUtil.getString("token")}')})()")
                webView.reload()
                isLoad = true
            }
        }

        override fun onReceivedSslError(view: WebView?, sslErrorHandler: SslErrorHandler, error: SslError?) {
            // A certificate error of any kind cancels the load instead of proceeding.
            sslErrorHandler.cancel()
        }

        // Every navigation loads in this same WebView, and returning true stops the default
        // handling; if loading throws, the view goes back one page instead.
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            try {
                webView.loadUrl(url)
            } catch (e: Exception) {
                webView.goBack()
            }
            return true
        }
    }
    private fun isSameOrigin(url: String?): Boolean {
        if (url.isNullOrEmpty() || mUrl.isNullOrEmpty()) return false
        val page = Uri.parse(url)
        val base = Uri.parse(mUrl)
        val host = page.host ?: return false
        return page.scheme.equals(base.scheme, true) &&
                host.equals(base.host, true) &&
                page.port == base.port
    }

    fun initViewsAndEvents() {

        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        StatusBarUtil.darkMode(this, true)
        initWebView()
        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl!!)
        }
        initLisenter()
    }

    // Child views are removed before destroy, and any exception during teardown is swallowed.
    override fun onDestroy() {
        super.onDestroy()
        try {
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (e: Exception) {

        }
    }

    /**
     * 点击监听
     */
    fun initLisenter() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the activity directly, so the WebView's history is not walked back.
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        webView.run {
            // resumeTimers resumes JavaScript timers for every WebView in the process, and
            // onResume resumes this one.
            resumeTimers()
            onResume()
        }
    }

}

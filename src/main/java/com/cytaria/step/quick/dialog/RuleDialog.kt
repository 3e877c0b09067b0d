/*
 * Shows the rule page in a WebView inside a dialog. It configures the settings and client, then
 * loads RULE_URL. The first time a page on the rule site's scheme and host finishes loading, the
 * stored token is written into localStorage and the page is reloaded once. isLoad stops any
 * repeat. Links load in the same WebView, SSL errors cancel the load, and the button destroys the
 * WebView before dismissing.
 */
package com.cytaria.step.quick.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.MmkvUtil

private const val RULE_URL = "https://h5.step-app.example/protocol-config/kjb/e5144bc8ff974d35a51643d91f3b2e3d.html"

//规则弹窗
class RuleDialog(context: Context) : BaseDialog(context, R.layout.dialog_rule) {
    override fun init() {

        findViewById<TextView>(R.id.tv_rule_know).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // After destroy the WebView cannot be used again, so this must be the last use
                // before the dialog closes.
                findViewById<WebView>(R.id.webView).removeAllViews()
                findViewById<WebView>(R.id.webView).destroy()
                dismiss()
            }
        })

        // Settings and webClient must be set before loadUrl so that the first onPageFinished
        // reaches the token step.
        initWebView()
        findViewById<WebView>(R.id.webView).loadUrl(RULE_URL)

    }

    /**
     * Only scheme and host are compared, so any path on the rule host counts. A URL with no host
     * never matches.
     */
    private fun isRulePage(url: String?): Boolean {
        if (url == null) return false
        val target = Uri.parse(url)
        val rule = Uri.parse(RULE_URL)
        return target.scheme == rule.scheme && target.host != null && target.host == rule.host
    }


    /**
     * Set once the token has been injected. The reload fires onPageFinished again, and this flag
     * stops a second injection and an endless reload loop.
     */
    var isLoad = false

    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        /**
         * 初始化 WebView 配置
         */
        val webSettings: WebSettings = findViewById<WebView>(R.id.webView).getSettings()
        webSettings.setJavaScriptEnabled(true)

        webSettings.setDomStorageEnabled(true)
        findViewById<WebView>(R.id.webView).setWebViewClient(webClient)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setAppCacheEnabled(false)
        // A cached copy is used whenever one exists, even if stale. The network is used only on a
        // cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        webSettings.setSupportZoom(true)
        webSettings.setUseWideViewPort(true)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.setDisplayZoomControls(true)
        webSettings.defaultFontSize = 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection (the page holds the user's token) only in a debuggable build
            WebView.setWebContentsDebuggingEnabled((mcontext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        // Exposes this dialog object to page scripts under the name "android".
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
    }


    val webClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            // Every navigation is loaded in this same WebView and true is returned, so no outside
            // app handles it. If loading throws, the view steps back.
            try {
                findViewById<WebView>(R.id.webView).loadUrl(url)
            } catch (e: Exception) {
                findViewById<WebView>(R.id.webView).goBack()
            }
            return true
        }

        override fun onReceivedSslError(view: WebView?, sslErrorHandler: SslErrorHandler, e: SslError?) {
            // Any certificate error aborts the load; there is no prompt to proceed.
            sslErrorHandler.cancel()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // 将 token 写入页面 localStorage 后重新加载
            if (!isRulePage(url)) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!isLoad) {
                    val js: String = ("window.localStorage.setItem(" + "'token','" + MmkvUtil.getString("token") + "');")
                    findViewById<WebView>(R.id.webView).evaluateJavascript(js, null)
                    // The reload lets the page's scripts start again with the token already in
                    // localStorage.
                    findViewById<WebView>(R.id.webView).reload()
                    isLoad = true
                }
            } else if (!isLoad) {
                // evaluateJavascript needs API 19, so older devices run the same setItem through a
                // javascript: URL.
                val js = ("javascript:(function(){" + "window.localStorage.setItem('token','" + MmkvUtil.getString("token") + "')" + "})()")

                findViewById<WebView>(R.id.webView).loadUrl(js)
                findViewById<WebView>(R.id.webView).reload()
                isLoad = true
            }
        }
    }
}

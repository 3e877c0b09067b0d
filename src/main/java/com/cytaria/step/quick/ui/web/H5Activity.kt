/*
 * Shows a web page in a WebView under a title bar. The title comes straight from the intent, while
 * the URL extra is a key looked up in MmkvUtil, and the page loads only when that lookup gives a
 * non-empty address.
 */
package com.cytaria.step.quick.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.StatusBarUtil

/**
 * Web页面 of an agreement: "url" holds the key under which the splash stored the page's address.
 */
class H5Activity : BaseActivity() {

    override fun setLayoutId(): Int = R.layout.activity_h5

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(WebHelper.ARG_TITLE)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // links open in this page
        webView.webViewClient = WebViewClient()
        // A missing extra or an unset key leaves url empty, and the page then stays blank.
        val url = MmkvUtil.getString(intent.getStringExtra(WebHelper.ARG_URL) ?: "")
        if (url.isNotEmpty()) webView.loadUrl(url)
    }

    override fun initData() {
    }

    override fun onDestroy() {
        // Releases the WebView before the activity itself is torn down.
        findViewById<WebView>(R.id.webView).destroy()
        super.onDestroy()
    }
}

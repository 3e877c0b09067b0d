/*
 * Base screen that fixes the startup order for its subclasses. onCreate sets the content view from
 * setLayoutId, locks portrait, styles the status bar through initImmersionBar, and then calls
 * initActivity, which runs initView before initData. Subclasses fill in these hooks instead of
 * overriding onCreate.
 */
package com.cytaria.step.quick.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.cytaria.step.quick.R

abstract class BaseActivity : AppCompatActivity() {


    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    /**
     * des : 初始化通知栏
     */
    open fun initImmersionBar() {
        //非全屏
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(R.color.bg_fafafa)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        try {
            // Any exception from setting the orientation is swallowed, so the rest of startup
            // still runs.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //禁止旋转屏幕
        } catch (e: Exception) {
        }
        initImmersionBar()
        initActivity(savedInstanceState)
    }
}

/*
 * Sets up process-wide services when the app process starts and tracks activities as they resume
 * and are destroyed. onCreate assigns the companion CONTEXT first, so reading CONTEXT or
 * application is only valid after that point. It then gives WebView a per-process data directory
 * and starts Koin, MMKV and sounds. Umeng analytics starts only when its switch is on. Last, it
 * shows the notification and registers this object for lifecycle callbacks.
 */
package com.cytaria.step.quick.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import com.base.lib.core.config.AnalyticsSwitch
import com.base.lib.core.di.appModule
import com.cytaria.step.quick.service.FrontsNotify
import com.cytaria.step.quick.util.ActivityUtil
import com.cytaria.step.quick.util.ChannelUtil
import com.cytaria.step.quick.util.SoundUtils
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import androidx.multidex.MultiDex
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates

class MApplication : Application(), Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it.
         */
        var CONTEXT: Context by Delegates.notNull()

        /** The Application itself, for calls that need it rather than a plain Context. */
        val application: Application get() = CONTEXT as Application
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext so secondary dex classes can load before onCreate touches
        // them.
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            // On Android P and later, processes may not share one WebView data directory, so every
            // process except the main one, whose name equals the package name, gets its own
            // suffix.
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        startKoin {
            // ERROR, not INFO: at INFO Koin 2.1 times module loading with a kotlin.time call this runtime lacks
            androidLogger(Level.ERROR)
            androidContext(this@MApplication)
            modules(appModule)
        }
        MMKV.initialize(this)
        SoundUtils.init(this)
        if (AnalyticsSwitch.isEnabled()) {
            //初始化友盟
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this))
            // Both Umeng calls use the same key and the channel from ChannelUtil, with preInit
            // made before init.
            UMConfigure.init(
                this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this),
                UMConfigure.DEVICE_TYPE_PHONE, ""
            )
            //设置页面收集模式 自动
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            UMConfigure.setProcessEvent(true)
        }
        FrontsNotify.showNotification(this)
        registerActivityLifecycleCallbacks(this)
    }

    /**
     * Reads this process's name from /proc/self/cmdline. Any read error, including an empty file
     * where readLine yields null, is printed and gives null.
     */
    fun getProcessName(context: Context): String? {
        try {
            val file = File("/proc/self/cmdline")
            // cmdline is padded with NUL characters, which this trim strips
            return BufferedReader(FileReader(file)).use { it.readLine() }.trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // Called on every resume, so an activity coming back to the foreground is passed to
        // addActivity again.
        ActivityUtil.getInstance().addActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Hands each destroyed activity to ActivityUtil so its record follows the activity's end.
        ActivityUtil.getInstance().finishActivity(activity)
    }
}

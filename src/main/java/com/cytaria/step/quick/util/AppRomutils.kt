package com.cytaria.step.quick.util

import android.app.Activity
import android.app.AppOpsManager
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.os.Process
import android.provider.Settings

/**
 * Permission states and settings pages of the phone makers' systems (Xiaomi, vivo) and of plain
 * Android. A page the phone does not have falls back to the app's details page.
 */
object AppRomutils {

    fun requestFloatPermission(activity: Activity) {
        open(activity, Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
    }

    fun goVivoManager(activity: Activity) {
        val intent = Intent()
        intent.component = ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
        intent.putExtra("packagename", activity.packageName)
        open(activity, intent)
    }

    fun goMiManager(activity: Activity) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.putExtra("extra_pkgname", activity.packageName)
        open(activity, intent)
    }

    private fun open(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
        }
    }

    /** vivo: 0 allowed, 1 not allowed (also when the phone cannot tell). */
    fun getVivoBgStartActivityPermissionStatus(context: Context): Int =
        vivoState(context, "content://com.vivo.permissionmanager.provider.permission/start_bg_activity", "pkgname", "currentstate")

    fun getVivoLockStatus(context: Context): Int =
        vivoState(context, "content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action", "pkgname", "currentstate")

    fun getFloatPermissionStatus(context: Context): Int =
        vivoState(context, "content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp", "pkgname", "currentlmode")

    private fun vivoState(context: Context, uri: String, key: String, column: String): Int {
        try {
            context.contentResolver.query(Uri.parse(uri), null, "$key = ?", arrayOf(context.packageName), null)?.use {
                if (it.moveToFirst()) return it.getInt(it.getColumnIndexOrThrow(column))
            }
        } catch (e: Exception) {
        }
        return 1
    }

    /** Xiaomi: start activities from the background (MIUI app op 10021). */
    fun canBackgroundStart(context: Context): Boolean = miuiOpAllowed(context, 10021)

    /** Xiaomi: show on the lock screen (MIUI app op 10020). */
    fun canShowLockView(context: Context): Boolean = miuiOpAllowed(context, 10020)

    private fun miuiOpAllowed(context: Context, op: Int): Boolean {
        return try {
            val ops = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val method = AppOpsManager::class.java.getMethod("checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
            method.invoke(ops, op, Process.myUid(), context.packageName) as Int == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            false
        }
    }

    fun checkFloatPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** True when the current (live) wallpaper is this app's; a phone that cannot tell counts as not set. */
    fun isWallpaperSet(context: Context): Boolean {
        return try {
            WallpaperManager.getInstance(context).wallpaperInfo?.packageName == context.packageName
        } catch (e: Throwable) {
            false
        }
    }
}

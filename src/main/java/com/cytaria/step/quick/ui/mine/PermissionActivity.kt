/*
 * Shows a list of permission and settings rows, each with a status label, and sends the user to
 * the matching system or vendor settings screen when a row is tapped. The manufacturer string read
 * in initView decides which rows are visible and which status checks run. onResume re-reads every
 * row's status except usage access, and onActivityResult refreshes only the row whose request code
 * came back. Most row taps post UsageDialogActivity on mHandler 500 ms after the settings launch.
 * Confirming the delete dialog queues mLogoutTask on mLogoutHandler, which clears session state
 * and closes every activity.
 */
package com.cytaria.step.quick.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.cytaria.step.quick.R
import com.cytaria.step.quick.dialog.DeleteDialog
import com.cytaria.step.quick.dialog.PermissionDialog
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.util.ActivityUtil
import com.cytaria.step.quick.util.AppRomutils
import com.blankj.utilcode.util.DeviceUtils
import com.cytaria.step.quick.util.LockUtil
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.NotificationsUtils
import com.cytaria.step.quick.util.RxUtils
import com.blankj.utilcode.util.SpanUtils
import com.cytaria.step.quick.util.StatusBarUtil
import app.common.base.base.holder.SessionConfig
import com.qw.soul.permission.SoulPermission
import com.qw.soul.permission.callbcak.CheckRequestPermissionsListener
import com.qw.soul.permission.bean.Permissions
import com.qw.soul.permission.bean.Permission

/**
 * Each status method sets three things together: the label text, the row's isEnabled and the
 * label's isSelected. A row whose permission is already granted is disabled, so tapping it again
 * does nothing.
 */
class PermissionActivity : BaseActivity() {

    /**
     * Set once in initView. Every comparison below is exact and case-sensitive, so any other
     * spelling falls into the default branches.
     */
    private var manufacturer: String? = null
    // 对Notification授权的状态
    private var notificationEnabled = false
    // 对Notification Channel授权的状态
    private var notificationChannelEnabled = false
    /**
     * Created on the first delete tap and then reused for later taps. Its sure listener is set
     * again on every tap.
     */
    private var deleteDialog: DeleteDialog? = null
    override fun setLayoutId(): Int {
        return R.layout.ac_mine_permission
    }
    /**
     * Runs once, before the first onResume. It only wires listeners and sets the usage row, and
     * leaves the other rows' states to onResume.
     */
    override fun initView(mSaveInstance: Bundle?) {
        manufacturer = DeviceUtils.getManufacturer()
        // Builds the hint as three spans, with only the middle percentage text coloured red.
        SpanUtils.with(findViewById<TextView>(R.id.tv_xf_hint))
                .append("修复后预计提升").setForegroundColor(resources.getColor(R.color.white100))
                .append("20%").setForegroundColor(Color.parseColor("#F54952"))
                .append("不卡慢").setForegroundColor(resources.getColor(R.color.white100))
                .create()
        // Pads the top bar so its content sits below the status bar.
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_pro_top))
        findViewById<ImageView>(R.id.iv_pro_back).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.pro_bz).setOnClickListener {
            // A granted result changes nothing here. The wallpaper row is updated by getWallpaperStatu
            // in onResume and onActivityResult. A refusal shows PermissionDialog.
            SoulPermission.getInstance().checkAndRequestPermissions(Permissions.build("android.permission.READ_EXTERNAL_STORAGE")
                    , object : CheckRequestPermissionsListener {
                override fun onAllPermissionOk(allPermissions: Array<Permission>) {

                }

                override fun onPermissionDenied(refusedPermissions: Array<Permission>) {
                    PermissionDialog(this@PermissionActivity).show()
                }
            })
        }
        findViewById<LinearLayout>(R.id.pro_safe_notifa).setOnClickListener {
            getNotification()
        }

        // For the first manufacturer matched, only devices whose Build.MODEL contains the checked
        // string use the generic float request. Other devices from that manufacturer go to its
        // manager screen.
        findViewById<LinearLayout>(R.id.pro_xfc).setOnClickListener {
            if ("vivo" == manufacturer) {
                if (Build.MODEL.contains("V1921A")) {
                    AppRomutils.requestFloatPermission(this)
                } else {
                    AppRomutils.goVivoManager(this)
                }
            } else {
                AppRomutils.requestFloatPermission(this)
            }
            // Posted 500 ms after the settings launch so the guide activity starts after that
            // screen. The post is never removed.
            mHandler.postDelayed({
                val intent = Intent(this, UsageDialogActivity::class.java)
                startActivity(intent)
            }, 500)
        }
        // For manufacturers other than the two checked, no settings screen opens and only the
        // delayed guide activity starts.
        findViewById<LinearLayout>(R.id.pro_nitifa).setOnClickListener {
            if ("Xiaomi" == manufacturer) {
                AppRomutils.goMiManager(this)
            }
            if ("vivo" == manufacturer) {
                AppRomutils.goVivoManager(this)
            }
            mHandler.postDelayed({
                val intent = Intent(this, UsageDialogActivity::class.java)
                startActivity(intent)
            }, 500)
        }
        findViewById<LinearLayout>(R.id.pro_sp).setOnClickListener {
            if ("Xiaomi" == manufacturer) {
                AppRomutils.goMiManager(this)
            }
            if ("vivo" == manufacturer) {
                AppRomutils.goVivoManager(this)
            }
            mHandler.postDelayed({
                val intent = Intent(this, UsageDialogActivity::class.java)
                startActivity(intent)
            }, 500)
        }
        // Goes through requestIgnoreBatteryOptimizations, whose request code sends the result to
        // getWhite.
        findViewById<LinearLayout>(R.id.pro_battery).setOnClickListener {
            requestIgnoreBatteryOptimizations()
        }
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.pro_usage), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Launched for result with code 4, so onActivityResult calls getUsage when the
                // user comes back.
                var intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                startActivityForResult(intent, RESULT_ACTION_USAGE_ACCESS_SETTINGS)
                mHandler.postDelayed({
                    val intent = Intent(this@PermissionActivity, UsageDialogActivity::class.java)
                    startActivity(intent)
                }, 500)
            }
        })
        // onResume never calls getUsage, so this call and onActivityResult are the only places the
        // usage row is updated.
        getUsage()

        RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_mine_delete), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (deleteDialog == null) {
                    deleteDialog = DeleteDialog(this@PermissionActivity, "注销账户会清除用户所有的信息，包含大额红包和金币，确认是否注销？")
                }
                // Each tap sets the listener again before showing the dialog, so a confirmation
                // always runs the current listener.
                deleteDialog?.setSureListen(object : DeleteDialog.OnClickListen {
                    override fun onClickSure() {
                        Toast.makeText(this@PermissionActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                        // The 3000 ms delay matches the 3s stated in the toast. Each confirmation
                        // posts another copy of mLogoutTask, and the first copy to run removes the
                        // rest.
                        mLogoutHandler.postDelayed(mLogoutTask, 3000)
                    }

                })
                deleteDialog?.show()
            }
        })

    }

    /**
     * Session flags and the two stored values are reset before popAllActivity, so the state is
     * already cleared when the screens close.
     */
    private val mLogoutTask = Runnable {
        // Clears every pending task on mLogoutHandler. If the user confirmed more than once, several
        // copies were queued, and this keeps the reset from running again.
        mLogoutHandler.removeCallbacksAndMessages(null)
        SessionConfig.setLoggedIn(false)
        SessionConfig.setSigned(false)
        MmkvUtil.setInt("Idioms_Integral", 0)
        MmkvUtil.set("idioms", "")
        ActivityUtil.getInstance().popAllActivity()
    }

    override fun initData() {


    }

    //请求忽略电池优化
    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, REQUEST_BACKRUN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These are per-instance vals used as request codes, and onActivityResult dispatches on them.
     * Each must stay distinct or a returning screen would refresh the wrong row.
     */
    val REQUEST_NOTIFA = 1
    val REQUEST_BACKRUN = 2
    val REQUEST_CODE_SET_WALLPAPER = 3
    val RESULT_ACTION_USAGE_ACCESS_SETTINGS = 4

    /**
     * Ignores resultCode and data and re-reads the real state instead. Any exception from a status
     * check is swallowed, which leaves that row as it was.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == REQUEST_NOTIFA) {
                getStatu()
            } else if (requestCode == REQUEST_BACKRUN) {
                getWhite()
            } else if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
                getWallpaperStatu()
            } else if (requestCode == RESULT_ACTION_USAGE_ACCESS_SETTINGS) {
                getUsage()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on every return from a settings screen, so changes made there show up without extra
     * wiring.
     */
    override fun onResume() {
        super.onResume()
        // The first two manufacturers get "6" and every other manufacturer gets "4". The sp and
        // nitifa rows are set to GONE in all three branches, but their status methods below still
        // update their labels.
        if ("Xiaomi" == manufacturer || "vivo" == manufacturer) {
            findViewById<TextView>(R.id.tv_num).text = "6"
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.GONE
        } else if ("OPPO" == manufacturer) {
            findViewById<TextView>(R.id.tv_num).text = "4"
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_num).text = "4"
            findViewById<LinearLayout>(R.id.pro_sp).visibility = View.GONE
            findViewById<LinearLayout>(R.id.pro_nitifa).visibility = View.GONE
        }
        // getStatu must run before any notification-row tap, because getNotification reads the two
        // fields it sets.
        getStatu()
        // On the first matched manufacturer the floating-window row uses the integer status from
        // getVivo, and everywhere else it uses the boolean check in getFloat.
        if ("vivo" == manufacturer) {
            getVivo()
        } else {
            getFloat()
        }
        if ("Xiaomi" == manufacturer) {
            getMiStatu()
            getMiSp()
        }
        if ("vivo" == manufacturer) {
            getVivoHt()
            getVivoSp()
        }
        // The battery and wallpaper rows are refreshed for every manufacturer.
        getWhite()
        getWallpaperStatu()
    }

    /**
     * mLogoutHandler carries only the logout task, so clearing it leaves the guide-screen posts on
     * mHandler untouched.
     */
    private val mLogoutHandler = Handler(Looper.getMainLooper())
    /**
     * Handles only the delayed UsageDialogActivity posts on the main thread, and it is never
     * cleared.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * A status of 1 marks the row as not granted and leaves it tappable. Any other value is
     * treated as granted and disables the row.
     */
    @SuppressLint("SetTextI18n")
    private fun getVivoHt() {
        if (AppRomutils.getVivoBgStartActivityPermissionStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_ht).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = true
            findViewById<TextView>(R.id.tv_ht).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_ht).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = false
            findViewById<TextView>(R.id.tv_ht).isSelected = true
        }
    }
    /**
     * Follows the same rule as getVivoHt: 1 means not granted and any other value means granted.
     */
    @SuppressLint("SetTextI18n")
    private fun getVivoSp() {
        if (AppRomutils.getVivoLockStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_sp).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = true
            findViewById<TextView>(R.id.tv_sp).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_sp).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = false
            findViewById<TextView>(R.id.tv_sp).isSelected = true
        }
    }
    /**
     * Only 1 and 0 are handled. For any other value the row keeps whatever label and enabled state
     * it already had. The status is queried a second time when the first result is not 1.
     */
    @SuppressLint("SetTextI18n")
    private fun getVivo() {
        if (AppRomutils.getFloatPermissionStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_xfc).text = "去修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = true
            findViewById<TextView>(R.id.tv_xfc).isSelected = false
        } else if (AppRomutils.getFloatPermissionStatus(this) == 0) {
            findViewById<TextView>(R.id.tv_xfc).text = "已修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = false
            findViewById<TextView>(R.id.tv_xfc).isSelected = true
        }
    }

    /**
     * Writes the same tv_ht label and nitifa row as getVivoHt, but from a boolean background-start
     * check.
     */
    @SuppressLint("SetTextI18n")
    private fun getMiStatu() {
        if (!AppRomutils.canBackgroundStart(this)) {
            findViewById<TextView>(R.id.tv_ht).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = true
            findViewById<TextView>(R.id.tv_ht).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_ht).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_nitifa).isEnabled = false
            findViewById<TextView>(R.id.tv_ht).isSelected = true
        }
    }

    /**
     * Writes the same tv_sp label and sp row as getVivoSp, but from a boolean lock-view check.
     */
    @SuppressLint("SetTextI18n")
    private fun getMiSp() {
        if (!AppRomutils.canShowLockView(this)) {
            findViewById<TextView>(R.id.tv_sp).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = true
            findViewById<TextView>(R.id.tv_sp).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_sp).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_sp).isEnabled = false
            findViewById<TextView>(R.id.tv_sp).isSelected = true
        }
    }

    /**
     * Relies on the fields from the last getStatu call. On O and above, settings open if either
     * the app switch or the channel is off, and on older versions only the app switch counts. If
     * nothing needs changing, it does nothing, and the guide is not shown either.
     */
    @SuppressLint("SetTextI18n")
    private fun getNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!notificationEnabled || !notificationChannelEnabled) {
                var intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivityForResult(intent, REQUEST_NOTIFA)

                mHandler.postDelayed({
                    val intent = Intent(this, UsageDialogActivity::class.java)
                    startActivity(intent)
                }, 500)
            }
        } else {
            if (!notificationEnabled) {
                var intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                // Before O, the package and uid are passed under the "app_package" and "app_uid"
                // extra keys instead of EXTRA_APP_PACKAGE.
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivityForResult(intent, REQUEST_NOTIFA)
                mHandler.postDelayed({
                    val intent = Intent(this, UsageDialogActivity::class.java)
                    startActivity(intent)
                }, 500)
            }
        }
    }

    /**
     * Unlike getVivo, this check is boolean, so the row always ends in one of its two states.
     */
    @SuppressLint("SetTextI18n")
    private fun getFloat() {
        if (AppRomutils.checkFloatPermission(this)) {
            findViewById<TextView>(R.id.tv_xfc).text = "已修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = false
            findViewById<TextView>(R.id.tv_xfc).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_xfc).text = "去修复"
            findViewById<LinearLayout>(R.id.pro_xfc).isEnabled = true
            findViewById<TextView>(R.id.tv_xfc).isSelected = false
        }
    }

    /**
     * Both checks must pass. For example, if the usage-access page exists but access is not yet
     * granted, the label stays "去开启" and the row stays tappable.
     */
    @SuppressLint("SetTextI18n")
    private fun getUsage() {
        if (LockUtil.hasUsageAccessPage(this) && LockUtil.isStatAccessPermissionSet(this)) {
            findViewById<TextView>(R.id.tv_bat_usage).text = "已开启"
            findViewById<TextView>(R.id.tv_bat_usage).isSelected = true
            findViewById<LinearLayout>(R.id.pro_usage).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_bat_usage).text = "去开启"
            findViewById<TextView>(R.id.tv_bat_usage).isSelected = false
            findViewById<LinearLayout>(R.id.pro_usage).isEnabled = true
        }
    }

    /**
     * On O and above, both the app switch and the channel with id "Notifa" must be on. For
     * example, notifications on with the channel off gives "去修复" and an enabled row. Before O,
     * notificationChannelEnabled is not updated and only the app switch decides.
     */
    private fun getStatu() {
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_safe_nit).text = "已修复"
                findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = false
                findViewById<TextView>(R.id.tv_safe_nit).isSelected = true

            } else {
                findViewById<TextView>(R.id.tv_safe_nit).text = "去修复"
                findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = true
                findViewById<TextView>(R.id.tv_safe_nit).isSelected = false
            }
        } else {
            try {

                if (notificationEnabled) {
                    findViewById<TextView>(R.id.tv_safe_nit).text = "已修复"
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = false
                    findViewById<TextView>(R.id.tv_safe_nit).isSelected = true

                } else {
                    findViewById<TextView>(R.id.tv_safe_nit).text = "去修复"
                    findViewById<LinearLayout>(R.id.pro_safe_notifa).isEnabled = true
                    findViewById<TextView>(R.id.tv_safe_nit).isSelected = false
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * The row is disabled once the app is ignoring battery optimizations, and shows "去开启" while it
     * is not.
     */
    @SuppressLint("SetTextI18n")
    private fun getWhite() {
        if (!AppRomutils.isIgnoringBatteryOptimizations(this)) {
            findViewById<TextView>(R.id.tv_bat_whit).text = "去开启"
            findViewById<LinearLayout>(R.id.pro_battery).isEnabled = true
            findViewById<TextView>(R.id.tv_bat_whit).isSelected = false
        } else {
            findViewById<TextView>(R.id.tv_bat_whit).text = "已开启"
            findViewById<LinearLayout>(R.id.pro_battery).isEnabled = false
            findViewById<TextView>(R.id.tv_bat_whit).isSelected = true
        }
    }

    /**
     * Called from onResume and for request code 3. A wallpaper permission tap alone does not
     * change this row.
     */
    @SuppressLint("SetTextI18n")
    private fun getWallpaperStatu() {
        if (AppRomutils.isWallpaperSet(this)) {
            findViewById<TextView>(R.id.tv_bz).text = "已设置"
            findViewById<LinearLayout>(R.id.pro_bz).isEnabled = false
            findViewById<TextView>(R.id.tv_bz).isSelected = true
        } else {
            findViewById<TextView>(R.id.tv_bz).text = "去设置"
            findViewById<LinearLayout>(R.id.pro_bz).isEnabled = true
            findViewById<TextView>(R.id.tv_bz).isSelected = false
        }
    }
}

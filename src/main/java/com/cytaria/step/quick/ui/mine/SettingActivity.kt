/*
 * Shows the personal settings screen, where the only action besides going back is account
 * cancellation. Tapping the cancel row builds a DeleteDialog with a confirmation message if none
 * exists yet, attaches a confirm listener and shows the dialog. Confirming shows a toast and posts
 * mLogoutTask on the main-looper handler after 3000 ms. The task drops other queued work on that
 * handler, clears the SessionConfig login and sign flags, resets the MMKV idiom values and pops
 * all activities.
 */
package com.cytaria.step.quick.ui.mine

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.common.base.base.holder.SessionConfig
import com.cytaria.step.quick.R
import com.cytaria.step.quick.dialog.DeleteDialog
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.util.ActivityUtil
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil

class SettingActivity : BaseActivity() {
  private var deleteDialog: DeleteDialog? = null
  private var mHandler = Handler(Looper.getMainLooper())

  override fun setLayoutId(): Int {
    return R.layout.activity_setting
  }

  override fun initView(savedInstanceState: Bundle?) {
    StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
    findViewById<TextView>(R.id.tv_title).text = "个人设置"
    findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener {
      finish()
    })
    RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_mine_delete), {
      // Created once and kept; each later tap reuses it but sets the listener again.
      if (deleteDialog == null)
        deleteDialog = DeleteDialog(this, "注销账户会清空用户所有信息，确认是否注销？")
      deleteDialog?.setSureListen(object : DeleteDialog.OnClickListen {
        override fun onClickSure() {
          Toast.makeText(this@SettingActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
          // Two confirms queue two tasks, and the first task to run cancels the second.
          mHandler?.postDelayed(mLogoutTask, 3000)
        }
      });
      deleteDialog?.show()
    })
  }

  override fun initData() {

  }
  private val mLogoutTask = Runnable {
    // Removes any logout task still pending, so the steps below run once per handler.
    mHandler?.removeCallbacksAndMessages(null)
    SessionConfig.setLoggedIn(false)
    SessionConfig.setSigned(false)
    MmkvUtil.setInt("Idioms_Integral", 0)
    MmkvUtil.set("idioms", "")
    ActivityUtil.getInstance().popAllActivity()
  }
}

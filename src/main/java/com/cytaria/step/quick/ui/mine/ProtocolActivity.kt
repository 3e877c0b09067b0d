/*
 * Lists the policy documents and an agreement-revoke entry. Each document row logs a MobclickAgent
 * event and opens WebHelper with a page key and a title. The revoke row shows a DeleteUserDialog,
 * and confirming it shows a toast and posts mLogoutTask on the main-thread handler after 3000 ms.
 * That task clears the SessionConfig login and sign flags, resets two MMKV values and pops every
 * activity through ActivityUtil.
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
import com.cytaria.step.quick.dialog.DeleteUserDialog
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.ui.web.WebHelper
import com.cytaria.step.quick.util.ActivityUtil
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.umeng.analytics.MobclickAgent

class ProtocolActivity : BaseActivity() {


  /**
   * Built on the first revoke tap and reused on later taps.
   */
  private var deleteUserDialog: DeleteUserDialog? = null
  private var mHandler = Handler(Looper.getMainLooper())

  override fun setLayoutId(): Int {
    return R.layout.activity_protocol
  }

  override fun initView(savedInstanceState: Bundle?) {
    StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
    findViewById<TextView>(R.id.tv_title).text = "协议政策"
    findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener {
      finish()
    })
    RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_user_agreement), {
      MobclickAgent.onEvent(this, "yhxy")
      WebHelper.showWeb(this, "user_agreement", "用户协议");
    })
    RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_privacy_policy), {
      MobclickAgent.onEvent(this, "yszc")
      WebHelper.showWeb(this, "privacy_agreement", "隐私政策");
    })
    RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_sdk), {
      MobclickAgent.onEvent(this, "sdk_list")
      WebHelper.showWeb(this, "sdk_list_agreement", "第三方SDK列表");
    })
    RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_collect_user), {
      MobclickAgent.onEvent(this, "user_info")
      WebHelper.showWeb(this, "detailed_list_agreement", "收集个人信息明示清单");
    })
    RxUtils.doubleClick(findViewById<RelativeLayout>(R.id.rl_delete_user), {
      if (deleteUserDialog == null)
        deleteUserDialog = DeleteUserDialog(this)
      // The listener is set again on every tap and replaces the one set on the previous tap.
      deleteUserDialog!!.setSureListen(object :DeleteUserDialog.OnClickListen{
        override fun onClickSure() {
          Toast.makeText(this@ProtocolActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
          // The 3000 ms delay matches the 3 s given in the toast. Confirming twice queues two
          // tasks, and the first one to run removes the other.
          mHandler?.postDelayed(mLogoutTask, 3000)
        }

      })
      deleteUserDialog!!.show()
    })
  }
  /**
   * Stored as a property so the handler receives the same Runnable on every post. Because it runs
   * on the main looper, it works on the UI thread.
   */
  private val mLogoutTask = Runnable {
    // Drops everything still queued on mHandler, such as a second task posted by a repeated
    // confirm, so the reset and popAllActivity run only once.
    mHandler?.removeCallbacksAndMessages(null)
    SessionConfig.setLoggedIn(false)
    SessionConfig.setSigned(false)
    MmkvUtil.setInt("Idioms_Integral", 0)
    MmkvUtil.set("idioms", "")
    ActivityUtil.getInstance().popAllActivity()
  }

  override fun initData() {

  }
}

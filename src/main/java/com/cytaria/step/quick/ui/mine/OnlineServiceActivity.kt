/*
 * Shows the online service screen, with a back button and three entries: one starts a chat through
 * KfStartHelper, one copies a fixed number to the clipboard and shows a toast, and one opens
 * FeedBackActivity. initView creates the helper through initKfHelper before it registers the click
 * handlers. That order means the chat handler's helper!! finds a value, and initSdk then passes
 * the helper the access id, the user's nickname and a random number as text.
 */
package com.cytaria.step.quick.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.app.data.holder.AppDataHolder
import com.m7.imkfsdk.KfStartHelper
import com.moor.imkf.requesturl.RequestUrl
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import org.jetbrains.anko.startActivity

class OnlineServiceActivity : BaseActivity(){

  var helper: KfStartHelper? = null
  val accessId = "YOUR_ACCESS_ID"


  override fun setLayoutId(): Int {
    return R.layout.activity_online_service
  }

  override fun initView(savedInstanceState: Bundle?) {
    StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
    findViewById<TextView>(R.id.tv_title).text = "在线客服"
    findViewById<ImageView>(R.id.iv_back).setOnClickListener(View.OnClickListener {
      finish()
    })
    // This must run before the chat handler below can fire, because that handler reads helper with
    // !!.
    initKfHelper()
    RxUtils.doubleClick(findViewById<TextView>(R.id.tv_online_enter),{
      initSdk(helper!!)
    })
    RxUtils.doubleClick(findViewById<TextView>(R.id.tv_qq_enter),{
      val cm = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      val mClipData = ClipData.newPlainText("Label", "123456789")
      cm.primaryClip = mClipData
      Toast.makeText(this.application, "复制成功", Toast.LENGTH_SHORT).show()
    })
    RxUtils.doubleClick(findViewById<TextView>(R.id.tv_feedback),{
      startActivity<FeedBackActivity>()
    })
  }

  override fun initData() {

  }
  /**
   * 初始化helper
   */
  private fun initKfHelper() {
    helper = KfStartHelper(this)
    // Selects RequestUrl's Tencent_REQUEST setting before any chat is started through the helper.
    RequestUrl.setRequestBasic(RequestUrl.Tencent_REQUEST)
  }

  private fun initSdk(helper: KfStartHelper) {
    // The nickname is null when AppDataHolder holds no userBean. The last argument is drawn from
    // 0..10000, both ends included, so 4821 would be passed as "4821", and it can differ on each
    // tap.
    helper.initSdkChat(accessId, AppDataHolder.getInstance().userBean?.checkNick, (0..10000).random().toString()
    )
  }


}

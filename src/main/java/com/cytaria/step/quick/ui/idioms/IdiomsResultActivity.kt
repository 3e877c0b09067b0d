/*
 * Shows the result screen of an idioms round, built from the "idiomsInfo" bundle in the launching
 * intent. The bundle's pic and nick fill the top avatar and name. Its optional NewUserBean "award"
 * fills the bottom user row, time and coin and ingot amounts, and may open a withdraw reminder.
 * The back and close icons finish the screen, and the goto-get button opens the coins and ingots
 * withdraw screen.
 */
package com.cytaria.step.quick.ui.idioms

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.dialog.WithdrawReminderDialog
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.ui.withdraw.CoinsIngotsWithdrawActivity
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil

import com.bumptech.glide.Glide

import org.jetbrains.anko.internals.AnkoInternals

class IdiomsResultActivity : BaseActivity() {
    /**
     * 初始化页面
     * @param savedInstanceState Bundle?
     */
    override fun initView(savedInstanceState: Bundle?) {
        //依赖状态栏
        StatusBarUtil.setMargin(this, findViewById<RelativeLayout>(R.id.fl_result_top))

        // The intent must carry this bundle: the non-null assertion on the next line throws if the
        // extra is absent.
        val bundle = intent.getBundleExtra("idiomsInfo")
        val pic = bundle!!.getString("pic")
        val nick = bundle.getString("nick")
        val award: NewUserBean? = bundle.getParcelable("award")
        findViewById<TextView>(R.id.tv_user_name).text = nick

        Glide.with(this).load(pic)
            .into(findViewById<ImageView>(R.id.iv_avatar))

        // With no award, the bottom avatar, name, time and amount views keep whatever the layout
        // sets.
        award?.let {
            Glide.with(this).load(it.pic)
                .into(findViewById<ImageView>(R.id.iv_bottom_avatar))
            findViewById<TextView>(R.id.tv_bottom_user_name).text = it.nick
            findViewById<TextView>(R.id.tv_time).text = it.time
            // The same ingot and coin amounts appear twice, in the help row and in the result
            // totals.
            findViewById<TextView>(R.id.tv_qiuzhu_yb).text = it.awardIngots.toString()
            findViewById<TextView>(R.id.tv_qiuzhu_coin).text = it.awardCoin.toString()
            findViewById<TextView>(R.id.tv_result_coin).text = it.awardCoin.toString()
            findViewById<TextView>(R.id.tv_result_yb).text = it.awardIngots.toString()

            // A null progress counts as 0, so 100 or 120 opens the reminder and 99 or null does
            // not.
            if ((it.progress ?: 0) >= 100) {
                var withdrawReminderDialog = WithdrawReminderDialog(this@IdiomsResultActivity)
                if (!withdrawReminderDialog.isShowing)
                    withdrawReminderDialog.show()
            }
        }
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // The back arrow and close icon do the same thing: both finish this activity.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_idioms_redetail_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })

        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_close), object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_goto_get), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Passes no extras and does not finish this screen, so returning from withdraw
                // lands here again.
                AnkoInternals.internalStartActivity(this@IdiomsResultActivity, CoinsIngotsWithdrawActivity::class.java, arrayOf())
            }
        })
    }

    /**
     * 布局
     * @return Int
     */
    override fun setLayoutId(): Int = R.layout.activity_idioms_result
}

/*
 * Shows how far the user's cash is from the withdrawal threshold and plays a looping ticker of
 * other users' withdrawals. init reads cash and cashWithdraw from AppDataHolder's user, fills the
 * threshold, balance and shortfall texts, and sets the progress bar to cash divided by threshold
 * as a percentage. It then starts a main-thread coroutine that fetches barrage rows and inflates
 * one item per row into the ViewFlipper. The continue button checks the stored BodyPower value and
 * either offers PowerNotEnoughDialog or opens IdiomsGameActivity, dismissing this dialog in both
 * cases.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import com.app.data.holder.AppDataHolder
import com.bumptech.glide.Glide
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.BarrageBean
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.ui.question.IdiomsGameActivity
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.RxUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.math.BigDecimal

class WithdrawCashDialog(context: Context) : BaseDialog(context, R.layout.dialog_withdraw_cash) {

    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

    override fun init() {
        val cashWithdraw = AppDataHolder.getInstance().userBean?.cashWithdraw
        val cash = AppDataHolder.getInstance().userBean?.cash
        // The whole progress block is skipped when cashWithdraw is null. When it runs, cash must
        // be non-null and both values must parse as numbers.
        if (cashWithdraw != null){
            val tvCashConfig = findViewById<TextView>(R.id.tv_cash_config)
            tvCashConfig.text = "满"+cashWithdraw+"元即可微信提现"
            val tvCash = findViewById<TextView>(R.id.tv_cash)
            tvCash.text = cash
            val tvLeft = findViewById<TextView>(R.id.tv_left)
            // The shortfall is threshold minus cash with three decimals, so cash 3.5 and threshold
            // 10 show 6.500. A cash value above the threshold gives a negative number.
            tvLeft.text = "仅差"+String.format("%.3f",(cashWithdraw.toDouble() - cash!!.toDouble()))+"元可提现"
            // With cash 3.5 and threshold 10 the ratio is 0.350. A zero threshold makes the divide
            // throw ArithmeticException.
            val div = BigDecimal(cash).divide(BigDecimal(cashWithdraw), 3,
                BigDecimal.ROUND_HALF_UP
            )//比率
            val bigDecimal = div.multiply(BigDecimal("100"))//进度
            val pb = findViewById<ProgressBar>(R.id.progressBar_cash)
            // toInt drops the fraction, so a ratio of 0.346 becomes 34.6 and then progress 34.
            pb.progress = bigDecimal.toInt()
        }
        // The barrage rows are added inside a Main-dispatcher coroutine, so the views change on
        // the UI thread. Any failure, including a null dataList hitting the !!, is swallowed, and
        // the flipper stays empty.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val map = LinkedHashMap<String, Any?>()
                // The request asks for up to 50 entries of barrageType 3.
                map["barrageType"] = 3
                map["count"] = 50
                val result = RetrofitClient(1).getService().getBarrage(map)
                try {
                    if (result.code == 200) {
                        result.data?.let {
                            val dataList: List<BarrageBean> = it.dataList!!
                            if (dataList.isNotEmpty()) {
                                for (bean in dataList) {
                                    val view =
                                        LayoutInflater.from(getContext()).inflate(R.layout.item_cash, null)
                                    view.findViewById<TextView>(R.id.tv_nickname_content).text =
                                        bean.nick + " " + bean.barrageValue
                                    Glide.with(getContext()).load(bean.pic)
                                        .into(view.findViewById<ImageView>(R.id.iv_head))
                                    findViewById<ViewFlipper>(R.id.vf_cash).addView(view)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {

                }
            } catch (e: Exception) {
            }
        }
        // Flipping starts before the request returns. Rows added later become flipper children and
        // join the rotation.
        findViewById<ViewFlipper>(R.id.vf_cash).startFlipping()
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { this.dismiss() }
        val view = findViewById<ImageView>(R.id.iv_continue_earn)
        RxUtils.doubleClick(view, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // An unset BodyPower counts as 100, and only zero or below counts as out of power.
                if (MmkvUtil.getInt("BodyPower", 100) <= 0) {
                    val powerNotEnoughDialog = PowerNotEnoughDialog(context)
                    powerNotEnoughDialog.setSureListen(object : PowerNotEnoughDialog.OnClickListen {
                        override fun onClickSure() {
                            Toast.makeText(context, "需要去看广告获取体力", Toast.LENGTH_SHORT)
                                .show()
                            // Confirming adds 10 to the stored power before opening the game.
                            MmkvUtil.setInt("BodyPower", MmkvUtil.getInt("BodyPower", 100) + 10)
                            context.startActivity(Intent(this@WithdrawCashDialog.context, IdiomsGameActivity::class.java))
                            powerNotEnoughDialog.dismiss()
                        }
                    })
                    powerNotEnoughDialog.show()
                }else{
                    context.startActivity(
                        Intent(
                            context,
                            IdiomsGameActivity::class.java
                        )
                    )
                }
                // This dismisses the dialog in both branches. In the low-power branch,
                // PowerNotEnoughDialog stays on screen after this dialog closes.
                dismiss()
            }
        })
    }

}

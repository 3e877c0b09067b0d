/*
 * Shows the result dialog of a turntable spin and fetches the matching reward from the server. The
 * constructor's type picks which panels init shows and which request goes out. Types 1, 2, 3 and
 * doubled 4 or 5 send a request at once through getAward and loadMap. Tapping the gift panel or
 * open button sends one through openRedandGift, and for a doubled coin or ingot prize the double
 * button sends a second one through doubleAward. The first award's order number is saved in MMKV
 * under "orderId" so the doubling request can name it. A coin count animation must finish before
 * the double button does anything, and a successful open or doubling dismisses this dialog and
 * shows a follow-up one.
 */
package com.cytaria.step.quick.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.bean.NewUserBean
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.http.RewardSign
import com.cytaria.step.quick.service.FrontsNotify
import com.cytaria.step.quick.ui.home.TurntableActivity
import com.cytaria.step.quick.util.MmkvUtil
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.SoundUtils
import com.blankj.utilcode.util.ToastUtils
import com.cytaria.step.quick.view.FontTextView
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * isDouble marks a prize that can still be doubled, and coin is the amount to count when it
 * cannot. dismissListener is passed on to some follow-up dialogs, and turntableCallback is updated
 * after an open of any type other than 1 or 2.
 */
class TurnDialog(context: Activity, val type: Int = 0, val isDouble: Boolean, val coin: Int? = 0, val dismissListener: DialogInterface.OnDismissListener? = null, val turntableCallback: TurntableActivity.UpdateListener? = null) : BaseDialog(context, R.layout.dialog_turn) {
   override fun setExitAnim(): Nothing? {
      return null
   }

   override fun setEnterAnim(): Nothing? {
      return null
   }

   override fun setWidthScale(): Float {
      return 1.0f
   }

   var bean: NewUserBean? = null
   /**
    * Request body last built by getAward and handed to loadMap.
    */
   var map: MutableMap<String, Any>? = null
   /**
    * Order number of the first award in the doubling flow. It is also written to MMKV so the
    * double button's handler can read it back as orgOrderNo.
    */
   var orderId: String? = null
   /**
    * Set true only when the coin count animation ends, and checked by the double button's handler.
    */
   var doubleAwardReady = false
   /**
    * Kept so follow-up dialogs can be built from the same activity after this one is dismissed.
    */
   val dialogContext: Activity = context

   override fun init() {
      when (type) {
         // Types 14 to 17 only show the red packet panel and send nothing until openRedandGift
         // runs. Of this group, only type 1 fetches an award here.
         1, 14, 15, 16, 17 -> {
            findViewById<ConstraintLayout>(R.id.cl_one).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_red).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_turn_xy).visibility = View.GONE
            if (type == 1) {
               getAward(type)
            }

         }
         2 -> {
            findViewById<ConstraintLayout>(R.id.cl_one).visibility = View.GONE
            // The close button is hidden, so this dialog can only be left by opening the gift (or
            // after a failed open, which shows it).
            findViewById<ImageView>(R.id.iv_dia_turn_close).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_gift).visibility = View.VISIBLE
            getAward(type)
         }
         3 -> {
            findViewById<ConstraintLayout>(R.id.cl_one).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_status_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_statu_thanks).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_next_turn).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_statu_turn).setImageResource(R.mipmap.turn_status_thanks)
            getAward(type)
         }
         4, 5 -> {
            findViewById<ConstraintLayout>(R.id.cl_one).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_status_view).visibility = View.VISIBLE
            findViewById<FontTextView>(R.id.tv_coins).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_statu_thanks).visibility = View.GONE
            if (type == 4) {
               findViewById<ImageView>(R.id.iv_statu_turn).setImageResource(R.mipmap.turn_status_coin)
            } else {
               findViewById<ImageView>(R.id.iv_statu_turn).setImageResource(R.mipmap.turn_status_ingot)
            }

            // A doubled prize fetches its first award and counts up the amount from the reply, and
            // the count's end enables the double button. Without doubling, the passed coin is
            // counted at once, and startAnimation shows twice that amount.
            if (isDouble) {
               findViewById<TextView>(R.id.tv_multiple).visibility = View.VISIBLE
               findViewById<ImageView>(R.id.iv_double_award).visibility = View.VISIBLE
               doubleAwardReady = false
               getAward(type)
            } else {
               findViewById<ImageView>(R.id.iv_next_turn).visibility = View.VISIBLE
               startAnimation(findViewById(R.id.tv_coins), type, coin, coin)

            }
         }
      }
      // Close and next both dismiss and then call dismissListener themselves, passing this dialog.
      RxUtils.doubleClick(findViewById(R.id.iv_dia_turn_close), object : RxUtils.OnEvent {
         override fun onEventClick() {
            dismiss()
            if (dismissListener != null) {
               dismissListener?.onDismiss(this@TurnDialog)
            }
         }
      })
      RxUtils.doubleClick(findViewById(R.id.iv_next_turn), object : RxUtils.OnEvent {
         override fun onEventClick() {
            dismiss()
            if (dismissListener != null) {
               dismissListener?.onDismiss(this@TurnDialog)
            }
         }
      })
      // Does nothing until the coin count has ended (doubleAwardReady true). The request links back to
      // the first award through the "orderId" saved in getAward.
      RxUtils.doubleClick(findViewById(R.id.iv_double_award), object : RxUtils.OnEvent {
         override fun onEventClick() {
            if (doubleAwardReady) {
               ToastUtils.showShort("播放视频")
               val map: MutableMap<String, Any> = mutableMapOf()
               map["redPacketType"] = 18
               // A fresh order number for the doubling request. The sign covers it joined to the
               // original order number, in that order.
               map["orderNo"] = UUID.randomUUID().toString()
               map["orgOrderNo"] = MmkvUtil.getString("orderId")
               map["sign"] = RewardSign.getValue("" + map["orderNo"] + map["orgOrderNo"])
               doubleAward(type, map)
               // Hidden while the request runs.
               findViewById<ImageView>(R.id.iv_dia_turn_close).visibility = View.GONE
            }
         }
      })
      // Tapping the gift panel sends the open request directly, with no animation.
      RxUtils.doubleClick(findViewById(R.id.cl_gift), object : RxUtils.OnEvent {
         override fun onEventClick() {
            openRedandGift(type)
         }
      })
      // The open button swaps its icon for a Lottie animation, which openRedandGift cancels once a
      // reward with data arrives.
      RxUtils.doubleClick(findViewById(R.id.ic_zp_open), object : RxUtils.OnEvent {
         override fun onEventClick() {
            findViewById<ImageView>(R.id.ic_zp_open).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lv_zp_open).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lv_zp_open).playAnimation()
            openRedandGift(type)
         }
      })
   }

   /**
    * Sends the open request for a red packet or gift. On a reply with data, it replaces this
    * dialog with a RedPacketResultDialog and posts a notification with the new balance and
    * progress.
    */
   private fun openRedandGift(type: Int) {
      val map: MutableMap<String, Any> = mutableMapOf()
      // Types 2 and 1 map to server packet types 12 and 13, and any other type is sent as its own
      // number, so type 15 goes as 15.
      when (type) {
         2 -> {
            map["redPacketType"] = 12
         }
         1 -> {
            map["redPacketType"] = 13
         }
         else -> {
            map["redPacketType"] = type
         }

      }
      map["orderNo"] = UUID.randomUUID().toString()
      map["videoId"] = "1234"
      map["ecpm"] = "2"
      // The sign is computed over ecpm followed by orderNo.
      map["sign"] = RewardSign.getValue("" + map["ecpm"] + map["orderNo"])
      // A non-200 code leaves this dialog open and unchanged; a failed request shows its close
      // button.
      CoroutineScope(Dispatchers.Main).launch {
         try {
            val result = RetrofitClient(1).service.getAward(map)
            if (result.code == 200) {
               if (result.data != null) {
                  findViewById<LottieAnimationView>(R.id.lv_zp_open).cancelAnimation()
                  FrontsNotify.showNotification(MApplication.application, result.data.coinRMB, result.data.progress)
                  dismiss()
                  // Only types 1 and 2 hand dismissListener on to the result dialog. Other types
                  // notify turntableCallback instead and give the result dialog no listener.
                  if (type == 1 || type == 2) {
                     RedPacketResultDialog(dialogContext, dismissListener, null, result.data).show()
                  } else {
                     turntableCallback?.update()
                     RedPacketResultDialog(dialogContext, null, null, result.data).show()
                  }

               }

            }
         } catch (e: Exception) {
            findViewById<ImageView>(R.id.iv_dia_turn_close).visibility = View.VISIBLE
         }
      }

   }


   /**
    * Sends the doubling request built by the double button. On a reply with data, it dismisses
    * this dialog and opens a new non-doubled TurnDialog with the returned amount.
    */
   fun doubleAward(value: Int, map: MutableMap<String, Any>) {
      CoroutineScope(Dispatchers.Main).launch {
         try {
            val result = RetrofitClient(1).service.getAward(map)
            if (result.code == 200) {
               if (result.data != null) {
                  dismiss()
                  FrontsNotify.showNotification(MApplication.application, result.data.coinRMB, result.data.progress)
                  // The new dialog has isDouble false, so startAnimation shows twice the amount:
                  // awardCoin 40 is counted to +80. Types other than 4 and 5 open no follow-up
                  // dialog.
                  if (value == 4) {
                     TurnDialog(dialogContext, this@TurnDialog.type, false, result.data.awardCoin, dismissListener).show()

                  } else if (value == 5) {
                     TurnDialog(dialogContext, this@TurnDialog.type, false, result.data.awardIngots, dismissListener).show()
                  }
               }
            }
         } catch (e: Exception) {
            // The close button was hidden by the double tap; it comes back so the dialog can be left
            findViewById<ImageView>(R.id.iv_dia_turn_close).visibility = View.VISIBLE
         }
      }
   }


   /**
    * Builds the first request for the type and sends it through loadMap.
    */
   private fun getAward(type: Int) {
      map = mutableMapOf()
      when (type) {
         3 -> {
            // Type 3 goes as packet type 30, signed over its order number alone.
            map!!["redPacketType"] = 30
            map!!["orderNo"] = UUID.randomUUID().toString()
            map!!["sign"] = RewardSign.getValue(map!!["orderNo"].toString())
         }
         4 -> {
            if (isDouble) {
               // Doubled coin prizes go as packet type 11 and ingot prizes as 10. Each saves its
               // order number before sending, so doubleAward can later pass it as orgOrderNo.
               orderId = UUID.randomUUID().toString()
               MmkvUtil.set("orderId", orderId)
               map!!["redPacketType"] = 11
               map!!["orderNo"] = orderId!!
               map!!["sign"] = RewardSign.getValue(orderId!!.toString())

            }

         }
         5 -> {
            if (isDouble) {
               orderId = UUID.randomUUID().toString()
               MmkvUtil.set("orderId", orderId)
               map!!["redPacketType"] = 10
               map!!["orderNo"] = orderId!!
               map!!["sign"] = RewardSign.getValue(orderId!!.toString())

            }

         }
      }
      loadMap(type, map!!)
   }

   /**
    * Sends a first-award request, but only types 4 and 5 use the reply: they post a notification
    * and count awardCoin or awardIngots into tv_coins. Errors and non-200 codes leave the dialog
    * as it is.
    */
   fun loadMap(type: Int, map: MutableMap<String, Any>) {
      CoroutineScope(Dispatchers.Main).launch {
         try {
            val result = RetrofitClient(1).service.getAward(map)
            if (result.code == 200) {
               if (result.data != null) {
                  if (type == 4 || type == 5) {
                     FrontsNotify.showNotification(MApplication.application, result.data.coinRMB, result.data.progress)
                     startAnimation(findViewById(R.id.tv_coins), type, result.data.awardCoin, result.data.awardIngots)
                  }
               }
            }
         } catch (e: Exception) {
         }
      }

   }

   /**
    * Plays the coin sound and counts tv_coins up to the amount over 500 ms with an ease-in-out
    * curve. Type 4 counts coin and type 5 counts ingot. Other types build no animator, so nothing
    * runs and doubleAwardReady stays false.
    */
   fun startAnimation(v: FontTextView, type: Int, coin: Int?, ingot: Int?) {
      SoundUtils.playSound("coin")
      var animator: ValueAnimator? = null
      when (type) {
         4 -> {
            animator = if (isDouble) {
               ValueAnimator.ofInt(coin!!)
            } else {
               // A non-doubled dialog shows twice the given amount, so coin 25 ends at +50.
               ValueAnimator.ofInt(coin!! * 2)
            }

         }
         5 -> {
            animator = if (isDouble) {
               ValueAnimator.ofInt(ingot!!)

            } else {
               ValueAnimator.ofInt(ingot!! * 2)
            }

         }
      }
      val interpolator: AccelerateDecelerateInterpolator = AccelerateDecelerateInterpolator()
      animator?.interpolator = interpolator
      animator?.duration = 500
      animator?.addUpdateListener(CoinTextUpdater(v))
      animator?.addListener(object : Animator.AnimatorListener {
         override fun onAnimationStart(animation: Animator) {
         }

         override fun onAnimationEnd(animation: Animator) {
            // From here the double button's handler sends the doubling request.
            doubleAwardReady = true
         }

         override fun onAnimationCancel(animation: Animator) {

         }

         override fun onAnimationRepeat(animation: Animator) {

         }

      })
      animator?.start()
   }

   /**
    * Writes the current animated value with a plus sign on every frame, so 12 becomes "+12".
    */
   class CoinTextUpdater(val view: FontTextView) : ValueAnimator.AnimatorUpdateListener {
      override fun onAnimationUpdate(animation: ValueAnimator) {
         animation?.run {
            view.text = "+" + animatedValue as Int
         }
      }

   }

}

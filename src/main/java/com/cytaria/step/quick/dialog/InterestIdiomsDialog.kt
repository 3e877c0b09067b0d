/*
 * Shows a reward dialog in one of two looks chosen by type: 1 uses the family art and animation, 2
 * the idioms art. Tapping the open button hides it, plays the Lottie animation and sends one award
 * request with a fresh order number. On a good reply the dialog dismisses, posts a notification
 * and calls the optional listener. It then shows GoldRewardDialog for type 1 or starts
 * IdiomsResultActivity for type 2. The request Job is kept in a field so that leaving the window
 * cancels it.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.app.MApplication
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.http.RewardSign
import com.cytaria.step.quick.service.FrontsNotify
import com.cytaria.step.quick.ui.idioms.IdiomsResultActivity
import com.blankj.utilcode.util.ObjectUtils
import com.cytaria.step.quick.util.RxUtils
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.LinkedHashMap
import java.util.UUID

/**
 * type 1 family, 2 idioms
 */
class InterestIdiomsDialog(val context: Activity, val type: Int, val pic: String? = null, val nick: String? = null,val lisenter: DialogInterface.OnDismissListener? = null) : BaseDialog(context, R.layout.dialog_interest_idioms) {

    override fun init() {
        // Close stops the animation before dismissing so it is not left playing, and this path
        // never calls lisenter.
        RxUtils.doubleClick(findViewById(R.id.iv_idioms_close), object:RxUtils.OnEvent{
            override fun onEventClick(){
                findViewById<LottieAnimationView>(R.id.lav_interst).cancelAnimation()
                dismiss()
            }

        })
        // Avatar and nickname are filled only when given; otherwise the layout's own content
        // stays.
        pic?.let {
            Glide.with(mcontext).load(pic).into(findViewById<ImageView>(R.id.iv_avatar))
        }
        nick?.let {
            findViewById<TextView>(R.id.tv_user_name).text=nick
        }

        // Any type other than 1 or 2 sets no animation and registers no click handler on the open
        // button here.
        when(type){
            1 ->{
                // The images folder is set together with the JSON so Lottie can find the pictures
                // that animation references.
                findViewById<LottieAnimationView>(R.id.lav_interst).imageAssetsFolder="animation/family/images"
                findViewById<LottieAnimationView>(R.id.lav_interst).setAnimation("animation/family/data.json")
                findViewById<ImageView>(R.id.unopen_bg).setBackgroundResource(R.mipmap.family_unopen_bg)
                findViewById<ImageView>(R.id.iv_idioms_open).setBackgroundResource(R.mipmap.family_open)


                RxUtils.doubleClick(findViewById(R.id.iv_idioms_open), object:RxUtils.OnEvent{
                    override fun onEventClick(){
                        // Family awards are requested with redPacketType 19, and the dialog itself
                        // is passed so the listener can be handed it later.
                        getData(19,this@InterestIdiomsDialog)

                    }

                })

            }
            2 ->{
                findViewById<LottieAnimationView>(R.id.lav_interst).imageAssetsFolder="animation/idioms/images"
                findViewById<LottieAnimationView>(R.id.lav_interst).setAnimation("animation/idioms/data.json")
                findViewById<ImageView>(R.id.unopen_bg).setBackgroundResource(R.mipmap.idioms_unopen_bg)
                findViewById<ImageView>(R.id.iv_idioms_open).setBackgroundResource(R.mipmap.idioms_open)


                RxUtils.doubleClick(findViewById(R.id.iv_idioms_open), object:RxUtils.OnEvent{
                    override fun onEventClick(){
                        // Idioms awards are requested with redPacketType 20.
                        getData(20,this@InterestIdiomsDialog)

                    }

                })
            }
        }

    }
    // The pending award request, cancelled when the dialog leaves the window
    private var request: Job? = null
    fun getData(redPacketType: Int,dialog: InterestIdiomsDialog) {
        // Hiding the open button first keeps it from being tapped again while the request runs; it
        // comes back only if the request throws.
        findViewById<ImageView>(R.id.iv_idioms_open).visibility=View.GONE
        findViewById<LottieAnimationView>(R.id.lav_interst).visibility=View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lav_interst).playAnimation()
        // LinkedHashMap keeps insertion order, so the fields iterate in the order they are put
        // here.
        val awardMap= LinkedHashMap<String, Any>()
        awardMap["redPacketType"]=redPacketType
        awardMap["videoId"]=""
        // A random UUID on each call gives every request its own order number.
        awardMap["orderNo"]=UUID.randomUUID().toString()
        awardMap["ecpm"]="1"
        // The sign is taken over ecpm then orderNo joined as text: with ecpm "1" the input is "1"
        // followed by the 36-character UUID; the leading "" makes + build a String from the map
        // values.
        awardMap["sign"]= RewardSign.getValue(""+awardMap["ecpm"]+awardMap["orderNo"])

        // A new scope on the main dispatcher runs the call, so views can be touched right after
        // getAward returns.
        request = CoroutineScope(Dispatchers.Main).launch {
            try{
                val res=RetrofitClient(1).service.getAward(awardMap)
                // Only code 200 with non-empty data goes on. Otherwise the dialog stays open with
                // the animation running and the button hidden; an exception brings the button back.
                if(res.code==200&& ObjectUtils.isNotEmpty(res.data)){
                    dismiss()
                    findViewById<LottieAnimationView>(R.id.lav_interst).cancelAnimation()
                    // The notification gets coinRMB and progress from the reply's data.
                    FrontsNotify.showNotification(MApplication.application,res.data.coinRMB,res.data.progress)

                    when(type){
                        1 -> {
                            // The listener is called by hand with the dialog, not registered as a
                            // dismiss listener, and only on success.
                            lisenter?.onDismiss(dialog)
                            GoldRewardDialog(context,res.data.awardCoin,res.data.awardIngots,null,res.data.progress).show()

                        }
                        2 -> {
                            lisenter?.onDismiss(dialog)
                            val intent= Intent(context,IdiomsResultActivity::class.java)
                            val bnd= Bundle()
                            // The whole reply data goes as a Parcelable under "award", with pic
                            // and nick, all wrapped in a Bundle under the extra "idiomsInfo".
                            bnd.putParcelable("award",res.data)
                            bnd.putString("pic",pic)
                            bnd.putString("nick",nick)
                            intent.putExtra("idiomsInfo",bnd)
                            context.startActivity(intent)
                        }
                    }

                }
            }catch (e:Exception){
                // On any exception the animation is hidden and the open button shown again, so the
                // user can retry.
                findViewById<LottieAnimationView>(R.id.lav_interst).visibility=View.GONE
                findViewById<ImageView>(R.id.iv_idioms_open).visibility=View.VISIBLE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling keeps a late reply from reaching the views after the dialog has left the
        // window.
        request?.cancel()
    }

    /**
     * Full screen width, and null for both enter and exit animations.
     */
    override fun setWidthScale():Float {
        return 1f
     }

    override fun setEnterAnim(): Nothing? {
        return null
    }

    override fun setExitAnim(): Nothing? {
        return null
    }

}

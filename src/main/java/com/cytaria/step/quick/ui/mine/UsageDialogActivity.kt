/*
 * Shows a full-width panel anchored to the bottom of the window. It plays the frame animation held
 * by the iv_usage_anim image and stops it when the activity is destroyed.
 */
package com.cytaria.step.quick.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.cytaria.step.quick.R

class UsageDialogActivity : AppCompatActivity() {
  private var drawable: AnimationDrawable? = null
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.dialog_usage_layout)
    window.setGravity(Gravity.BOTTOM)
    // The width and height set here take effect only once the attributes are assigned back to
    // window.attributes below.
    val lp = window.attributes
    lp.width = WindowManager.LayoutParams.MATCH_PARENT
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    window.attributes = lp
    val usageIv = findViewById<ImageView>(R.id.iv_usage_anim)
    // The cast expects the layout to give this ImageView an AnimationDrawable as its drawable.
    drawable = usageIv.drawable as AnimationDrawable

    if (drawable != null) {
      drawable!!.start() //启动动画
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Stops the frames only while they are still running.
    if (drawable?.isRunning == true) {
      drawable!!.stop()
    }
  }
}

/*
 * Article screen that reads the integer "type" extra sent by the home fragment. It shows one of
 * three included layouts with a matching title and hides the other two, and the back icon finishes
 * it. All setup runs from BaseActivity's initView hook; initData does nothing.
 */
package com.cytaria.step.quick.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.util.StatusBarUtil

class ApplyNewsActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)

        // StatusBarUtil adjusts the top bar; this screen uses the padding variant, while the home
        // fragment uses setMargin.
        StatusBarUtil.setPaddingSmart(this, rlTop)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // A missing extra gives 0, which falls to the empty else branch, so the title and
        // visibilities stay as the layout inflated them.
        var type = intent.getIntExtra("type", 0)

        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_title).text = "不同的运动方式"

                findViewById<View>(R.id.include_news_one).visibility = View.VISIBLE

                findViewById<View>(R.id.include_news_two).visibility = View.GONE

                findViewById<View>(R.id.include_news_three).visibility = View.GONE
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "教你养成正确走路姿势"

                findViewById<View>(R.id.include_news_one).visibility = View.GONE

                findViewById<View>(R.id.include_news_two).visibility = View.VISIBLE

                findViewById<View>(R.id.include_news_three).visibility = View.GONE
            }
            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "如何正确运动锻炼身体"

                findViewById<View>(R.id.include_news_one).visibility = View.GONE

                findViewById<View>(R.id.include_news_two).visibility = View.GONE

                findViewById<View>(R.id.include_news_three).visibility = View.VISIBLE
            }
            else -> {

            }
        }
    }

    override fun initData() {

    }

    override fun setLayoutId(): Int = R.layout.activity_apply_news_layout
}

/*
 * Takes age, height and weight from the layout, computes a BMI rounded to one decimal and shows it
 * next to a text status band. initView wires the back button, a radio group that sets way, and the
 * calculate button. On each press the handler rereads the three EditTexts and validates them in
 * turn, stopping with a toast at the first failure. It then divides weight by the square of height
 * over 100 and picks the band table from way.
 */
package com.cytaria.step.quick.ui.home

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import java.math.BigDecimal

class BMICalculatorActivity : BaseActivity() {
    //BMI 判定标准
    var way = 1
    override fun setLayoutId(): Int {
        return R.layout.activity_bmi_calculator
    }

    /**
     * Registers every listener once; nothing is computed until the calculate button is pressed.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_bmi_top))
        StatusBarUtil.darkMode(this, false)
        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Checking rb_kg sets way to 1 and rb_jin sets it to 0; any other checked id leaves way as
        // it was.
        findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_kg -> {
                    way = 1
                }
                R.id.rb_jin -> {
                    way = 0
                }
            }
        }
        //计算bmi
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_cal_bmi), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The three fields are checked for emptiness in age, height, weight order, and
                // each empty one ends with the same 条件不足 toast in the matching else below; age is
                // only validated and never enters the result.
                if (findViewById<EditText>(R.id.et_age).text.toString().isNotEmpty()) {
                    if (findViewById<EditText>(R.id.et_height).text.toString().isNotEmpty()) {
                        if (findViewById<EditText>(R.id.et_weight).text.toString().isNotEmpty()) {
                            //年龄以0开头说明输入有误
                            if (findViewById<EditText>(R.id.et_age).text.toString().startsWith("0")) {
                                Toast.makeText(this@BMICalculatorActivity, "年龄输入有误！", Toast.LENGTH_SHORT).show()
                                return
                            }
                            //提前过滤一下情况
                            if (findViewById<EditText>(R.id.et_height).text.toString().startsWith(".")) {
                                Toast.makeText(this@BMICalculatorActivity, "身高输入有误！", Toast.LENGTH_SHORT).show()
                                return
                            } else if (findViewById<EditText>(R.id.et_height).text.toString().endsWith(".")) {
                                Toast.makeText(this@BMICalculatorActivity, "身高输入有误！", Toast.LENGTH_SHORT).show()
                                return
                            } else if (!findViewById<EditText>(R.id.et_height).text.toString().contains(".") && findViewById<EditText>(R.id.et_height).text.toString().startsWith("0") || findViewById<EditText>(R.id.et_height).text.toString().toDouble() == 0.0) {

                                // Because && binds tighter than ||, this rejects text with no
                                // point and a leading 0, such as 05, or any value equal to zero,
                                // such as 0.0, while 0.5 passes.
                                Toast.makeText(this@BMICalculatorActivity, "身高输入有误！", Toast.LENGTH_SHORT).show()
                                return
                            }
                            // Weight follows the same rules as height: no leading or trailing
                            // point, a leading 0 only with a decimal point, and no zero, so 0.5
                            // passes but 05 and 0.0 are rejected.
                            if (findViewById<EditText>(R.id.et_weight).text.toString().startsWith(".")) {

                                Toast.makeText(this@BMICalculatorActivity, "体重输入有误！", Toast.LENGTH_SHORT).show()
                                return
                            } else if (findViewById<EditText>(R.id.et_weight).text.toString().endsWith(".")) {

                                Toast.makeText(this@BMICalculatorActivity, "体重输入有误！", Toast.LENGTH_SHORT).show()
                                return
                            } else if (!findViewById<EditText>(R.id.et_weight).text.toString().contains(".") && findViewById<EditText>(R.id.et_weight).text.toString().startsWith("0") || findViewById<EditText>(R.id.et_weight).text.toString().toDouble() == 0.0) {

                                Toast.makeText(this@BMICalculatorActivity, "体重输入有误！", Toast.LENGTH_SHORT).show()
                                return
                            }

                            // Height is divided by 100 and squared; BigDecimal(Double) keeps the
                            // exact binary value of each quotient, so 170 gives about 1.7 times
                            // 1.7, roughly 2.89.
                            val height =
                                BigDecimal(findViewById<EditText>(R.id.et_height).text.toString().toDouble() / 100) * BigDecimal(findViewById<EditText>(
                                    R.id.et_height
                                ).text.toString().toDouble() / 100)
                            val weight = findViewById<EditText>(R.id.et_weight).text.toString()
                            // The weight text becomes a BigDecimal as typed and is divided to one
                            // decimal place with half-up rounding, so 70 over about 2.89 gives
                            // 24.22..., shown as 24.2.
                            val result = weight.toBigDecimal().divide(height, 1, BigDecimal.ROUND_HALF_UP)
                            val bmi_value = result.toString()
                            findViewById<TextView>(R.id.tv_bmi_value).text = bmi_value
                            // bmi_value always has exactly one decimal, so gaps between bands such
                            // as 22.9 to 23.0 hold no value; for 24.2, way 0 yields 过重 and way 1
                            // yields 正常.
                            when (way) {
                                0 -> {
                                    if (bmi_value.toDouble() <= 18.4) {
                                        findViewById<TextView>(R.id.tv_health_status).text = "偏瘦"
                                    } else if (bmi_value.toDouble() >= 18.5 && bmi_value.toDouble() <= 22.9) {
                                        findViewById<TextView>(R.id.tv_health_status).text = "正常"
                                    } else if (bmi_value.toDouble() >= 23.0 && bmi_value.toDouble() <= 29.9) {
                                        findViewById<TextView>(R.id.tv_health_status).text = "过重"
                                    } else {
                                        findViewById<TextView>(R.id.tv_health_status).text = "肥胖"
                                    }
                                }
                                1 -> {
                                    // The lowest band here includes 20.0 itself, and any value
                                    // above 31.9 reaches the final else.
                                    if (bmi_value.toDouble() <= 20) {
                                        findViewById<TextView>(R.id.tv_health_status).text = "偏瘦"
                                    } else if (bmi_value.toDouble() >= 20.1 && bmi_value.toDouble() <= 24.9) {
                                        findViewById<TextView>(R.id.tv_health_status).text = "正常"
                                    } else if (bmi_value.toDouble() >= 25.0 && bmi_value.toDouble() <= 31.9) {
                                        findViewById<TextView>(R.id.tv_health_status).text = "过重"
                                    } else {
                                        findViewById<TextView>(R.id.tv_health_status).text = "肥胖"
                                    }
                                }

                            }
                        }
                        else{
                            Toast.makeText(this@BMICalculatorActivity, "条件不足！", Toast.LENGTH_SHORT).show()
                            return
                        }
                    } else {
                        Toast.makeText(this@BMICalculatorActivity, "条件不足！", Toast.LENGTH_SHORT).show()
                        return
                    }
                } else {
                    Toast.makeText(this@BMICalculatorActivity, "条件不足！", Toast.LENGTH_SHORT).show()
                    return
                }
            }
        })

    }

    /**
     * Empty: all work happens in the click handler registered in initView.
     */
    override fun initData() {
    }
}

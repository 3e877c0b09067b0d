/*
 * Maps weather values to display resources: an air-quality label to a background drawable or a
 * text color, and an integer wind speed to a level from 0 to 12, each as a plain lookup with a
 * fallback.
 */
package com.cytaria.step.quick.ui.weather.util

import android.graphics.Color
import com.cytaria.step.quick.R

/**
 * 空气质量对应背景颜色
 */
fun getAqiIndexBg(s: String): Int {
    // Any label not listed gets the same drawable as 严重污染.
    return when (s) {
        "中度污染" -> R.drawable.aqi_middle
        "严重污染" -> R.drawable.aqi_great_severity
        "良" -> R.drawable.aqi_good
        "轻度污染" -> R.drawable.aqi_light
        "优" -> R.drawable.aqi_excellent
        "重度污染" -> R.drawable.aqi_severity
        else -> R.drawable.aqi_great_severity
    }
}

/**
 * 空气质量对应的字体颜色
 */
fun getAqiIndexColor(s: String): Int {
    // Unmatched labels share the color of 严重污染, matching the drawable fallback above.
    return when (s) {
        "中度污染" -> Color.parseColor("#E42324")
        "严重污染" -> Color.parseColor("#812525")
        "良" -> Color.parseColor("#F8D800")
        "轻度污染" -> Color.parseColor("#FE9250")
        "优" -> Color.parseColor("#49C628")
        "重度污染" -> Color.parseColor("#9F44D3")
        else -> Color.parseColor("#812525")
    }
}

/**
 * 风力级别
 */
fun getWindLevel(speed: Int): Int {
    // The ranges are contiguous, so each Int lands in exactly one branch; e.g. speed 30 lies in
    // 29..38 and gives level 5, and any negative speed gives 0.
    return when {

        speed < 1 -> {
            0
        }
        speed in 1..5 -> {
            1
        }
        speed in 6..11 -> {
            2
        }
        speed in 12..19 -> {
            3
        }
        speed in 20..28 -> {
            4
        }
        speed in 29..38 -> {
            5
        }
        speed in 39..49 -> {
            6
        }
        speed in 50..61 -> {
            7
        }
        speed in 62..74 -> {
            8
        }
        speed in 75..88 -> {
            9
        }
        speed in 89..102 -> {
            10
        }
        speed in 103..117 -> {
            11
        }
        speed > 117 -> {
            12
        }
        else -> {
            3
        }
    }
}

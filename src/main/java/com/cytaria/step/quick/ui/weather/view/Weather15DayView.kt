/*
 * Draws a temperature trend from the list passed to setList, with one equal-width column per
 * entry. onDraw scales all day and night temperatures into one shared vertical band, so the two
 * lines can be compared. Setting the list or the colours only stores them and invalidates; layout
 * is worked out afresh on each draw from the view's size and the text size.
 */
package com.cytaria.step.quick.ui.weather.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.cytaria.step.quick.ui.weather.bean.Weather15DayBean

/**
 * The 10/15-day trend chart: one column per day (weekday, day and night temperature) with a day
 * line and a night line.
 */
class Weather15DayView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var list: List<Weather15DayBean> = emptyList()
    private val dayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }
    private val nightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setList(list: List<Weather15DayBean>?) {
        this.list = list ?: emptyList()
        invalidate()
    }

    fun setDayAndNightLineColor(dayColor: Int, nightColor: Int) {
        dayPaint.color = dayColor
        nightPaint.color = nightColor
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Skips drawing on an empty list, which also keeps maxOf and minOf from throwing.
        if (list.isEmpty()) return
        val colW = width.toFloat() / list.size
        val text = textPaint.textSize
        // The band starts three text heights below the top, under the weekday row, and ends two
        // above the bottom, which leaves room for the night labels.
        val top = text * 3
        val bottom = height - text * 2
        val max = list.maxOf { maxOf(it.tempDay, it.tempNight) }
        val min = list.minOf { minOf(it.tempDay, it.tempNight) }
        // Maps max to top and min to bottom linearly; for example, top 90, bottom 240, min 10 and
        // max 20 put 15° at 165. Equal extremes would divide by zero, so all points then sit
        // mid-band.
        fun y(t: Int) = if (max == min) (top + bottom) / 2 else bottom - (t - min) * (bottom - top) / (max - min)
        list.forEachIndexed { i, b ->
            val x = colW * i + colW / 2
            canvas.drawText(b.weekDay ?: "", x, text, textPaint)
            canvas.drawText("${b.tempDay}°", x, y(b.tempDay) - text / 2, textPaint)
            canvas.drawText("${b.tempNight}°", x, y(b.tempNight) + text * 1.5f, textPaint)
            if (i > 0) {
                val p = list[i - 1]
                // Each segment joins the previous column's centre to this column's centre.
                canvas.drawLine(x - colW, y(p.tempDay), x, y(b.tempDay), dayPaint)
                canvas.drawLine(x - colW, y(p.tempNight), x, y(b.tempNight), nightPaint)
            }
        }
    }
}

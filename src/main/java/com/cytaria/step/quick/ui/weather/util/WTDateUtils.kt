package com.cytaria.step.quick.ui.weather.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object WTDateUtils {
    private val weeks = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /** null when the text is empty or does not fit the pattern. */
    fun strToDate(str: String?, pattern: String): Date? =
        try {
            if (str.isNullOrEmpty()) null else SimpleDateFormat(pattern, Locale.getDefault()).parse(str)
        } catch (e: Exception) {
            null
        }

    /** "" for a null date. */
    fun dateToStr(date: Date?, pattern: String): String =
        if (date == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** Weekday of a date starting yyyy-MM-dd, "今天"/"明天" for today and tomorrow. */
    fun getWeek(date: String?): String {
        val day = date?.take(10) ?: return ""
        val today = dateToStr(Date(), "yyyy-MM-dd")
        val tomorrow = dateToStr(Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd")
        return when (day) {
            today -> "今天"
            tomorrow -> "明天"
            else -> getWeekDay(day)
        }
    }

    /** Weekday ("周一") of a date starting yyyy-MM-dd. */
    fun getWeekDay(date: String?): String {
        val d = strToDate(date?.take(10), "yyyy-MM-dd") ?: return ""
        val c = Calendar.getInstance()
        c.time = d
        return weeks[c.get(Calendar.DAY_OF_WEEK) - 1]
    }
}

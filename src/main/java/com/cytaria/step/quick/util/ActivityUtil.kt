package com.cytaria.step.quick.util

import android.app.Activity

/**
 * The stack of resumed activities, so that all of them can be closed at once.
 */
class ActivityUtil private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        if (!activities.contains(activity)) activities.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }

    fun popAllActivity() {
        activities.toList().forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = ActivityUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}

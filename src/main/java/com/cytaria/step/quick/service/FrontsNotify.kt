/*
 * Builds and posts one ongoing notification with a custom layout that shows a coin amount and a
 * progress bar, and whose start view opens MainActivity. Each showNotification call rebuilds the
 * RemoteViews, manager and builder held in the object's fields, fills the views, then posts under
 * one fixed ID, so a later call replaces the earlier notification. Nothing is posted when
 * isInternetAvailable() returns false or coin is null or empty.
 */
package com.cytaria.step.quick.service

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.cytaria.step.quick.ui.MainActivity
import com.cytaria.step.quick.util.isInternetAvailable
import com.blankj.utilcode.util.ObjectUtils
import com.cytaria.step.quick.R

object FrontsNotify{

    lateinit var notificationManager: NotificationManager
    lateinit var notification: Notification
    lateinit var builder:NotificationCompat.Builder
    var  remoteViews:RemoteViews? = null

    fun showNotification(application: Application, coin :String? = null, progress:Int? = 0) {
        remoteViews = RemoteViews(application.packageName, R.layout.up_notificatio)
        notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. Creating the same channel ID again on
        // later calls leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("Notifa", application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(channel)
            builder = NotificationCompat.Builder(application, "Notifa")
        } else {
            builder = NotificationCompat.Builder(application)
        }
        if(isInternetAvailable()){
            // This check runs after the channel and builder are set up, so an empty coin still
            // refreshes those fields but posts nothing.
            if(ObjectUtils.isEmpty(coin)){
                return
            }
            builder.setSmallIcon(R.mipmap.ic_launcher_round)
            builder.setAutoCancel(false) //点击后不自动取消
            builder.setContent(remoteViews) //给builde设置得到的自定义RemoveView。
            //大一点的预览，和上面的内容一样
            builder.setCustomBigContentView(remoteViews)
            builder.setOngoing(true) //不能滑动也close不掉。
            builder.priority = NotificationCompat.PRIORITY_MAX
            remoteViews?.setTextViewText(R.id.tv_notification, "${coin}元")
            // A null progress becomes 0. The bar's maximum is 100, so for example 40 fills 40
            // percent of it.
            remoteViews?.setProgressBar(R.id.pb_notification, 100, progress?:0,false)
            // For example, null or 40 shows "0%" or "40%". Any value of 100 or more takes the else
            // branch and shows the fixed text instead of a percentage.
            if ((progress?:0) < 100) {
                remoteViews?.setTextViewText(R.id.tv_progress,"${progress?:0}%")
            } else {
                remoteViews?.setTextViewText(R.id.tv_progress,"100元")
            }
            val backIntent = Intent(application, MainActivity::class.java)
            backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // Request code 4 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls,
            // updating its extras. A mutability flag is required when targeting API 31 or later.
            val backPendingIntent = PendingIntent.getActivity(application, 4, backIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            remoteViews!!.setOnClickPendingIntent(R.id.iv_start,backPendingIntent)
            notification = builder.build()
            // The constant ID means reposting updates the visible notification instead of adding
            // another.
            notificationManager.notify(1539853, notification)
        }
    }
}

/*
 * Reads the UMENG_CHANNEL string from the application's manifest meta-data, falling back to
 * "official" when there is no meta-data or no such entry.
 */
package com.cytaria.step.quick.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * The distribution channel, from the manifest's UMENG_CHANNEL meta-data.
 */
object ChannelUtil {
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString("UMENG_CHANNEL") ?: "official"
    }
}

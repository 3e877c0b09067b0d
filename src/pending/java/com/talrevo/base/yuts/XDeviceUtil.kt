/*
 * Builds the parameter maps that report this app's metadata and device identifiers, one builder
 * per report type. Each builder reads app values from 中转AppInfo.get() and device values from
 * DeviceUtils, ClientInfoUtils and Settings, then hashes most identifiers with
 * XMD5Utils.stringToMD5 before storing them under short keys. The helpers getDeviceId, getAzem,
 * getAndoidId and getMd5Oaid keep the hashing and empty-value rules consistent between builders.
 * When no fingerprint is stored yet, several builders start a fetch through YSky, but the map
 * being built does not wait for it.
 */
package com.talrevo.base.yuts

import android.provider.Settings
import android.webkit.WebSettings
import com.talrevo.base.YSky
import com.talrevo.base.ext.isPhoneState
import com.talrevo.base.yok.YOkCallBack
import com.talrevo.base.ybase.YBastApp
import com.talrevo.base.ybuts.DeviceUtils
import shared.core.core.info.中转AppInfo
import shared.core.core.utils.ClientInfoUtils
import java.util.Locale

object XDeviceUtil {

    fun getDeviceId(): String {
        // Lowercased with the default locale, so the same id reads the same in every map that
        // carries it as muid or did.
        return DeviceUtils.getUniqueDeviceId().lowercase(Locale.getDefault())
    }

    /**
     * Uses camel-case appSource and puts the raw oaid under od, whereas most other builders pass
     * it through getMd5Oaid first.
     */
    fun getReport(oaid: String): Map<String, Any?> {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["appSource"] = 中转AppInfo.get().appSource
        params["channel"] = 中转AppInfo.get().channel
        params["appver"] = 中转AppInfo.get().appver
        params["od"] = oaid
        // A null Android ID is replaced by the literal "android_id" before hashing, while an empty
        // ID is hashed as it is.
        params["azid"] = XMD5Utils.stringToMD5(getAndoidId() ?: "android_id")
        params["azem"] = getAzem()
        params["os"] = "0"
        // The default user agent is read without building a WebView, so it may run on any thread
        // and the key is in the map before it is returned.
        params["uua"] = WebSettings.getDefaultUserAgent(YBastApp.yApp)
        // Milliseconds since the epoch, taken when the map is built.
        params["ts"] = System.currentTimeMillis()
        params["ml"] = DeviceUtils.getModel()
        // Colons are stripped and letters uppercased before hashing, so aa:bb:cc:dd:ee:ff is
        // hashed as AABBCCDDEEFF.
        params["mc"] = XMD5Utils.stringToMD5(DeviceUtils.getMacAddress().replace(":", "").uppercase(Locale.getDefault()))
        params["muid"] = getDeviceId()
        // The uid key is added only for a non-null, non-empty uid; otherwise it is absent rather
        // than empty.
        if (!中转AppInfo.get().uid.isNullOrEmpty()) {
            params["uid"] = 中转AppInfo.get().uid
        }
        // With no stored fingerprint the key is left out and a fetch starts whose finish callback
        // does nothing, so this map is returned without it.
        if (!中转AppInfo.get().getFingerprint().isNullOrEmpty()) {
            params["fingerprint"] = 中转AppInfo.get().getFingerprint()
        } else {
            YSky.getFingerprint(object : YOkCallBack() {
                override fun finish() {
                }
            })
        }
        return params
    }

    /**
     * Carries the same kinds of data as getReport but with snake-case app_source, a hashed oaid,
     * osver and brand, and the keys did, azidm and mcm in place of muid, azid and mc.
     */
    fun getReportOrKanHuMap(oaid: String): Map<String, Any?> {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["app_source"] = 中转AppInfo.get().appSource
        params["channel"] = 中转AppInfo.get().channel
        params["appver"] = 中转AppInfo.get().appver
        params["brand"] = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        params["os"] = "0"
        params["osver"] = DeviceUtils.getSDKVersionName()
        params["azem"] = getAzem()
        params["od"] = getMd5Oaid(oaid)
        params["azidm"] = XMD5Utils.stringToMD5(getAndoidId() ?: "android_id")
        params["did"] = getDeviceId()
        params["mcm"] = XMD5Utils.stringToMD5(DeviceUtils.getMacAddress().replace(":", "").uppercase(Locale.getDefault()))
        params["ml"] = DeviceUtils.getModel()
        params["ts"] = System.currentTimeMillis()
        params["uua"] = WebSettings.getDefaultUserAgent(YBastApp.yApp)
        if (!中转AppInfo.get().uid.isNullOrEmpty()) {
            params["uid"] = 中转AppInfo.get().uid
        }
        if (!中转AppInfo.get().getFingerprint().isNullOrEmpty()) {
            params["fingerprint"] = 中转AppInfo.get().getFingerprint()
        } else {
            YSky.getFingerprint(object : YOkCallBack() {
                override fun finish() {

                }
            })
        }
        // The aid is read from YMmkvUtils under ji_hua_aid with "" as default, and the safe call
        // also covers a null result; only a non-empty value is added.
        val aid = YMmkvUtils.getString("ji_hua_aid", "")
        if (aid?.isNotEmpty() == true) {
            params["aid"] = aid
        }
        return params
    }

    /**
     * android ID
     * @return
     */
    fun getAndoidId(): String? {
        // Read through the application's content resolver from YBastApp.yApp; the result is
        // nullable and each caller chooses its own fallback.
        return Settings.System.getString(
            YBastApp.yApp.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    /**
     * MD5 of the IMEI, or "" when phone state is not available
     *
     * @return
     */
    fun getAzem(): String {
        // Two checks guard the hash: isPhoneState must pass and the IMEI must be non-null and
        // non-empty, otherwise "" is returned instead of a hash.
        return if (isPhoneState()) {
            if (ClientInfoUtils.getImei().isNullOrEmpty()) "" else XMD5Utils.stringToMD5(ClientInfoUtils.getImei())
        } else ""
    }

    /**
     * Same checks as getAzem but returns the IMEI unhashed; getDeviceAntian is its only caller
     * here.
     */
    private fun getAntianAzem(): String {
        return if (isPhoneState()) {
            if (ClientInfoUtils.getImei().isNullOrEmpty()) "" else ClientInfoUtils.getImei()
        } else ""
    }

    /**
     * Has no ts, osver or fingerprint keys; uid follows the same add-only-when-present rule as the
     * other builders.
     */
    fun getDeviceActive(oaid: String): Map<String, Any?> {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["appSource"] = 中转AppInfo.get().appSource
        params["channel"] = 中转AppInfo.get().channel
        params["appver"] = 中转AppInfo.get().appver
        params["brand"] = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        params["os"] = "0"
        params["od"] = getMd5Oaid(oaid)
        params["azidm"] = XMD5Utils.stringToMD5(getAndoidId() ?: "android_id")
        params["azem"] = getAzem()
        params["uua"] = WebSettings.getDefaultUserAgent(YBastApp.yApp)
        params["ml"] = DeviceUtils.getModel()
        params["mcm"] = XMD5Utils.stringToMD5(DeviceUtils.getMacAddress().replace(":", "").uppercase(Locale.getDefault()))
        params["did"] = getDeviceId()
        if (!中转AppInfo.get().uid.isNullOrEmpty()) {
            params["uid"] = 中转AppInfo.get().uid
        }
        return params
    }

    /**
     * A missing Android ID or MAC gives "" instead of a hash here, azem comes unhashed from
     * getAntianAzem, and the caller's uuid goes out as atUuid.
     */
    fun getDeviceAntian(uuid: String, oaid: String): Map<String, Any?> {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["appSource"] = 中转AppInfo.get().appSource
        params["channel"] = 中转AppInfo.get().channel
        params["appver"] = 中转AppInfo.get().appver
        params["brand"] = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        params["os"] = "0"
        params["osver"] = DeviceUtils.getSDKVersionName()
        params["azem"] = getAntianAzem()
        params["od"] = getMd5Oaid(oaid)

        val androidId = getAndoidId()
        // Null and empty both give "", unlike the "android_id" fallback used by getReport and
        // several other builders.
        params["azidm"] = if (androidId.isNullOrEmpty()) {
            ""
        } else {
            XMD5Utils.stringToMD5(androidId)
        }
        val macAddress = DeviceUtils.getMacAddress()
        var mcm = ""
        // 02:00:00:00:00:00 is the placeholder MAC returned when the real one is hidden
        if (!macAddress.isNullOrEmpty() && "02:00:00:00:00:00" != macAddress) {
            // Only a MAC that is neither empty nor the placeholder reaches this hash; otherwise
            // mcm stays "".
            mcm = XMD5Utils.stringToMD5(macAddress.replace(":", "").uppercase(Locale.getDefault()))
        }
        params["mcm"] = mcm
        params["ml"] = DeviceUtils.getModel()
        params["uua"] = WebSettings.getDefaultUserAgent(YBastApp.yApp)
        params["atUuid"] = uuid
        return params
    }

    /**
     * Get指纹
     */
    fun getFingerprintMap(oaid: String): Map<String, Any?> {
        // Follows getDeviceAntian's empty-value rules for Android ID and MAC, but uses the hashed
        // IMEI from getAzem and has no osver, uid or atUuid.
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["appSource"] = 中转AppInfo.get().appSource
        params["channel"] = 中转AppInfo.get().channel
        params["appver"] = 中转AppInfo.get().appver
        params["os"] = "0"
        params["azem"] = getAzem()
        params["od"] = getMd5Oaid(oaid)

        val androidId = getAndoidId()
        params["azidm"] = if (androidId.isNullOrEmpty()) {
            ""
        } else {
            XMD5Utils.stringToMD5(androidId)
        }
        val macAddress = DeviceUtils.getMacAddress()
        var mcm = ""
        // 02:00:00:00:00:00 is the placeholder MAC returned when the real one is hidden
        if (!macAddress.isNullOrEmpty() && "02:00:00:00:00:00" != macAddress) {
            mcm = XMD5Utils.stringToMD5(macAddress.replace(":", "").uppercase(Locale.getDefault()))
        }

        params["mcm"] = mcm
        params["brand"] = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        params["ml"] = DeviceUtils.getModel()
        params["uua"] = WebSettings.getDefaultUserAgent(YBastApp.yApp)
        return params
    }

    fun getMd5Oaid(oaid: String): String {
        // For example, "" stays "", while any non-empty oaid becomes its MD5, so an absent oaid is
        // sent as an empty od rather than as a hash of the empty string.
        return if (oaid.isNotEmpty()) {
            XMD5Utils.stringToMD5(oaid)
        } else {
            ""
        }
    }

    /**
     * Uses the same keys as getReport, but the oaid goes through getMd5Oaid and brand is added.
     */
    fun getChannelTag(oaid: String): Map<String, Any?> {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["appSource"] = 中转AppInfo.get().appSource
        params["channel"] = 中转AppInfo.get().channel
        params["appver"] = 中转AppInfo.get().appver
        params["od"] = getMd5Oaid(oaid)
        params["azidm"] = XMD5Utils.stringToMD5(getAndoidId() ?: "android_id")
        params["azem"] = getAzem()
        params["os"] = "0"
        params["uua"] = WebSettings.getDefaultUserAgent(YBastApp.yApp)
        params["ts"] = System.currentTimeMillis()
        params["ml"] = DeviceUtils.getModel()
        params["mc"] = XMD5Utils.stringToMD5(DeviceUtils.getMacAddress().replace(":", "").uppercase(Locale.getDefault()))
        params["muid"] = getDeviceId()
        params["brand"] = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())
        if (!中转AppInfo.get().uid.isNullOrEmpty()) {
            params["uid"] = 中转AppInfo.get().uid
        }
        if (!中转AppInfo.get().getFingerprint().isNullOrEmpty()) {
            params["fingerprint"] = 中转AppInfo.get().getFingerprint()
        } else {
            YSky.getFingerprint(object :YOkCallBack(){
                override fun finish() {
                }
            })
        }

        return params
    }
}

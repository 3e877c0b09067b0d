/*
 * Fills in the title and text according to type. Only "0" gives the phone-state wording; every
 * other value, including the default "1", gives the storage wording.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.onViewClick

/**
 * Tells why a permission is needed: type "0" the phone state, otherwise storage.
 */
class PermissionDialog(context: Context, val type: String = "1") :
    BaseDialog(context, R.layout.dialog_permission) {

    override fun init() {
        if (type == "0") {
            findViewById<TextView>(R.id.tv_permission_title).text = "电话权限"
            findViewById<TextView>(R.id.tv_permission_content).text = "用于识别设备，保障账号与金币安全"
        } else {
            findViewById<TextView>(R.id.tv_permission_title).text = "存储权限"
            findViewById<TextView>(R.id.tv_permission_content).text = "用于保存和读取图片等文件，请在系统设置中允许"
        }
        // Back and outside touches stay off, so this button is the only way to close the dialog.
        onViewClick(findViewById<TextView>(R.id.tv_permission_know)) { dismiss() }
    }
}

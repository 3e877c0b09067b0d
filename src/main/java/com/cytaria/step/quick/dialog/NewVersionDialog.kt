/*
 * init puts a V before the version id and shows the notes. Only a mustUpdate of exactly "1" hides
 * the close icon and leaves the dialog uncancellable; any other value, including an empty one,
 * lets back or the icon close it.
 */
package com.cytaria.step.quick.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.onViewClick

/**
 * 新版本提示: the new version and what it brings; the update button opens the download address.
 * A must-update ("1") cannot be closed.
 */
class NewVersionDialog(
    val activity: Activity,
    val versionId: String,
    val versionBody: String,
    val downloadUrl: String,
    val mustUpdate: String
) : BaseDialog(activity, R.layout.dialog_new_version) {

    override fun init() {
        findViewById<TextView>(R.id.tv_version_id).text = "V$versionId"
        findViewById<TextView>(R.id.tv_version_body).text = versionBody
        if (mustUpdate == "1") {
            findViewById<ImageView>(R.id.iv_version_close).visibility = View.GONE
        } else {
            setCancelable(true)
            onViewClick(findViewById<ImageView>(R.id.iv_version_close)) { dismiss() }
        }
        // Tapping update does not dismiss the dialog, so a forced update stays on screen after the
        // download address opens through ACTION_VIEW.
        onViewClick(findViewById<TextView>(R.id.tv_version_update)) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        }
    }
}

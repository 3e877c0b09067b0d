/*
 * Appears after a permission is denied and offers two choices: cancel, or open this app's system
 * details page to grant the permission there. Both buttons are wired through RxUtils.doubleClick,
 * and both dismiss the dialog.
 */
package com.cytaria.step.quick.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import com.cytaria.step.quick.R
import com.cytaria.step.quick.util.RxUtils

class UnpermissionDialog(context: Context) :
    BaseDialog(context, R.layout.dialog_unpremisson){



    override fun init() {

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_can), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dismiss()
            }
        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_go_open), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Dismisses first, then opens the system app-details screen, where permissions are
                // granted by hand.
                dismiss()
                val intent: Intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Builds a package:<name> URI for this app, the data that
                // ACTION_APPLICATION_DETAILS_SETTINGS reads.
                val uri = Uri.fromParts("package", mcontext.packageName, null)
                intent.data = uri
                mcontext.startActivity(intent)
            }
        })
    }

    /**
     * A null return means BaseDialog starts no enter animation; the Void? type narrows the base's
     * Any?.
     */
    override fun setEnterAnim(): Void? {
        return null
    }

    override fun setExitAnim(): Void? {
        return null
    }

    /**
     * The same 0.8 of the screen width that BaseDialog already uses.
     */
    override fun setWidthScale(): Float {
        return 0.8f
    }


}

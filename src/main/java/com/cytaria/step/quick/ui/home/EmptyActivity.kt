/*
 * Opens the system Settings screen through an Intent with Settings.ACTION_SETTINGS, then finishes
 * itself at once without setting any content view.
 */
package com.cytaria.step.quick.ui.home

import android.content.Intent
import android.os.Bundle
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity

class EmptyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var intent = Intent()
        intent.action = Settings.ACTION_SETTINGS
        startActivity(intent)
        finish()
    }
}

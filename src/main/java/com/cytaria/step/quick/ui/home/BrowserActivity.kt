/*
 * Launches the browser package named below if it has a launch intent, then finishes in either
 * case, showing no screen of its own.
 */
package com.cytaria.step.quick.ui.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class BrowserActivity:AppCompatActivity()  {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = packageManager.getLaunchIntentForPackage("com.heytap.browser")
        // 浏览器未安装时没有启动 Intent
        if (intent != null) {
            startActivity(intent)
        }
        finish()
    }
}

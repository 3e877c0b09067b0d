// Stand-in for Anko commons (org.jetbrains.anko:anko-commons, not served here): the
// Activity.startActivityForResult<T>() helper of its Intents.kt that the app calls.
package org.jetbrains.anko

import android.app.Activity
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivityForResult(this, T::class.java, requestCode, params)

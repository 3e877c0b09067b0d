// Stand-in for Anko commons (org.jetbrains.anko:anko-commons, not served here): the
// Context.startActivity<T>() helper of its Intents.kt that the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

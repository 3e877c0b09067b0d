// Stand-in for Anko's Sdk27Properties (org.jetbrains.anko:anko-sdk27, not served here): the
// TextView.textColor property the app sets, reading and writing the view's text colour.
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

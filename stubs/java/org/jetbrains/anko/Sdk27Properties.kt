// Stand-in for Anko (org.jetbrains.anko:anko-sdk27, not served here): the TextView.textColor property.
package org.jetbrains.anko

import android.widget.TextView

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

package com.cytaria.step.quick.util

import android.view.View

/** Runs action on each click of view. */
fun onViewClick(view: View, action: () -> Unit) {
    view.setOnClickListener { action() }
}

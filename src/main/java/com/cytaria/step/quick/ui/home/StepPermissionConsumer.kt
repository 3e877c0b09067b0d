package com.cytaria.step.quick.ui.home

import com.cytaria.step.quick.dialog.UnpermissionDialog
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

/**
 * The grant or deny branching of bubble 1's step-count permission request in FirstBubbleClickListener.
 */
class StepPermissionConsumer(private val fragment: HomeFragment) :
        Consumer<Permission> {
    override fun accept(permission: Permission) {
        if (permission.granted) {
            fragment.getCoin()
        } else {
            UnpermissionDialog(fragment.requireActivity()).show()
        }
    }
}

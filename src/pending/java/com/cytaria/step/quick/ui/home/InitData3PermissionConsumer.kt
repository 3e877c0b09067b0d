package com.cytaria.step.quick.ui.home

import com.cytaria.step.quick.dialog.UnpremissonDialog
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

/**
 * This does the same grant or deny branching as the inline subscriber in InitDataEventListener.
 */
class InitData3PermissionConsumer(private val fragment: HomeFragment) :
        Consumer<Permission> {
    override fun accept(permission: Permission) {
        if (permission.granted) {
            fragment.getCoin()
        } else {
            UnpremissonDialog(fragment.requireActivity()).show()
        }
    }
}

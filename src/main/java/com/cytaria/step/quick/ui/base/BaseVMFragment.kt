package com.cytaria.step.quick.ui.base

import android.os.Bundle
import com.cytaria.step.quick.vm.base.BaseViewModel

/**
 * A fragment with a view model, made and observed once in onCreate, before the first view.
 */
abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {
    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = initVM()
        startObserve()
    }
}

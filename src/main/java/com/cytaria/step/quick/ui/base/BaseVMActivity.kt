package com.cytaria.step.quick.ui.base

import android.os.Bundle
import com.cytaria.step.quick.vm.base.BaseViewModel

/**
 * An activity with a view model: it is made and observed before initView runs.
 */
abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {
    lateinit var mViewModel: VM

    abstract fun initVM(): VM?

    abstract fun startObserve()

    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = initVM()!!
        startObserve()
        super.initActivity(savedInstanceState)
    }
}

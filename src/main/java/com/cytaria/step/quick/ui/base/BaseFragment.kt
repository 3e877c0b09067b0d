/*
 * Base fragment that inflates the layout from setLayoutResId and delays initView and then initData
 * until the first onResume in which it is not hidden. isLoaded records that this has run and is
 * cleared in onDestroyView, so a rebuilt view is set up again.
 */
package com.cytaria.step.quick.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    private var isLoaded = false

    abstract fun setLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    open fun onFragmentFirstVisible() {
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment is skipped here and gets set up on a later onResume while visible.
        if (!isLoaded && !isHidden) {
            onFragmentFirstVisible()
            isLoaded = true
        }
    }


}

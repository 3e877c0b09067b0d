/*
 * Feeds a list of fragments to a ViewPager2 through FragmentStateAdapter, returning the fragment
 * stored at each position and the list size as the page count. The four-argument constructor also
 * records page titles and goes through setFragments, which removes the currently held fragments
 * from the given FragmentManager before installing the new list.
 */
package com.cytaria.step.quick.ui.weather.adapter

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter

class WKBaseFragmentAdapter : FragmentStateAdapter {
	@JvmField
	var fragmentList: List<Fragment> = ArrayList()
	@JvmField
	var mTitles: List<String>? = null
	
	constructor(activity: FragmentActivity, fm: FragmentManager, fragmentList: List<Fragment>) : super(
		activity) {
		this.fragmentList = fragmentList
	}
	
	constructor(activity: FragmentActivity, fm: FragmentManager, fragmentList: List<Fragment>, mTitles: List<String>) : super(
		activity) {
		this.mTitles = mTitles
		setFragments(fm, fragmentList, mTitles)
	}
	
	// Removes the previously held fragments from the manager before switching to the new list
	@SuppressLint("CommitTransaction")
	private fun setFragments(fm: FragmentManager, fragmentList: List<Fragment>, titles: List<String>) {
		mTitles = titles
		val tx = fm.beginTransaction()
		for (f in this.fragmentList) {
			tx.remove(f)
		}
		tx.commit()
		// Runs the removal immediately so the old fragments are gone before the list is swapped
		// and the pager is told to refresh.
		fm.executePendingTransactions()
		this.fragmentList = fragmentList
		notifyDataSetChanged()
	}
	
	override fun createFragment(position: Int): Fragment {
		return fragmentList.get(position)
	}
	
	override fun getItemCount(): Int {
		return fragmentList.size
	}
}

/*
 * Hosts three tab fragments in the flt_main container and switches between them from the ll_one,
 * ll_ques and ll_mine bars. Each fragment is created on first selection and added once; after that
 * it is only hidden or shown, so it keeps its state while another tab is visible. A tab's
 * isSelected flag marks the current tab. A click on the current tab is ignored. A click on another
 * tab hides every existing fragment, resets all tab styles through updateDefault, styles the
 * chosen tab and commits. Back needs two presses within two seconds to finish.
 */
package com.cytaria.step.quick.ui

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.cytaria.step.quick.R
import com.cytaria.step.quick.ui.base.BaseActivity
import com.cytaria.step.quick.ui.home.ApplyHomeFragment
import com.cytaria.step.quick.ui.mine.MineFragment
import com.cytaria.step.quick.ui.question.QuestionFragment

import kotlinx.android.synthetic.main.activity_main.*

import com.gyf.immersionbar.ImmersionBar

class MainActivity : BaseActivity() {

    /**
     * Typed as Fragment but filled with ApplyHomeFragment. Each of the three fields stays null
     * until its tab is first opened; initView fills this one.
     */
    var homeFragment: Fragment? = null
    var questionFragment: QuestionFragment? = null
    var mineFragment: MineFragment? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Hides whichever fragments exist, so only the one added or shown afterwards in the same
     * transaction stays visible.
     */
    private fun hideFragments(transaction:FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
        if (questionFragment != null) {
            transaction.hide(questionFragment!!)
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment!!)
        }
    }

    override fun initData() {

    }

    /**
     * Requires homeFragment to be set first, which initView does. It marks the home tab selected,
     * so clicks on that tab do nothing until another tab is chosen.
     */
    private fun setDefaultFragment(){
        ImmersionBar.with(this).apply {
            statusBarDarkFont(true)
            init()
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.flt_main, homeFragment!!)
        transaction .commit()
        tv_one.setTextColor(resources.getColor(R.color.black))
        iv_one.setImageResource(R.mipmap.home_press)
        ll_one.isSelected = true
    }

    /**
     * Clears every isSelected flag and gives all three tabs the grey text and normal icon. Callers
     * then restyle only the chosen tab.
     */
    private fun updateDefault(){
        ll_one.isSelected = false
        ll_ques.isSelected = false
        ll_mine.isSelected = false
        tv_one.setTextColor(resources.getColor(R.color.gray_C))
        tv_ques.setTextColor(resources.getColor(R.color.gray_C))
        tv_mine.setTextColor(resources.getColor(R.color.gray_C))
        iv_one.setImageResource(R.mipmap.home_nom)
        iv_ques.setImageResource(R.mipmap.que_nom)
        iv_mine.setImageResource(R.mipmap.mine_nom)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Guarded so that the non-null assertion in setDefaultFragment holds.
        if(homeFragment==null){
            homeFragment = ApplyHomeFragment()
        }
        setDefaultFragment()
        // Each of the three listeners follows the same order: skip if the tab is already current,
        // hide all fragments, reset tab styles, reapply the dark status bar font, add or show the
        // target, style its tab, then commit.
        ll_one.setOnClickListener {
            if(ll_one.isSelected){
                return@setOnClickListener
            }
            var transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            updateDefault()
            ImmersionBar.with(this).apply {
                statusBarDarkFont(true)
                init()
            }
            if(homeFragment ==null){
                homeFragment = ApplyHomeFragment()
                transaction.add(R.id.flt_main, homeFragment!!)
            }else{
                transaction.show(homeFragment!!)
            }
            tv_one.setTextColor(resources.getColor(R.color.black))
            iv_one.setImageResource(R.mipmap.home_press)
            ll_one.isSelected = true
            transaction.commit()
        }

        ll_ques.setOnClickListener {
            if(ll_ques.isSelected){
                return@setOnClickListener
            }
            var transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            updateDefault()
            ImmersionBar.with(this).apply {
                statusBarDarkFont(true)
                init()
            }
            // The first visit adds the fragment to the container; later visits only show the
            // instance already added.
            if(questionFragment ==null){
                questionFragment = QuestionFragment()
                transaction.add(R.id.flt_main, questionFragment!!)
            }else{
                transaction.show(questionFragment!!)
            }
            tv_ques.setTextColor(resources.getColor(R.color.black))
            iv_ques.setImageResource(R.mipmap.que_press)
            ll_ques.isSelected = true
            transaction.commit()
        }

        ll_mine.setOnClickListener {
            if(ll_mine.isSelected){
                return@setOnClickListener
            }
            var transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            updateDefault()
            ImmersionBar.with(this).apply {
                statusBarDarkFont(true)
                init()
            }
            if(mineFragment ==null){
                mineFragment = MineFragment()
                transaction.add(R.id.flt_main, mineFragment!!)
            }else{
                transaction.show(mineFragment!!)
            }
            tv_mine.setTextColor(resources.getColor(R.color.black))
            iv_mine.setImageResource(R.mipmap.mine_press)
            ll_mine.isSelected = true
            transaction.commit()
        }
    }

    /**
     * Time of the last back press that showed the toast. Starting at 0 makes the first press show
     * the toast.
     */
    var firstTime:Long = 0
    override fun onBackPressed() {
        val secondTime: Long = System.currentTimeMillis()
        // Example: a press at 10000 ms with firstTime 0 gives a difference of 10000 and shows the
        // toast. A press at 11500 gives a difference of 1500 and finishes. A press at 13000
        // instead gives a difference of 3000 and shows the toast again.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime;
        } else {
            finish()
        }
    }

    /**
     * Only delegates to the superclass, so key-up handling is unchanged.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }
}

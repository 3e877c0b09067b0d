/*
 * Shows the user's account screen: coin balance, estimated cash, today's coins and nickname, plus
 * a push toggle and rows that open other screens. initView fixes which header and rows are visible
 * and registers click handlers through RxUtils.doubleClick. initData syncs the push checkbox and
 * asks the view model for the account. startObserve writes each non-null UserBean into the views
 * and into AppDataHolder, and onHiddenChanged asks for the account again each time the fragment is
 * shown. The version row runs an update check on an IO coroutine and opens a NewVersionDialog on
 * the main thread only when the server version is newer.
 */
package com.cytaria.step.quick.ui.mine

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.cytaria.step.quick.R
import com.cytaria.step.quick.bean.UpdateInfoBean
import com.cytaria.step.quick.bean.UpdateRequest
import com.cytaria.step.quick.bean.UserBean
import com.cytaria.step.quick.dialog.NewVersionDialog
import com.cytaria.step.quick.http.RetrofitClient
import com.cytaria.step.quick.ui.base.BaseVMFragment
import com.cytaria.step.quick.ui.withdraw.WithdrawRecordActivity
import com.cytaria.step.quick.util.AppVersionUtils
import com.blankj.utilcode.util.AppUtils
import com.cytaria.step.quick.util.ChannelUtil
import com.blankj.utilcode.util.LogUtils
import com.cytaria.step.quick.util.RxUtils
import com.cytaria.step.quick.util.StatusBarUtil
import com.blankj.utilcode.util.ToastUtils
import com.cytaria.step.quick.vm.UserViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.app.data.holder.AppDataHolder
import base.lib.app.core.config.PushSetting
import com.cytaria.step.quick.util.onViewClick
import org.jetbrains.anko.internals.AnkoInternals
import org.koin.androidx.viewmodel.ext.android.getViewModel

class MineFragment : BaseVMFragment<UserViewModel>() {
    /**
     * Holds the job of the latest update check; each tap on the version row overwrites it with the
     * new coroutine's job.
     */
    var updateCheckJob: Job? = null
    /**
      * 检查更新 版本信息弹窗
     */
    var versionDialog: NewVersionDialog? = null



    override fun initData() {
        // The toggle state lives in the view's selected flag rather than its checked flag, and
        // starts from the stored PushSetting.isPushEnabled value.
        requireView().findViewById<CheckBox>(R.id.check_push).setSelected(PushSetting.isPushEnabled)
        // Each click flips the selected flag and writes the new value back, so the view and the
        // setting stay equal; for example, enabled true becomes selected false and then
        // PushSetting false.
        onViewClick(requireView().findViewById<CheckBox>(R.id.check_push)) {
            requireView().findViewById<CheckBox>(R.id.check_push).setSelected(!requireView().findViewById<CheckBox>(R.id.check_push).isSelected())
            PushSetting.isPushEnabled = requireView().findViewById<CheckBox>(R.id.check_push).isSelected()
        }
        // The account arrives later through userLiveData and is drawn by the observer set up in
        // startObserve.
        mViewModel.getAccount()
    }

    override fun setLayoutResId(): Int = R.layout.fragment_mine


    /**
     * Koin's getViewModel resolves the UserViewModel instance used as mViewModel.
     */
    override fun initVM(): UserViewModel = getViewModel()


    override fun initView() {
        // The status bar padding goes on the notag header because that is the header made visible
        // just below.
        StatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.rl_mine_top_notag))
        // Only the notag header is shown, so iv_kefu_notag is the service icon the user can reach;
        // the handler on iv_kefu sits on a hidden view.
        requireView().findViewById<RelativeLayout>(R.id.rl_mine_top).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rl_mine_top_notag).visibility = View.VISIBLE

        // The withdrawal record row and its divider are hidden; its click handler is still
        // registered below but cannot fire while the row is GONE.
        requireView().findViewById<RelativeLayout>(R.id.rl_tx_detail).visibility = View.GONE
        requireView().findViewById<View>(R.id.view_one).visibility = View.GONE

        // The settings row and its divider are the only optional row left visible.
        requireView().findViewById<RelativeLayout>(R.id.rl_mine_setting).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.view_two).visibility = View.VISIBLE

        // The permission row and its divider are hidden, like the withdrawal row.
        requireView().findViewById<RelativeLayout>(R.id.rl_mine_permission).visibility = View.GONE
        requireView().findViewById<View>(R.id.view_three).visibility = View.GONE

        // Shows the installed version name, the same value the update check compares against.
        requireView().findViewById<TextView>(R.id.tv_version).text = AppUtils.getAppVersionName().toString()

        // Both service icons open OnlineServiceActivity with no extras.
        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_kefu), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AnkoInternals.internalStartActivity(requireActivity(), OnlineServiceActivity::class.java, arrayOf())
            }
        })

        RxUtils.doubleClick(requireView().findViewById<ImageView>(R.id.iv_kefu_notag), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AnkoInternals.internalStartActivity(requireActivity(), OnlineServiceActivity::class.java, arrayOf())
            }
        })

        RxUtils.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_tx_detail), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AnkoInternals.internalStartActivity(requireActivity(), WithdrawRecordActivity::class.java, arrayOf())
            }
        })
        RxUtils.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_mine_setting), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AnkoInternals.internalStartActivity(requireActivity(), SettingActivity::class.java, arrayOf())
            }
        })
        RxUtils.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_mine_permission), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AnkoInternals.internalStartActivity(requireActivity(), PermissionActivity::class.java, arrayOf())
            }
        })
        RxUtils.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_privacy_policy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                AnkoInternals.internalStartActivity(requireActivity(), ProtocolActivity::class.java, arrayOf())
            }
        })
        RxUtils.doubleClick(requireView().findViewById<RelativeLayout>(R.id.rl_version_update), object : RxUtils.OnEvent {
            override fun onEventClick() {
                //请求 版本接口
                val bean = UpdateRequest()
                // appSource and configKey are fixed values; only the channel name varies, read
                // from ChannelUtil for this install.
                bean.appSource = "kjb"
                bean.channelName=ChannelUtil.getChannel(requireContext())
                bean.configKey="version_message_info"
                // The request runs on the IO dispatcher, and its job is kept in updateCheckJob.
                updateCheckJob = CoroutineScope(Dispatchers.IO).launch {
                    try {

                        // Any exception thrown here or further down in the block is caught below
                        // and shows the failed-check toast.
                        val result = RetrofitClient(1).getService().getUpdate(bean)
                        // A non-200 code or null data skips to the else branch, which shows the
                        // already-latest toast rather than an error.
                        if (result.code == 200 && result.data != null) {
                            when {
                                // An empty or null configValue carries no version info and counts
                                // as already up to date.
                                result.data?.configValue.isNullOrEmpty() -> {
                                    ToastUtils.showShort("您已是最新版本")
                                }

                                else -> {
                                    // configValue is a JSON string, parsed by Gson into
                                    // UpdateInfoBean.
                                    val updateBean = result.data
                                    val versionBean: UpdateInfoBean? =
                                        Gson().fromJson<UpdateInfoBean>(updateBean.configValue, UpdateInfoBean::class.java)
                                    when {
                                        // Only status 1 continues; any other status shows the
                                        // already-latest toast and returns from the coroutine.
                                        updateBean.status==1 -> {
                                        }
                                        else -> {
                                            ToastUtils.showShort("您已是最新版本")
                                            return@launch
                                        }
                                    }

                                    when {
                                        // A missing bean or versionId ends the check silently,
                                        // with no toast.
                                        versionBean == null || versionBean.versionId == null -> {
                                            return@launch
                                        }
                                        else -> {
                                            when {
                                                // The dialog opens only when hasUpdate says the
                                                // installed version name is older than the server's
                                                // versionId.
                                                AppVersionUtils.hasUpdate(
                                                    AppUtils.getAppVersionName(),
                                                    versionBean.versionId!!
                                                                     ) -> {
                                                    // The non-null assertions throw if versionBody,
                                                    // downloadUrl or mustUpdate is missing. The catch
                                                    // below then turns that into the failed-check toast.
                                                    // A dialog is built and shown on the main thread.
                                                    withContext(Dispatchers.Main) {
                                                    // requireActivity throws if the fragment has been
                                                    // detached while the request was running, and the
                                                    // catch then shows the failed-check toast.
                                                    versionDialog = NewVersionDialog(requireActivity(),
                                                                                     versionBean.versionId!!,
                                                                                     versionBean.versionBody!!,
                                                                                     versionBean.downloadUrl!!,
                                                                                     versionBean.mustUpdate!!)
                                                    // The dialog is kept in versionDialog after it is
                                                    // shown.
                                                    versionDialog!!.show()
                                                    }
                                                }
                                                else -> {
                                                    ToastUtils.showShort("您已是最新版本")
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            ToastUtils.showShort("您已是最新版本")
                        }
                    } catch (e: Exception) {
                        // Any failure (network, JSON parsing, a missing field) says the check
                        // failed, not that the installed version is the latest.
                        ToastUtils.showShort("检查更新失败，请稍后重试")
                    }
                }
            }
        })
    }

    /**
     * This callback fires when the fragment is shown or hidden as a hidden fragment, not through a
     * full lifecycle restart.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtils.e("MineFragment onHiddenChanged $hidden")
        // The account is reloaded only on becoming visible, so balances refresh each time the user
        // returns to this screen.
        if (!hidden) {
            mViewModel.getAccount()
        }
    }

    override fun startObserve() {
        // The fragment itself is the lifecycle owner, and null values are ignored, leaving the
        // previous text in place.
        mViewModel.userLiveData.observe(this, Observer<UserBean> {
            if (it != null) {

                // The latest UserBean is stored in the AppDataHolder singleton before the views
                // are updated.
                AppDataHolder.getInstance().userBean = it
                requireView().findViewById<TextView>(R.id.tv_my_coins).text = it.coin
                // The cash text is a prefix plus coinRMB; for example, coinRMB "1.5" gives
                // "约¥1.5".
                requireView().findViewById<TextView>(R.id.tv_my_cash).text = "约¥" + it.coinRMB
                // For example, todayCoin 30 gives "今日获得金币：30金币".
                requireView().findViewById<TextView>(R.id.tv_today_coins).text = "今日获得金币：" + it.todayCoin + "金币"
                requireView().findViewById<TextView>(R.id.tv_account).text = it.checkNick
            }
        })
    }




}

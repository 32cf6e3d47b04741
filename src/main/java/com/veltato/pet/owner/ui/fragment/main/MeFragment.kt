/*
 * Builds the "me" profile screen: it loads the account name and avatar, shows the cache size and
 * sends taps to other activities or confirmation dialogs. A scroll listener switches the
 * navigation bar and status bar between a see-through look and a solid white look.
 * onActivityCreated wires the listeners and creates hotLineHelper. onResume then calls loadData
 * and refreshMsg each time the fragment comes back to the foreground. The mMessage icon is
 * assigned in initNavigationBar and changed by the scroll listener, so it must be set before any
 * scroll event arrives.
 */
package com.veltato.pet.owner.ui.fragment.main

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.CleanMessageUtil
import com.fennovel.basesevice.view.ImageTextHeadView
import com.fennovel.basesevice.view.LinearItemView
import com.fennovel.basesevice.view.NavigationView
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.resp.UserInfo
import com.veltato.pet.owner.entitys.resp.UserInfoResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.business.BusinessBidActivity
import com.veltato.pet.owner.ui.activity.fence.FenceListActivity
import com.veltato.pet.owner.ui.activity.pet.AddPetActivity
import com.veltato.pet.owner.ui.activity.user.AboutActivity
import com.veltato.pet.owner.ui.activity.user.AlarmSettingActivity
import com.veltato.pet.owner.ui.activity.user.DeviceRepairActivity
import com.veltato.pet.owner.ui.activity.user.DeviceUnBindActivity
import com.veltato.pet.owner.ui.activity.user.FeedbackActivity
import com.veltato.pet.owner.ui.activity.user.MyMsgActivity
import com.veltato.pet.owner.ui.activity.user.SecurityCenterActivity
import com.veltato.pet.owner.ui.activity.user.UserInfoActivity
import com.veltato.pet.owner.ui.fragment.BaseFragment
import com.veltato.pet.owner.utils.HotLineHelper
import com.veltato.pet.owner.utils.SharedPre

/**
 * The fragment is the single click listener for every clickable view it wires, and onClick tells
 * them apart by view id.
 */
class MeFragment: BaseFragment(), View.OnClickListener {
    override fun initNavigationBar() {
        // The nav bar's right button uses this fragment as its listener, so its taps reach onClick
        // along with the other views.
        mMessage = requireView().findViewById<NavigationView>(R.id.nav_bar).rightButton
        mMessage.setImageResource(R.drawable.comm_navbar_white_ico_message)
        mMessage.setOnClickListener(this)

        requireView().findViewById<NavigationView>(R.id.nav_bar).showBackButton(false)
        // The status bar gets the same colour that the scroll listener restores when the content
        // is scrolled back near the top.
        ImmersionBar.with(this)
                .statusBarColor(R.color.comm_send_vericode)
                .fitsSystemWindows(true)
                .init()
    }

    private var userInfo: UserInfo? = null

    /**
     * hotLineHelper is lateinit and is only read in onClick, so it must be created here before the
     * customer-service row can be tapped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setOnClickListener()

        // Switch the navigation bar between its transparent and solid look once the content scrolls
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener { view: NestedScrollView?, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > 10) {
                // The listener runs on every scroll change, and this branch is chosen only when
                // scrollY is above 10. For example, scrollY 11 gives the white bar with a title,
                // while any value from 0 to 10 gives the see-through bar. ImmersionBar is set up
                // again on each event, even when the look does not change.
                requireView().findViewById<NavigationView>(R.id.nav_bar).apply {

                    this.navTitleView.setTextColor(this@MeFragment.resources.getColor(R.color.common_text_1))
                    this.navTitleView.text = getString(R.string.me_str)
                    this.navTitleView.visibility = View.VISIBLE
                    this.setNavBackgroundColor(this@MeFragment.resources.getColor(R.color.common_white))

                    // reset() clears the earlier ImmersionBar settings before white with dark font
                    // is applied. The other branch also calls reset() so that the dark-font flag
                    // set here does not carry over.
                    ImmersionBar.with(this@MeFragment)
                            .reset()
                            .statusBarColor(R.color.common_white)
                            .statusBarDarkFont(true)
                            .fitsSystemWindows(true)
                            .init()
                }
                // The message icon turns black so it stays visible on the white background set
                // above.
                mMessage.setImageResource(R.drawable.comm_navbar_black_ico_message)

            } else {
                requireView().findViewById<NavigationView>(R.id.nav_bar).apply {
                    this.navTitleView.setTextColor(this@MeFragment.resources.getColor(R.color.common_white))
                    this.navTitleView.text = ""
                    this.navTitleView.visibility = View.GONE
                    // Only the background's alpha is changed here, and the safe call skips this
                    // step when navBackground is null.
                    navBackground?.alpha = 0
                    ImmersionBar.with(this@MeFragment)
                            .reset()
                            .statusBarColor(R.color.comm_send_vericode)
                            .fitsSystemWindows(true)
                            .init()
                }
                mMessage.setImageResource(R.drawable.comm_navbar_white_ico_message)
            }
        }
        hotLineHelper = HotLineHelper(requireContext())
    }

    /**
     * The cache size is shown right away from local data, and the user info then arrives later by
     * callback. A successful call and a failed call both end in refreshUI.
     */
    override fun loadData() {
        requireView().findViewById<LinearItemView>(R.id.user_me_clear).setRightText(CleanMessageUtil.getTotalCacheSize(mContext).toString())

        NetwrokApiOpertesImpl.get().getUserInfo(object : ResponseInterceListener<UserInfoResp>(mContext) {
            override fun onResponseData(reponse: ResponseObject<UserInfoResp>?) {
                // If the response, its result or its data is null, refreshUI gets null and shows
                // the saved name instead.
                this@MeFragment.refreshUI(reponse?.result?.data)
            }

            override fun onErrorData(error: Exception?) {
                this@MeFragment.refreshUI(null)
            }

        })
    }

    /**
     * The callback may arrive after the view is gone, so the guard uses view?. rather than
     * requireView(), which would throw. On null, only the name saved in SharedPre under
     * "USER_NAME" is shown and the avatar is left as it is. On success, the name is saved there
     * and the user is stored on MainApplication, so a later failed load can still show the name.
     */
    fun refreshUI(userInfo: com.veltato.pet.owner.entitys.resp.UserInfo?) {
        if (view?.findViewById<TextView>(R.id.user_me_account) == null) {
            return
        }
        if (userInfo == null) {
            requireView().findViewById<TextView>(R.id.user_me_account).text = SharedPre.getInstance(mContext).getString("USER_NAME")
        } else {
            SharedPre.getInstance(mContext).saveString("USER_NAME", userInfo.name)
            MainApplication.get().userInfo = userInfo
            requireView().findViewById<TextView>(R.id.user_me_account).text = userInfo.name

            requireView().findViewById<ImageTextHeadView>(R.id.head_view).setContent(userInfo.avatar, userInfo.name, true)
        }
    }

    fun setStatusBar() {
        // The nav bar is passed to ImmersionBar as the title bar, so the library lays it out below
        // the status bar.
        ImmersionBar.with(this)
                .titleBar(requireView().findViewById<NavigationView>(R.id.nav_bar))
                .init()
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_me
    }

    lateinit var mMessage: ImageView

    /**
     * Both calls run on every resume, so the name, avatar, cache size and unread badge are fetched
     * again whenever this screen returns, for example after a started activity closes.
     */
    override fun onResume() {
        super.onResume()
        loadData()
        refreshMsg()
    }

    private lateinit var hotLineHelper: HotLineHelper

    fun refreshMsg() {
        // The badge shows the unread count kept on MainApplication; nothing is fetched here.
        requireView().findViewById<NavigationView>(R.id.nav_bar)?.showRightMsgSize(MainApplication.get().unReadCount)
    }



    /**
     * Every id registered here needs a matching branch in onClick, or a tap on that view does
     * nothing. The nav bar's right button is registered in initNavigationBar instead.
     */
    private fun setOnClickListener() {
        requireView().findViewById<Button>(R.id.btn_fence_manager).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_warn_setting).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_security).setOnClickListener(this)
        requireView().findViewById<LinearItemView>(R.id.txt_add_pet).setOnClickListener(this)
        requireView().findViewById<LinearItemView>(R.id.user_me_clear).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.txt_exsit).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_user_info).setOnClickListener(this)
        requireView().findViewById<LinearItemView>(R.id.user_me_about).setOnClickListener(this)
        requireView().findViewById<LinearItemView>(R.id.txt_unbind_device).setOnClickListener(this)
        requireView().findViewById<LinearItemView>(R.id.txt_customer_service).setOnClickListener(this)
        requireView().findViewById<LinearItemView>(R.id.btn_feedback).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_business_bid).setOnClickListener(this)
        requireView().findViewById<LinearItemView>(R.id.txt_device_repair).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // v!! throws if the view is null. An id with no branch falls through the when and does
        // nothing.
        when (v!!.id) {
            R.id.views_nav_right_btn -> startActivity(MyMsgActivity::class.java)
            R.id.btn_fence_manager -> startActivity(FenceListActivity::class.java)
            R.id.btn_warn_setting -> startActivity(AlarmSettingActivity::class.java)
            R.id.btn_security -> startActivity(SecurityCenterActivity::class.java)
            R.id.btn_business_bid -> startActivity(BusinessBidActivity::class.java)
            R.id.btn_feedback -> startActivity(FeedbackActivity::class.java)
            R.id.rl_user_info -> startActivity(UserInfoActivity::class.java)
            R.id.txt_add_pet -> startActivity(AddPetActivity::class.java)
            R.id.user_me_clear -> showClearDialog()
            R.id.txt_exsit -> showExitTipsDialog()
            R.id.user_me_about -> startActivity(AboutActivity::class.java)
            R.id.txt_unbind_device -> startActivity(DeviceUnBindActivity::class.java)
            // The hotline dialog comes from the helper created at the end of onActivityCreated.
            R.id.txt_customer_service -> hotLineHelper.showAlertDialog()
            R.id.txt_device_repair -> startActivity(DeviceRepairActivity::class.java)
        }
    }

    private fun showClearDialog() {
        MyAlertDialog(
                mContext,
                mContext.getString(R.string.user_me_clear_msg),
                object : MyAlertDialog.OnConfirmListener {
                    override fun confirm() {
                        CleanMessageUtil.clearAllCache(mContext)
                        // The size is read again after clearing, so the row shows the new total
                        // and not the old one.
                        requireView().findViewById<LinearItemView>(R.id.user_me_clear).setRightText(CleanMessageUtil.getTotalCacheSize(mContext).toString())
                        showSuccessMessage(R.string.clear_success)
                    }
                }
        ).show()
    }

    private fun showExitTipsDialog() {
        MyAlertDialog(
                mContext,
                mContext.getString(R.string.str_logout_tips),
                MyAlertDialog.OnConfirmListener {
                    // exitToLogin runs only after the user confirms, and dismissing the dialog
                    // leaves the session as it is.
                    MainApplication.get().exitToLogin()
                }
        ).show()
    }
}

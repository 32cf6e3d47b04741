/*
 * Shows one annual-review application record, passed in under the intent extra "detail", and
 * offers the action that fits its state. initView reads the lazily loaded record once and fills
 * the status, rejection reason, pet details, device, organisation, year and image strip from it.
 * The bottom button's click handler checks the record state again. It either confirms and revokes
 * the application through the network API, or reopens the record in CertificateYearBidActivity for
 * editing. A scroll listener switches the navigation bar and status bar between two colour schemes
 * as the page scrolls.
 */
package com.veltato.pet.owner.ui.activity.business

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.entitys.BrowsImg
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.view.NavigationView
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.resp.BidRecord
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.BrowseImgActivity
import com.veltato.pet.owner.ui.adapter.ImgAdapter
import kotlinx.android.synthetic.main.activity_year_business_bid_detail.*

/**
 *@Description:年审业务进度
 */
class YearBusinessBidDetailActivity : BaseActivity() {

    // Resolved on first use and kept for the activity's life; the !! and cast throw if the
    // activity is started without a BidRecord under "detail".
    private val mBidDetail by lazy {
        intent.extras!!["detail"] as BidRecord
    }

    override fun initStatusBar(view: View?) {
        ImmersionBar.with(this).statusBarColor(R.color.comm_send_vericode).fitsSystemWindows(true).init()
    }

    override fun initNavigationBar(): NavigationView? = nav_bar


    override fun getContentViewId(): Int {
        return R.layout.activity_year_business_bid_detail
    }

    private fun setScrollListener() {
        scroll_view.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Threshold of 10 px: at scrollY 11 the bar turns white with dark title, dark back
                // icon and dark status-bar font; from 0 to 10 it goes back to white text on a
                // zero-alpha background. Every scroll event re-initialises ImmersionBar.
                if (scrollY > 10) {
                    nav_bar.navTitleView.setTextColor(nav_bar.resources.getColor(R.color.common_text_1))
                    nav_bar.navTitleView.visibility = View.VISIBLE
                    nav_bar.setBackBtnImgRes(R.drawable.comm_navbar_black_back)
                    nav_bar.setNavBackgroundColor(nav_bar.resources.getColor(R.color.common_white))
                    ImmersionBar.with(this@YearBusinessBidDetailActivity).reset().statusBarColor(R.color.common_white).statusBarDarkFont(true).fitsSystemWindows(true).init()

                } else {
                    nav_bar.navTitleView.setTextColor(nav_bar.resources.getColor(R.color.common_white))
                    nav_bar.setBackBtnImgRes(R.drawable.comm_navbar_white_back)
                    if (nav_bar.navBackground != null) {
                        nav_bar.navBackground.alpha = 0
                    }
                    ImmersionBar.with(this@YearBusinessBidDetailActivity).reset().statusBarColor(R.color.comm_send_vericode).fitsSystemWindows(true).init()
                }
            }
        })
    }

    override fun initData() {
    }

    override fun initView() {

        setScrollListener()

        var data = mBidDetail
        //显示宠物卡片
        pet_head.setContent(data.pet.avatar, data.pet.name, true)
        txt_pet_name.text = data.pet.name
        // Sets the status label and colour, and yields whether a rejection reason may be shown.
        // States 0, 2, 4 and 5 also reveal the action button: state 0 labels it "撤销", the others
        // "修改". For example, state 4 gives a red "平台不通过", a "修改" button and true. Unknown states
        // change nothing and yield false.
        var isShowReason = when (data.state) {
            0 -> {
                tv_bid_state.text = "待审核"
                tv_bid_state.setTextColor(resources.getColor(R.color.color_active_text))
                ll_submit.visibility = View.VISIBLE
                btn_submit.text = "撤销"
                false
            }
            1 -> {
                tv_bid_state.text = "已通过"
                tv_bid_state.setTextColor(resources.getColor(R.color.comm_send_vericode))
                false
            }
            2 -> {
                tv_bid_state.text = "不通过"
                tv_bid_state.setTextColor(resources.getColor(R.color.common_new_red))
                ll_submit.visibility = View.VISIBLE
                btn_submit.text = "修改"
                true
            }
            3 -> {
                tv_bid_state.text = "平台已年审"
                tv_bid_state.setTextColor(resources.getColor(R.color.comm_send_vericode))
                false
            }
            4 -> {
                tv_bid_state.text = "平台不通过"
                tv_bid_state.setTextColor(resources.getColor(R.color.common_new_red))
                ll_submit.visibility = View.VISIBLE
                btn_submit.text = "修改"
                true
            }
            5 -> {
                tv_bid_state.text = "已撤销"
                tv_bid_state.setTextColor(resources.getColor(R.color.common_text_2))
                ll_submit.visibility = View.VISIBLE
                btn_submit.text = "修改"
                false
            }
            6 -> {
                tv_bid_state.text = "已失效"
                tv_bid_state.setTextColor(resources.getColor(R.color.common_text_2))
                false
            }
            else -> false
        }

        // A reason is shown only when it is non-empty and the state is 2 or 4; a state 5 record
        // that carries a reason still hides it.
        if (data.noPassReason.isNullOrEmpty() || !isShowReason) {
            ll_reason.visibility = View.GONE
        } else {
            ll_reason.visibility = View.VISIBLE
            tv_reason.text = data.noPassReason
        }
        txt_type.setRightText(data.pet.breed.name)
        //计算宠物年龄
        val ageByBirthday = DateUtils.getAgeByBirthday(data.pet.birth)
        if (ageByBirthday[0] == 0) {
            txt_age.setRightText(getString(R.string.age_value_str3, ageByBirthday[1].toString()))
        } else if (ageByBirthday[1] == 0) {
            txt_age.setRightText(getString(R.string.age_value_str2, ageByBirthday[0].toString()))
        } else {
            txt_age.setRightText(getString(R.string.age_value_str1, ageByBirthday[0].toString(), ageByBirthday[1].toString()))
        }
        // Only use ids 1 and 2 get their own labels; id 9 and every other id show "其他".
        txt_use.setRightText(when (data.pet.use.id) {
            1L -> {
                "观赏"
            }
            2L -> {
                "导盲"
            }
            9L -> {
                "其他"
            }
            else -> "其他"
        })

        // A pet without a device shows "-"; otherwise the IMEI goes through CommonUtils.checkStr
        // before display.
        if (data.pet.device == null) {
            txt_imei.setRightText("-")
        } else {
            txt_imei.setRightText(CommonUtils.checkStr(data.pet.device.imei))
        }

        tv_organization.setRightText(data.organization.name)

        tv_year.setRightText(data.awaitAuditYear.toString())

        // The whole extra-image section is hidden when the list is null or empty.
        if (data.otherImgList.isNullOrEmpty()) {
            ll_other_info.visibility = View.GONE
        } else {
            val adapter = ImgAdapter(this)
            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val bundle = Bundle()
                    var browseImgList = arrayListOf<BrowsImg>()
                    // Each tap rebuilds the browse list from the adapter's full dataList,
                    // numbering images by position. The tapped position is then passed as "index",
                    // so the viewer opens on that image.
                    adapter.dataList.forEachIndexed { index, t ->
                        with(BrowsImg()) {
                            imgIndex = index
                            imgPath = t
                            title = "图片"
                            browseImgList.add(this)
                        }
                    }
                    bundle.putInt("index", position)
                    bundle.putSerializable("imgList", browseImgList)
                    startActivity(BrowseImgActivity::class.java, bundle)
                }
            })
            // Images scroll horizontally in a single row.
            img_list_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            img_list_view.adapter = adapter
            // The adapter is attached first and its data is set afterwards.
            adapter.dataList = data.otherImgList
        }


        btn_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Branches on the same states that made the button visible. For a state with no
                // action, the click does nothing.
                when (mBidDetail.state) {
                    0 -> {
                        showRevokeDialog()
                    }
                    2, 4, 5 -> {
                        val bundle = Bundle()
                        // The full record is handed on under the same "detail" key this screen
                        // reads, so the editing screen gets every field.
                        bundle.putSerializable("detail", mBidDetail)
                        startActivity(CertificateYearBidActivity::class.java, bundle)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    // Revocation runs only from the dialog's confirm callback, so dismissing the dialog sends no
    // request.
    private fun showRevokeDialog() {
        val confirmDialog = MyAlertDialog(this, "确定撤销申请?", object : MyAlertDialog.OnConfirmListener {
            override fun confirm() {
                revokeBusiness()
            }
        })
        confirmDialog.show()
    }

    /**
     * 撤销年审申请
     */
    private fun revokeBusiness() {
        // The record id is converted to Long for the request body. The error callback is
        // overridden with an empty body, so this screen takes no extra action on failure.
        NetwrokApiOpertesImpl.get().revokeBusiness(CommReq(mBidDetail.id.toLong()),
                object : ResponseInterceListener<Any>(this@YearBusinessBidDetailActivity) {
                    override fun onErrorData(error: Exception?) {

                    }

                    override fun onResponseData(reponse: ResponseObject<Any>?) {
                        // Navigation is deferred until mProgressDialog is dismissed, so the
                        // success message stays visible before the screen changes.
                        showSuccessMessage("撤销成功!")
                        //提示关闭后返回申请记录列表
                        mProgressDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                            override fun onDismiss(dialog: DialogInterface?) {
                                var intent = Intent(this@YearBusinessBidDetailActivity, BidRecordListActivity::class.java)
                                // CLEAR_TOP closes every activity above an existing
                                // BidRecordListActivity in the task, this one included, and
                                // returns the user to that list.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                            }
                        })
                    }
                })
    }

}

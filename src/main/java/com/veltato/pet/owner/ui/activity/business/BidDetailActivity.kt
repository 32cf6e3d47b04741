/*
 * Shows one business application record that arrives in the launching Intent, and lets the user
 * act on it according to its status. The record is read lazily from the extras, and initView fills
 * the pet, age, use, registry and immune fields from it. It also builds two horizontal image
 * strips that open a full-screen browser, and turns the bottom button into either a revoke or an
 * edit action. Revoking goes through a confirm dialog, then a network call, and returns to the
 * record list. A scroll listener switches the navigation bar and status bar between a transparent
 * style and a white style.
 */
package com.veltato.pet.owner.ui.activity.business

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

import kotlinx.android.synthetic.main.activity_bid_detail.*

/**
 * 业务申请详情界面
 */
class BidDetailActivity : BaseActivity() {

    // Built on first access. It throws if the Intent has no extras (because of !!) or if "detail"
    // is not a BidRecord, so the caller must always put a BidRecord under that key.
    private val mBidDetail: BidRecord by lazy {
        intent.extras!!.get("detail") as BidRecord
    }

    override fun initNavigationBar(): NavigationView = nav_bar

    override fun getContentViewId(): Int = R.layout.activity_bid_detail

    // This styling matches the unscrolled branch of setScrollListener, so the top of the page
    // looks the same before and after any scroll back to the top.
    override fun initStatusBar(navBar: View?) {
        ImmersionBar.with(this)
                .statusBarColor(R.color.comm_send_vericode)
                .fitsSystemWindows(true)
                .init()
    }

    override fun initView() {
        // The listener is attached before the fields are filled, so the bar style follows
        // scrolling from the first layout on.
        setScrollListener()
        mBidDetail.run {
            pet_head.setContent(pet.avatar, pet.name, true)
            txt_pet_name.text = pet.name
            // This local shadows the record's state inside the run block. Its initializer still
            // reads the record's status. The resulting value is 1 only for statuses 2 and 4 and is
            // 0 otherwise, and it is used only to decide whether the rejection reason is shown.
            val state = when (state) {
                //状态 0:待审核 1:已通过 2:审核不通过 3:平台已登记 4:平台不通过 5:已撤销  6:已失效
                0 -> {
                    tv_bid_state.text = "待审核"
                    tv_bid_state.setTextColor(resources.getColor(R.color.color_active_text))
                    // ll_submit is made visible in this method only for statuses 0, 2, 4 and 5.
                    // Those are the statuses the click handler below acts on.
                    ll_submit.visibility = View.VISIBLE
                    btn_submit.text = "撤销"
                    0
                }
                1 -> {
                    tv_bid_state.text = "已通过"
                    tv_bid_state.setTextColor(resources.getColor(R.color.comm_send_vericode))
                    0
                }
                2 -> {
                    tv_bid_state.text = "不通过"
                    tv_bid_state.setTextColor(resources.getColor(R.color.common_new_red))
                    ll_submit.visibility = View.VISIBLE
                    btn_submit.text = "修改"
                    1
                }
                3 -> {
                    tv_bid_state.text = "平台已登记"
                    tv_bid_state.setTextColor(resources.getColor(R.color.comm_send_vericode))
                    0
                }
                4 -> {
                    tv_bid_state.text = "平台不通过"
                    tv_bid_state.setTextColor(resources.getColor(R.color.common_new_red))
                    ll_submit.visibility = View.VISIBLE
                    btn_submit.text = "修改"
                    1
                }
                5 -> {
                    tv_bid_state.text = "已撤销"
                    tv_bid_state.setTextColor(resources.getColor(R.color.common_text_2))
                    ll_submit.visibility = View.VISIBLE
                    btn_submit.text = "修改"
                    0
                }
                6 -> {
                    tv_bid_state.text = "已失效"
                    tv_bid_state.setTextColor(resources.getColor(R.color.common_text_2))
                    0
                }
                else -> 0
            }
            // The reason row appears only for a rejected status (2 or 4) with a non-empty
            // noPassReason. For example, status 5 with a reason set still hides it, because the
            // local state is 0.
            if (!noPassReason.isNullOrEmpty() && state != 0) {
                ll_reason.visibility = View.VISIBLE
                tv_reason.text = mBidDetail.noPassReason
            } else {
                ll_reason.visibility = View.GONE
            }
            txt_type.setRightText(pet.breed.name)
            // The index-0 and index-1 values choose the string. If index 0 is 0, only index 1 is
            // shown with age_value_str3. If index 1 is 0, only index 0 is shown with
            // age_value_str2. Otherwise both are shown with age_value_str1. For example, [2, 0]
            // formats "2" with age_value_str2.
            val ageArray = DateUtils.getAgeByBirthday(pet.birth)
            when (ageArray[0]) {
                0 -> {
                    txt_age.setRightText(getString(R.string.age_value_str3, ageArray[1].toString()))
                }
                else -> {
                    if (ageArray[1] == 0) {
                        txt_age.setRightText(getString(R.string.age_value_str2, ageArray[0].toString()))
                    } else {
                        txt_age.setRightText(getString(R.string.age_value_str1, ageArray[0].toString(), ageArray[1].toString()))
                    }
                }
            }
            // Ids 1 and 2 get their own labels. Id 9 and every unknown id fall back to the same
            // "other" label.
            val use = when (pet.use.id) {
                1L -> "观赏"
                2L -> "导盲"
                9L -> "其他"
                else -> "其他"
            }
            txt_use.setRightText(use)

            tv_registry.setRightText(organization.name)
            tv_immune_number.setRightText(CommonUtils.checkStr(immuneNum))
            // A null or empty list hides both the immune image title and the row, so no empty
            // strip is shown.
            if (!immuneImgList.isNullOrEmpty()) {
                val manager = LinearLayoutManager(this@BidDetailActivity, LinearLayoutManager.HORIZONTAL, false)
                val adapter = ImgAdapter(this@BidDetailActivity)
                adapter.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        val bundleImg = Bundle()
                        val imgList = ArrayList<BrowsImg>()
                        // The browse list is rebuilt from adapter.dataList at click time. Each
                        // imgIndex equals its list position, so the "index" extra (the clicked
                        // position) points at the tapped image.
                        adapter.dataList.forEachIndexed { index, img ->
                            val browDetail = BrowsImg()
                            browDetail.imgIndex = index
                            browDetail.imgPath = img
                            browDetail.title = "免疫证图片"
                            imgList.add(browDetail)
                        }
                        bundleImg.putInt("index", position)
                        bundleImg.putSerializable("imgList", imgList)
                        startActivity(BrowseImgActivity::class.java, bundleImg)
                    }
                }
                immune_list_view.layoutManager = manager
                immune_list_view.adapter = adapter
                // The data is set after the layout manager and adapter are attached to the
                // RecyclerView.
                adapter.dataList = mBidDetail.immuneImgList
            } else {
                tv_immune_img.visibility = View.GONE
                ll_immune_img.visibility = View.GONE
            }
            // Same pattern as the immune strip but with a different title per image. An empty or
            // null list hides the whole other-info block instead.
            if (!otherImgList.isNullOrEmpty()) {
                val adapter = ImgAdapter(this@BidDetailActivity)
                adapter.onItemClickListener = object : BaseRecyclerAdapter.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        val bundleImg = Bundle()
                        val imgList = ArrayList<BrowsImg>()
                        adapter.dataList.forEachIndexed { index, img ->
                            val browDetail = BrowsImg()
                            browDetail.imgIndex = index
                            browDetail.imgPath = img
                            browDetail.title = "图片"
                            imgList.add(browDetail)
                        }
                        bundleImg.putInt("index", position)
                        bundleImg.putSerializable("imgList", imgList)
                        startActivity(BrowseImgActivity::class.java, bundleImg)
                    }
                }
                img_list_view.layoutManager = LinearLayoutManager(this@BidDetailActivity, LinearLayoutManager.HORIZONTAL, false)
                img_list_view.adapter = adapter
                adapter.dataList = mBidDetail.otherImgList
            } else {
                ll_other_info.visibility = View.GONE
            }
            btn_submit.setOnClickListener {
                // This reads the record's status, not the shadowed local. Status 0 asks to revoke.
                // Statuses 2, 4 and 5 open CertificateRegisterActivity with the same record so it
                // can be edited. Any other status does nothing.
                when (mBidDetail.state) {
                    //状态 0:待审核 1:已通过 2:审核不通过 3:平台已登记 4:平台不通过 5:已撤销  6:已失效
                    0 -> {
                        showRevokeDialog()
                    }
                    2, 4, 5 -> {
                        val bundle = Bundle()
                        bundle.putSerializable("detail", mBidDetail)
                        startActivity(CertificateRegisterActivity::class.java, bundle)
                    }
                    else -> {
                    }
                }
            }

        }
    }

    // The request is sent only after the user confirms. Dismissing the dialog any other way sends
    // nothing.
    private fun showRevokeDialog() {
        MyAlertDialog(this, "确定撤销申请?", object : MyAlertDialog.OnConfirmListener {
            override fun confirm() {
                revokeBusiness()

            }

        }).show()
    }

    private fun revokeBusiness() {

        // The record id is converted to Long for the request body.
        NetwrokApiOpertesImpl.get().revokeBusiness(CommReq(mBidDetail.id.toLong()), object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showSuccessMessage("撤销成功!")

                // Navigation is tied to the dismissal of mProgressDialog, not done right away. The
                // return to the list happens only once that dialog closes.
                mProgressDialog
                        .setOnDismissListener {
                            val intent = Intent(this@BidDetailActivity, BidRecordListActivity::class.java)
                            // With CLEAR_TOP, if BidRecordListActivity is already in the task, the
                            // activities above it, including this one, are finished. The list
                            // comes back to the front rather than a second copy being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)

                        }
            }

            // Failures are left to ResponseInterceListener. The page stays as it is and the button
            // can be tapped again.
            override fun onErrorData(error: Exception?) {
            }

        })

    }

    private fun setScrollListener() {
        // The third lambda argument is the vertical scroll offset. The style flips once the
        // content has scrolled more than 10 pixels, and flips back at 10 or less. ImmersionBar is
        // reset and re-initialised on every scroll change.
        scroll_view.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { p0, p1, p2, p3, p4 ->
            if (p2 > 10) {
                nav_bar.navTitleView.setTextColor(nav_bar.resources.getColor(R.color.common_text_1))
                nav_bar.navTitleView.visibility = View.VISIBLE
                nav_bar.setBackBtnImgRes(R.drawable.comm_navbar_black_back)
                nav_bar.setNavBackgroundColor(nav_bar.resources.getColor(R.color.common_white))
                // A white status bar needs dark icons, so statusBarDarkFont(true) is set here. The
                // other branch resets it away.
                ImmersionBar.with(this)
                        .reset()
                        .statusBarColor(R.color.common_white)
                        .statusBarDarkFont(true)
                        .fitsSystemWindows(true)
                        .init()
            } else {
                nav_bar.navTitleView.setTextColor(nav_bar.resources.getColor(R.color.common_white))
                nav_bar.setBackBtnImgRes(R.drawable.comm_navbar_white_back)
                // navBackground is checked for null before setting alpha 0, which makes the bar
                // see-through over the header.
                if (nav_bar.navBackground != null) {
                    nav_bar.navBackground.alpha = 0
                }
                ImmersionBar.with(this)
                        .reset()
                        .statusBarColor(R.color.comm_send_vericode)
                        .fitsSystemWindows(true)
                        .init()
            }
        })
    }

    // Nothing is loaded here, because all shown data comes from the Intent extra through
    // mBidDetail.
    override fun initData() {
    }
}

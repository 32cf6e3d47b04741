/*
 * Shows one pet's detail screen: it takes a pet id and an edit flag from the intent extras,
 * fetches the pet record over the network and fills labelled rows with owner, pet and device
 * fields. The id set up in initView is what getDetail sends, and each successful response is kept
 * in mData and drawn by refreshUI. mData is also read by the avatar click and the edit button, so
 * both do nothing useful until a response has arrived. A RefreshPet event on the main thread
 * repeats the request and redraws the screen. The scroll listener restyles the navigation and
 * status bars from the scroll offset.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.entitys.BrowsImg
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.utils.GlideCircleTransform
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.listener.IGetAddressCallback
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.req.PetReq
import com.veltato.pet.owner.entitys.resp.PetDetailResp
import com.veltato.pet.owner.entitys.resp.PetListBean
import com.veltato.pet.owner.events.RefreshPet
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.BrowseImgActivity
import kotlinx.android.synthetic.main.acitivity_pet_detail_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PetDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Pet id sent in every PetReq; it is -1 when the caller passed a null id.
     */
    private var mId: Long? = null
    /**
     * Last record from a successful response; it stays null until then and keeps its old value
     * when a later request fails.
     */
    private var mData: PetListBean? = null
    /**
     * Read from the "isShow" extra, defaulting to true; it decides, at setup and again on every
     * scroll change, whether the right button shows an edit icon or is hidden.
     */
    private var isShowEdit = true

    companion object {
        /**
         * A null id is stored as -1, and a null activity means nothing is started because of the
         * safe call.
         */
        fun toActivity(activity: Activity?, mId: Long?, isShowEdit: Boolean = true) {
            val intent = Intent(activity, PetDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putLong("id", mId ?: -1)
            bundle.putBoolean("isShow", isShowEdit)
            intent.putExtras(bundle)
            activity?.startActivity(intent)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.acitivity_pet_detail_layout
    }

    override fun initNavigationBar(): NavigationView? {
        // extras!! throws if the intent carries no bundle; toActivity always attaches one.
        isShowEdit = intent.extras!!.getBoolean("isShow", true)
        if (isShowEdit) {
            nav_bar.rightButton.setImageResource(R.drawable.comm_nav_ico_edit)
            nav_bar.rightButton.setOnClickListener(this)
        } else {
            nav_bar.showRightMenu(false)
        }
        return nav_bar
    }

    override fun initStatusBar(view: View?) {
        ImmersionBar.with(this).statusBarColor(R.color.comm_send_vericode).fitsSystemWindows(true).init()
    }

    override fun initView() {
        // Paired with the unregister in onDestroy; without it RefreshPet events never reach
        // onEvent.
        EventBus.getDefault().register(this)
        mId = intent.getLongExtra("id", -1)
        setScrollListener()
        ime_head.setOnClickListener {
            // Opens the viewer only when a record is loaded and its avatar is non-empty, passing a
            // one-item list at index 0.
            if (mData != null && !mData!!.avatar.isNullOrEmpty()) {
                val bundle = Bundle()
                val informDetail = BrowsImg()
                informDetail.imgIndex = 0
                informDetail.imgPath = mData!!.avatar
                informDetail.title = "宠物头像"
                bundle.putSerializable("imgList", arrayListOf(informDetail))
                startActivity(BrowseImgActivity::class.java, bundle)
            }
        }
    }

    override fun initData() {
        getDetail()
    }

    // Switches the navigation bar between transparent and solid style depending on scroll position
    private fun setScrollListener() {
        scroll_view.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(view: NestedScrollView?, i: Int, i1: Int, i2: Int, i3: Int) {
                // i1 is the new vertical scroll offset. Above 10 the bar turns solid white with
                // dark icons, and at 10 or less it goes transparent; for example, scrolling to 11
                // switches style and returning to 10 reverts it. ImmersionBar is re-initialised on
                // every callback, even when the style does not change.
                if (i1 > 10) {
                    nav_bar.navTitleView.setTextColor(nav_bar.resources.getColor(R.color.common_text_1))
                    nav_bar.navTitleView.visibility = View.VISIBLE
                    if (isShowEdit) {
                        nav_bar.rightButton.setImageResource(R.drawable.nav_ico_edit)
                    } else {
                        nav_bar.showRightMenu(false)
                    }
                    nav_bar.setBackBtnImgRes(R.drawable.comm_navbar_black_back)
                    nav_bar.setNavBackgroundColor(nav_bar.resources.getColor(R.color.common_white))
                    ImmersionBar.with(this@PetDetailActivity).reset().statusBarColor(R.color.common_white).statusBarDarkFont(true).fitsSystemWindows(true).init()
                } else {
                    nav_bar.navTitleView.setTextColor(nav_bar.resources.getColor(R.color.common_white))
                    nav_bar.setBackBtnImgRes(R.drawable.comm_navbar_white_back)
                    if (isShowEdit) {
                        nav_bar.rightButton.setImageResource(R.drawable.comm_nav_ico_edit)
                    } else {
                        nav_bar.showRightMenu(false)
                    }
                    // Alpha 0 lets the header show through; the null check skips this when the bar
                    // has no background drawable.
                    if (nav_bar.navBackground != null) {
                        nav_bar.navBackground.setAlpha(0)
                    }
                    ImmersionBar.with(this@PetDetailActivity).reset().statusBarColor(R.color.comm_send_vericode).fitsSystemWindows(true).init()
                }
            }
        })
    }

    private fun getDetail() {
        // The dialog is closed in both the success and error callbacks.
        showProgressDialog(R.string.loading_str)
        NetwrokApiOpertesImpl.get().getPetDetail(PetReq(mId),
                object : ResponseListener<PetDetailResp> {
                    override fun onResponse(reponse: ResponseObject<PetDetailResp>?) {
                        closeProgressDialog()
                        // On a response that is not ok, the dialog closes, no message is shown and
                        // the screen keeps its previous values.
                        if (ResponseObject.isOk(reponse)) {
                            mData = reponse!!.result.data
                            refreshUI()
                        }
                    }

                    override fun onError(error: Exception?) {
                        closeProgressDialog()
                        showToast(R.string.common_network_error1)
                    }
                })
    }

    /**
     * Does nothing while mData is null; otherwise it overwrites every row from the record, so a
     * redraw after RefreshPet replaces all earlier values.
     */
    fun refreshUI() {
        val data = mData
        if (data != null) {
            txt_masterPhone.setRightText(data.masterPhone)
            txt_masterAddress.tvRight.setSingleLine(false)
            txt_masterAddress.setRightText(data.masterAddress)
            txt_yak_name.text = data.name
            // Avatar placeholder text is at most two characters: "Luna" becomes "Lu", while "Bo"
            // stays "Bo".
            tv_name.text = if (data.name.length > 2) data.name.substring(0, 2) else data.name
            if (!TextUtils.isEmpty(data.avatar)) {
                Glide.with(this).load(data.avatar).apply(RequestOptions().transform(GlideCircleTransform(this, 2, R.color.common_white_50))).into(ime_head)
            } else {
                ime_head.setImageDrawable(null)
            }
            txt_animals_type.setRightText(data.species.name)
            txt_type.setRightText(data.breed.name)
            txt_sex.setRightText(if (data.gender)getString(R.string.pet_sex_boy) else getString(R.string.pet_sex_girl))

            // The first two list entries choose the format: [0, 5] uses age_value_str3 with 5, [2,
            // 0] uses age_value_str2 with 2, and [2, 5] uses age_value_str1 with 2 and 5.
            val yClist = DateUtils.getAgeByBirthday(data.birth)

            if (yClist[0] == 0) {
                txt_age.setRightText(getString(R.string.age_value_str3, yClist[1].toString()))
            } else if (yClist[1] == 0) {
                txt_age.setRightText(getString(R.string.age_value_str2, yClist[0].toString()))
            } else {
                txt_age.setRightText(getString(R.string.age_value_str1, yClist[0].toString(), yClist[1].toString()))
            }

            // A null weight or one of 0 or less shows "-"; for example, 0.0 becomes "-".
            if (data.weight != null) {
                if (data.weight!! > 0) {
                    txt_weight.setRightText(data.weight.toString())
                } else {
                    txt_weight.setRightText("-")
                }
            } else {
                txt_weight.setRightText("-")
            }
            if (data.use != null) {
                txt_use.setRightText(data.use.name)
            } else {
                txt_use.setRightText("-")
            }
            // This value is replaced by "-" further down when the device branch is skipped.
            txt_yak_instll_time.setRightText(if (data.bindTime == null) "-" else DateUtils.timeStamp2Date(data.bindTime!!, null))
            txt_isneuter.setRightText(if (data.neuter) getString(R.string.pet_sterilization_type2) else getString(R.string.pet_sterilization_type1))
            val deviceState = when (data.state) {
                1 -> "绑定中"
                2 -> "已解绑"
                3 -> "未绑定"
                4 -> "报修中"
                else -> "-"
            }
            txt_device_state.setRightText(deviceState)
            // Device rows are filled only when a device is present and the state is neither 2 nor
            // 3; otherwise every device row, including install time, is reset to "-".
            if (data.device != null && data.state != 2 && data.state != 3) {
                val device = data.device

                txt_imei_detail.setRightText(device.imei)
                // checkStr turns a null or empty IMEI into "-" for this header line, while the
                // detail row above gets the raw value.
                txt_imei.text = getString(R.string.imei_value, checkStr(device.imei))
                txt_device_type.setRightText(checkStr(device.type.name))
                if (device.battery != null) {
                    // The electric value gets a percent sign, so 80 shows as "80%".
                    txt_imei_battery.setRightText(device.battery.electric.toString() + "%")
                } else {
                    txt_imei_battery.setRightText("-")
                }
                // Both coordinates must be non-null; time and position type are written at once,
                // while the address arrives later.
                if (device.location != null && device.location.latitude != null && device.location.longitude != null) {
                    val location = device.location
                    txt_location_time.setRightText(DateUtils.timeStamp2Date(location.time, null))
                    txt_pos_type.setRightText(getString(R.string.location_type_desc, location.posType))
                    // Coordinates are converted from GCJ-02 to BD-09 before the address lookup.
                    // The address arrives in a callback, so a reply from an earlier refresh can
                    // overwrite a newer one.
                    Util.getAddress(this, Util.gcj02covertToBd09(JMLatLng(location.latitude!!, location.longitude!!)), object : IGetAddressCallback {
                        override fun onGetAddress(pAddress: String?) {
                            txt_location_address.text = pAddress
                        }

                        override fun onGetFail() {
                            txt_location_address.text = getString(R.string.track_no_data_for_location)
                        }

                    })
                } else {
                    txt_location_time.setRightText("-")
                    txt_location_address.text = "-"
                    txt_pos_type.setRightText("-")
                }
            } else {
                txt_imei_battery.setRightText("-")
                txt_location_time.setRightText("-")
                txt_location_address.text = "-"
                txt_pos_type.setRightText("-")
                txt_device_type.setRightText("-")
                txt_imei_detail.setRightText("-")
                txt_yak_instll_time.setRightText("-")
            }

        }
    }


    /**
     * Registered only when isShowEdit is true; the whole record goes to the edit screen as a
     * serializable extra, and before the first load a toast is shown instead.
     */
    override fun onClick(v: View?) {
        if (mData != null) {
            val bundle = Bundle()
            bundle.putSerializable("data", mData)
            startActivity(EditPetActivity::class.java, bundle)
        } else {
            showToast(R.string.error_no_network)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread, so getDetail's progress dialog is shown from the UI thread; each
     * event starts a fresh request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(pet: RefreshPet) {
        getDetail()
    }

    /**
     * Maps null or empty text to "-", matching the placeholder used by the other rows.
     */
    private fun checkStr(str: String?): String {
        if (str == null || str.isEmpty()) {
            return "-"
        }
        return str
    }
}

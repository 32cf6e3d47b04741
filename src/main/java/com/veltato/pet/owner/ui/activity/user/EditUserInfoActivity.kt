/*
 * Lets the user edit a profile passed in as a serialized UserDetailBean: name, address, region,
 * avatar and the front and back ID card images. initData fills the views and the image fields from
 * that bean. An image area click records its slot in mOnClickType, asks for permissions and opens
 * a camera/album pop; the picked image comes back through onActivityResult to showImage, which
 * stores a local path in that slot. saveInfo uploads any slot not starting with "http", one upload
 * per call, re-entering itself after each success, and sends the edit request once every slot is
 * remote or empty.
 */
package com.veltato.pet.owner.ui.activity.user

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.InputFilter
import android.text.TextUtils
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.InputFilterUtil
import com.fennovel.basesevice.view.NavigationView
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.EditUserReq
import com.veltato.pet.owner.entitys.resp.UploadImgResp
import com.veltato.pet.owner.entitys.resp.UserDetailBean
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.utils.PhotoUtils
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.citywheel.CityParseHelper
import com.lljjcoder.style.citypickerview.CityPickerView
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.edit_user_info_layout.*

import java.io.File

import rx.functions.Action1

class EditUserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * The HEAD, FRONT and BACK values serve both as mOnClickType values and as the upload type, so
     * the slot picked on click is the slot an upload result is written to.
     */
    companion object {
        private const val REQUEST_CODE_CAMERA = 0
        private const val REQUEST_CODE_ALUMB = 1
        private const val REQUEST_CODE_PHONE = 3

        private const val HEAD_CLICK = 0
        private const val FRONT_CLICK = 1
        private const val BACK_CLICK = 2
    }

    var mData: UserDetailBean? = null
    /**
     * Holds either a remote URL or a local file path; saveInfo tells them apart only by the "http"
     * prefix. Null or empty means no avatar, and that value is sent as is.
     */
    private var mStrHead: String? = null
    private var mStrCardFace: String? = null
    private var mStrCardBack: String? = null

    /**
     * Built in initView; getRegionName reads it, so initView must have run before the region
     * picker is opened.
     */
    private lateinit var mCityParseHelper: CityParseHelper
    /**
     * Region ids in province, city, district order. initData assigns the bean's own list here, so
     * the clear() and add() calls in the picker change mData.region as well.
     */
    private var mSelectedRegion: ArrayList<String> = arrayListOf()

    private var mStrlocalOldPath: String? = null
    private var newFile: File? = null
    private var mImageSelectPop: CommBottmPop? = null
    /**
     * Set on click before the pop opens and read only in showImage when the result arrives, so it
     * decides which slot the picked image fills.
     */
    private var mOnClickType = 0
    /**
     * Kept across the camera launch because the capture is written to this file, and the camera
     * result is read from here rather than from the returned intent.
     */
    private var photoUri: Uri? = null
    private val mFileImg: MutableList<File> = mutableListOf()

    override fun initNavigationBar(): NavigationView? {
        return nav_bar
    }

    override fun getContentViewId(): Int {
        return R.layout.edit_user_info_layout
    }

    override fun initView() {
        mCityParseHelper = CityParseHelper()
        mCityParseHelper.initData(this)
        // Limits the name to 20 characters on top of the shared InputFilterUtil filter.
        edit_name.tvRight.filters = arrayOf(InputFilterUtil.inputFilter, InputFilter.LengthFilter(20))

        // The area label joins up to three names, so it is allowed to wrap onto a second line.
        edit_area.tvRight.maxLines = 2
        edit_area.tvRight.setSingleLine(false)

        head_img.setOnClickListener(this)
        line_back.setOnClickListener(this)
        line_face.setOnClickListener(this)
        save.setOnClickListener(this)
        head_delete.setOnClickListener(this)
        edit_area.setOnClickListener(this)
        edit_phone.setOnClickListener(this)

        // The pop is anchored to head_img, so it is built after the views are available.
        initPhotoPop()
    }

    override fun initData() {
        // The cast is non-nullable, so a missing "data" extra throws here instead of reaching the
        // let block.
        mData = intent.getSerializableExtra("data") as UserDetailBean
        mData?.let {
            edit_name.setRightText(it.name)
            edit_phone.setRightText(it.phone)
            edit_address.setText(it.address)
            edit_area.setRightText(it.district)
            mSelectedRegion = it.region
            // A stored avatar stays a remote URL, so saveInfo passes it through without uploading.
            mStrHead = it.avatar
            if (TextUtils.isEmpty(it.avatar)) {
                head_delete.visibility = View.GONE
                head_img.setImageResource(R.drawable.edit_img_none)
            } else {
                Glide.with(this).load(mStrHead).apply(
                    RequestOptions.bitmapTransform(
                        RoundedCorners(CommonUtils.dip2px(this, 4f))
                    ).placeholder(R.drawable.edit_img_none).error(R.drawable.edit_img_fail)
                ).into(head_img)
                head_delete.visibility = View.VISIBLE
            }

            if (!TextUtils.isEmpty(it.idCardImgFront)) {
                Glide.with(this).load(it.idCardImgFront).apply(
                    RequestOptions().placeholder(R.drawable.img_card_front_normal)
                        .error(R.drawable.img_card_front_normal)
                ).into(img_face)
                mStrCardFace = it.idCardImgFront
            } else {
                // Empty card images become null, which saveInfo skips and the edit request carries
                // as null.
                mStrCardFace = null
            }

            if (!TextUtils.isEmpty(it.idCardImgBack)) {
                Glide.with(this).load(it.idCardImgBack).apply(
                    RequestOptions().placeholder(R.drawable.img_card_back_normal)
                        .error(R.drawable.img_card_back_normal)
                ).into(img_back)
                mStrCardBack = it.idCardImgBack
            } else {
                mStrCardBack = null
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.head_img -> {
                mOnClickType = HEAD_CLICK
                closeKeyboard()
                takePhoto()
            }

            R.id.line_face -> {
                mOnClickType = FRONT_CLICK
                closeKeyboard()
                takePhoto()
            }

            R.id.line_back -> {
                mOnClickType = BACK_CLICK
                closeKeyboard()
                takePhoto()
            }

            R.id.save -> saveInfo()
            R.id.head_delete -> {
                head_delete.visibility = View.GONE
                head_img.setImageResource(R.drawable.edit_img_none)
                // A null avatar is then sent in the edit request; nothing else is cleared on the
                // server by this click.
                mStrHead = null
                closeKeyboard()
            }
            R.id.edit_area -> {
                val cityPickerView = CityPickerView()
                cityPickerView.init(this)
                // The picker is preselected by names, not ids, so the stored ids are resolved
                // first. Two names are required and a district is optional. With no region yet, or
                // one that gives fewer than two names, the picker opens on the same fixed code
                // triple as the register screen's.
                val regionName = getRegionName(mSelectedRegion)?.takeIf { it.size > 1 }
                    ?: getRegionName(arrayListOf("110000", "110100", "110101"))
                regionName!!.let {
                    val provinceName = it[0]
                    val cityName = it[1]
                    // Stays empty when only province and city names were resolved.
                    var districtName = ""
                    if (it.size > 2) {
                        districtName = it[2]
                    }
                    val cityConfig = createCityConfig(provinceName, cityName, districtName)
                    cityPickerView.setConfig(cityConfig)
                    cityPickerView?.setOnCityItemClickListener(object :
                        OnCityItemClickListener() {
                        override fun onSelected(
                            province: ProvinceBean?,
                            city: CityBean?,
                            district: DistrictBean?
                        ) {
                            super.onSelected(province, city, district)
                            // A selection replaces all three ids. The label joins the names with
                            // no separator, so names "A", "B" and "C" show as "ABC".
                            mSelectedRegion.clear()
                            mSelectedRegion.add(province!!.id)
                            mSelectedRegion.add(city!!.id)
                            mSelectedRegion.add(district!!.id)
                            edit_area.setRightText(province.name + city.name + district.name)

                        }
                    })
                    cityPickerView.showCityPicker()
                }
            }
            R.id.edit_phone -> {
                // The new number comes back in onActivityResult under REQUEST_CODE_PHONE.
                ForgetPwdActivity.toActivity(this, 1, REQUEST_CODE_PHONE)
            }
        }
    }

    private fun saveInfo() {
        // Runs again on each re-entry from uploadImage. Example with a local avatar and a local
        // back image: the first call uploads the avatar, the second finds it remote and the front
        // slot empty and uploads the back image, and the third sends the request.
        showProgressDialog()
        // Local images are uploaded one at a time; each upload calls back into saveInfo()
        if (!TextUtils.isEmpty(mStrHead) && !mStrHead!!.startsWith("http")) {
            uploadImage(HEAD_CLICK, mStrHead!!)
            return
        }
        if (!TextUtils.isEmpty(mStrCardFace) && !mStrCardFace!!.startsWith("http")) {
            uploadImage(FRONT_CLICK, mStrCardFace!!)
            return
        }
        if (!TextUtils.isEmpty(mStrCardBack) && !mStrCardBack!!.startsWith("http")) {
            uploadImage(BACK_CLICK, mStrCardBack!!)
            return
        }
        val name = edit_name.getRightTrimText()
        val address = edit_address.getText().toString()
        val region = mSelectedRegion
        val avatar = mStrHead
        val idCardImgFront = mStrCardFace
        val idCardImgBack = mStrCardBack
        // region is the same list object as mSelectedRegion, not a copy.
        var req = EditUserReq(name, region, address, avatar, idCardImgFront, idCardImgBack)
        NetwrokApiOpertesImpl.get().editUser(req, object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showSuccessMessage(R.string.info_save_sccuess)
                // RESULT_OK and finish() wait until the progress dialog is dismissed, so the
                // success message is shown before the screen closes.
                mProgressDialog.setOnDismissListener {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }

            override fun onErrorData(error: Exception?) {

            }

        })
    }

    /**
     * 上传图片
     */
    private fun uploadImage(type: Int, fileStr: String) {
        // The stored path is opened as a File; type picks which field receives the returned value.
        NetwrokApiOpertesImpl.get().upload(File(fileStr), object : ResponseListener<String> {
            override fun onResponse(reponse: ResponseObject<String>?) {
                // When the upload is not ok, saveInfo() is not re-entered, so the edit request is
                // not sent; the loading dialog is closed.
                if (ResponseObject.isOk(reponse)) {
                    // The response result is itself a JSON string; its parsed result field
                    // replaces the local path, and the next saveInfo call re-checks that slot by
                    // its prefix.
                    var resp = Gson().fromJson(reponse!!.result, UploadImgResp::class.java)
                    when (type) {
                        HEAD_CLICK -> mStrHead = resp.result
                        FRONT_CLICK -> mStrCardFace = resp.result
                        BACK_CLICK -> mStrCardBack = resp.result
                    }
                    saveInfo()
                } else {
                    closeProgressDialog()
                    showToast(R.string.upload_img_error)
                }
            }

            // A network failure ends the save the same way as a failed response: dialog closed,
            // toast shown, no edit request.
            override fun onError(error: java.lang.Exception?) {
                closeProgressDialog()
                showToast(R.string.upload_img_error)
            }

        })
    }

    /**
     * CityConfig
     */
    private fun createCityConfig(
        provinceName: String,
        cityName: String,
        districtName: String
    ): CityConfig {
        // Builds a three-level province/city/district wheel with five visible rows, no wrap-around
        // on any wheel, preselected by name.
        return CityConfig.Builder().title(getString(R.string.city_picker_title))
            .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)

            .visibleItemsCount(5)

            .province(provinceName).city(cityName).district(districtName)
            .provinceCyclic(false)
            .cityCyclic(false)
            .districtCyclic(false)
            .setShowGAT(true)
            .build()
    }

    /**
     * Resolves region ids to names by walking the helper's province list, then the matching
     * province's cityList, then that city's cityList for the district. Returns null only for a
     * null input and an empty list for fewer than two ids; ids with no match are skipped, so
     * [province, city, unknown district] yields two names. The loops don't stop at a match, so
     * repeated ids add their name again. Inside the district loop "it" is the district list, so
     * the third id is read as area[2].
     */
    private fun getRegionName(area: ArrayList<String>?): ArrayList<String>? {
        area?.let {
            var provinces = mCityParseHelper.getProvinceBeanArrayList()
            var rsList = arrayListOf<String>()
            if (it.size > 1) {
                for (i in provinces.indices) {
                    val provinceBean = provinces[i]
                    if (provinceBean.id.equals(it[0])) {
                        rsList.add(provinceBean.name)
                        for (j in provinceBean.cityList.indices) {
                            val districtBean = provinceBean.cityList[j]
                            if (districtBean.id.equals(it[1])) {
                                rsList.add(districtBean.name)
                                if (it.size > 2) {
                                    districtBean.cityList?.let {
                                        for (k in it.indices step 1) {
                                            val district = it[k]
                                            if (district.id.equals(area[2])) {
                                                rsList.add(district.name)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return rsList
        }
        return null
    }

    private fun takePhoto() {
        // The pop opens only when the permissions are granted; a denial does nothing and leaves
        // mOnClickType as set.
        RxPermissions.getInstance(this)
            .request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA)
            .subscribe(object : Action1<Boolean> {
                override fun call(ifCanUse: Boolean) {
                    if (ifCanUse) {
                        if (mImageSelectPop != null) {
                            mImageSelectPop!!.show()
                        }
                    }
                }
            })
    }

    private fun initPhotoPop() {
        if (mImageSelectPop == null) {
            var mCameraStr = getString(R.string.common_camera)
            var mAlbumStr = getString(R.string.common_album)
            var lables = arrayOf(mCameraStr, mAlbumStr)
            mImageSelectPop =
                CommBottmPop(this, head_img, lables, object : CommBottmPop.OnClickListener {
                    // Index 1 launches the camera and index 2 the content picker; any other index
                    // does nothing.
                    override fun Click(index: Int) {
                        if (index == 1) {
                            val dir = File(PhotoUtils.TEMPORARY_IMG_PATH)
                            if (!dir.exists()) {//create sub direcoty if it does not exist
                                dir.mkdirs()
                            }
                            // Naming by the current time in milliseconds gives each capture a
                            // fresh file in the temporary folder.
                            val file = File(dir, System.currentTimeMillis().toString() + ".jpeg")
                            photoUri = Uri.fromFile(file)
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.putExtra("orientation", 0)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                            startActivityForResult(
                                intent,
                                REQUEST_CODE_CAMERA
                            )
                        } else if (index == 2) {
                            // Any image type may be picked; the returned content Uri is turned
                            // into a path in showImage.
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.type = "image/*"
                            startActivityForResult(
                                intent,
                                REQUEST_CODE_ALUMB
                            )
                        }
                    }

                })

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results fall through every branch, so no slot or view changes.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            showImage(photoUri)
        } else if (requestCode == REQUEST_CODE_ALUMB && resultCode == Activity.RESULT_OK) {
            showImage(data?.data)
        } else if (requestCode == REQUEST_CODE_PHONE && resultCode == Activity.RESULT_OK) {
            // The number is written to the view and to mData only; the edit request built in
            // saveInfo does not include it.
            var phone = data!!.getStringExtra("phone")
            if (!TextUtils.isEmpty(phone)) {
                edit_phone.setRightText(phone)
                mData?.let {
                    it.phone = phone
                }
            }
        }
    }

    /**
     * Converts the Uri to a path and continues only when that file exists. bitmapToPath then
     * yields the file whose path becomes the slot value, while the preview is loaded from the
     * original Uri. If the path is empty or missing, the slot keeps its previous value.
     */
    private fun showImage(vUri: Uri?) {
        vUri?.let {
            mStrlocalOldPath = PhotoUtils.uriToPath(this, it)
            if (!TextUtils.isEmpty(mStrlocalOldPath) && File(mStrlocalOldPath).exists()) {
                newFile = mStrlocalOldPath?.let { path -> PhotoUtils.bitmapToPath(path) }
                when (mOnClickType) {
                    HEAD_CLICK -> {
                        Glide.with(this).load(vUri).apply(
                            RequestOptions.bitmapTransform(
                                RoundedCorners(
                                    CommonUtils.dip2px(
                                        this,
                                        4f
                                    )
                                )
                            ).override(CommonUtils.dip2px(this, 64f), CommonUtils.dip2px(this, 64f))
                        ).into(head_img)
                        head_delete.visibility = View.VISIBLE
                        mStrHead = newFile?.path
                    }
                    FRONT_CLICK -> {
                        Glide.with(this).load(vUri).into(img_face)
                        line_face.visibility = View.VISIBLE
                        mStrCardFace = newFile?.path
                    }
                    BACK_CLICK -> {
                        Glide.with(this).load(vUri).into(img_back)
                        line_back.visibility = View.VISIBLE
                        mStrCardBack = newFile?.path
                    }
                }
                // Every processed file is appended, including repeated picks for the same slot.
                newFile?.let { it1 -> mFileImg.add(it1) }
            }
        }
    }

}

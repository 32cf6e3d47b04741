/*
 * Runs the second registration step, where a user enters a display name, an account type, an
 * optional ID number, a region, an address and front and back ID images, then submits them with
 * the phone, code and password passed in the launching intent. Tapping an image slot records which
 * side it is, asks for camera and storage permissions, and opens a camera or album chooser. The
 * result comes back through onActivityResult, is converted to a file and uploaded, and the
 * returned URL is stored and shown. Region ids from the city picker and the image URLs are held in
 * fields until registerAccount sends them. On success the screen goes back to LoginActivity.
 */
package com.veltato.pet.owner.ui.activity.user

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.CardCheckUtil
import com.fennovel.basesevice.utils.EditTextHelper
import com.fennovel.basesevice.utils.InputFilterUtil
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.NavigationView
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.comm.popupwindow.MySelectorPop
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.RegisterReq
import com.veltato.pet.owner.entitys.resp.UploadImgResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.LoginActivity
import com.veltato.pet.owner.utils.PhotoUtils
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityConfig
import com.lljjcoder.citywheel.CityParseHelper
import com.lljjcoder.style.citypickerview.CityPickerView
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_register_layout.*
import java.io.File

class RegisterInfoActivity : BaseActivity(), View.OnClickListener {

    private var mType = 0   //0:个人，1：企业

    /**
     * The index chosen here becomes mType and decides whether the legal-person row is shown.
     */
    private lateinit var mPopSelectType: MySelectorPop

    /**
     * Loaded once in initPop; getRegionName searches its province, city and district tree to turn
     * stored ids back into names.
     */
    private lateinit var mCityParseHelper: CityParseHelper

    private lateinit var mImageSelectPop: CommBottmPop
    /**
     * Set just before the camera starts and read back in onActivityResult, because the camera
     * writes the photo to this file instead of returning it in the result intent.
     */
    private var photoUri: Uri? = null
    /**
     * Set by the face or back click before the chooser opens, and read in onActivityResult to
     * decide which URL field and image view the upload fills.
     */
    private var isFaceImg = true    //是否选择图片为正面还是背面

    /**
     * Empty until the picker confirms; after that it holds exactly three ids in province, city,
     * district order, parsed to Int on submit.
     */
    private var mSelectedRegion = ArrayList<String>()//代表区域的数组

    //上传图片
    private var mFaceImgUrl: String? = null
    /**
     * Both stay null until an upload succeeds and are sent as they are, so registration does not
     * wait for the images.
     */
    private var mBackImgUrl: String? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_register_layout;
    }

    override fun initNavigationBar(): NavigationView? {
        return findViewById(R.id.nav_bar)
    }

    /**
     * Sets input limits, click listeners and popups; initPop must run here because onClick uses
     * its lateinit popups.
     */
    override fun initView() {
        user_name.tvRight.also {
            it.filters = arrayOf(
                    InputFilterUtil.inputFilter,
                    InputFilter.LengthFilter(20)
            )
        }

        legal.tvRight.also {
            it.filters = arrayOf(
                    InputFilterUtil.inputFilter,
                    InputFilter.LengthFilter(20)
            )
        }
        tv_holder_id_card.tvRight.setEditInputDigits(1)
        tv_holder_id_card.tvRight.setEditMaxLength(20)

        type.tvRight.setTextColor(resources.getColor(R.color.common_text_1))

        type.setOnClickListener(this)
        area.setOnClickListener(this)
        rl_face.setOnClickListener(this)
        rl_back.setOnClickListener(this)
        save.setOnClickListener(this)
        initPop()

        // Re-checks the save button whenever any of the three fields changes, though only the user
        // name decides it.
        RxEditStateHelper.listenEditState(user_name.tvRight, type.tvRight, legal.tvRight).subscribe {
            checkButton()
        }

        EditTextHelper.requestOnClick(user_name.tvRight)
    }

    /**
     * Save is enabled only when the trimmed user name is non-empty; all other fields are optional
     * for this check.
     */
    private fun checkButton() {
        save.isEnabled = !TextUtils.isEmpty(user_name.rightTrimText)
    }

    private fun initPop() {
        mCityParseHelper = CityParseHelper()
        mCityParseHelper.initData(this@RegisterInfoActivity)

        // List order defines mType: index 0 is personal and 1 is enterprise.
        val types = arrayListOf<String>("个人", "企业")

        mPopSelectType = MySelectorPop(this@RegisterInfoActivity, contentView,
            types,
            true,
            object : MySelectorPop.OnActionListener {
                override fun confirm(index: Int) {
                    mType = index
                    // The legal row appears only for enterprise; hiding it keeps its text, and
                    // registerAccount reads that text whatever the visibility.
                    legal.visibility = if (index == 1) View.VISIBLE else View.GONE
                    type.setRightText(types[index])
                }

                override fun dismiss() {
                }
            })

        val tabDatas = arrayOf(
            getString(R.string.common_camera),
            getString(R.string.common_album)
        )
        // The callback index 1 starts a camera capture and 2 opens the album picker; any other
        // value does nothing.
        mImageSelectPop = CommBottmPop(this@RegisterInfoActivity, contentView, tabDatas) { i ->
            if (i == 1) { //相机
                val parentFile = File(PhotoUtils.TEMPORARY_IMG_PATH)
                if (!parentFile.exists()) {
                    parentFile.mkdirs()
                }
                // A millisecond timestamp name gives each capture its own file in the temporary
                // folder, which is created first if missing.
                val fileName = "" + System.currentTimeMillis().toString()
                val file = File(parentFile, "$fileName.jpeg")
                photoUri = Uri.fromFile(file)
                var intent =
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                intent.putExtra("orientation", 0)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                startActivityForResult(intent, REQUEST_CODE_CAMERA)
            } else if (i == 2) {    //相册
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                startActivityForResult(intent, REQUEST_CODE_ALUMB)
            }
        }
    }

    /**
     * The chooser opens only when the permission request reports true; a denial leaves the screen
     * unchanged with no message.
     */
    private fun takePhoto() {
        RxPermissions.getInstance(this@RegisterInfoActivity)
            .request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA)
            .subscribe {
                if (it) {
                    mImageSelectPop.show()
                }
            }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.rl_face -> {
                isFaceImg = true
                closeKeyboard()
                takePhoto()
            }
            R.id.rl_back -> {
                isFaceImg = false
                closeKeyboard()
                takePhoto()
            }
            R.id.area -> {
                val cityPickerView = CityPickerView()
                cityPickerView.init(this@RegisterInfoActivity)

                // With no selection yet, a fixed default id triple is looked up so the picker
                // opens on a preset place.
                val regionName =
                    if (mSelectedRegion.size > 0) {
                        getRegionName(mSelectedRegion)
                    } else {
                        getRegionName(arrayListOf("110000", "110100", "110101"))!!
                    }

                // Needs at least province and city names to be found; when the district is
                // missing, an empty string is passed for it.
                val selectedP = regionName!![0]
                val selectedC = regionName[1]
                val selectedD = if (regionName.size > 2) regionName[2] else ""

                //控件
                cityPickerView.setConfig(createCityConfig(selectedP, selectedC, selectedD))
                //监听
                cityPickerView.setOnCityItemClickListener(object : OnCityItemClickListener() {
                    override fun onSelected(
                        province: ProvinceBean?,
                        city: CityBean?,
                        district: DistrictBean?
                    ) {
                        super.onSelected(province, city, district)
                        // Replaces any earlier choice so the list always holds one province, city
                        // and district id.
                        mSelectedRegion.clear()
                        mSelectedRegion.add(province!!.id)
                        mSelectedRegion.add(city!!.id)
                        mSelectedRegion.add(district!!.id)
                        // Names are joined with no separator for display.
                        area.setRightText(province.name + city.name + district.name)
                    }
                })
                cityPickerView.showCityPicker()
            }
            R.id.save -> registerAccount()
            R.id.type -> mPopSelectType.showSelector()
        }
    }

    /**
     * Validates the ID number, builds the request from intent extras and form fields, then sends
     * it behind a progress dialog.
     */
    private fun registerAccount() {
        // The ID number is optional: empty text passes, while non-empty text that fails the check
        // stops with a toast.
        if (tv_holder_id_card.rightTrimText.isNotEmpty() && !CardCheckUtil.isIDNumber(tv_holder_id_card.rightTrimText)) {
            showToast("请输入正确的身份证号码")
            return
        }

        //验证码、手机号及密码由上个页面带过来,username从页面输入获取
        val phoneNo = intent.extras!!.getString("phone")
        // The launching screen must put these extras, or the non-null assertions throw.
        val verifyCode = intent.extras!!.getString("verifyCode")
        val passwordStr = intent.extras!!.getString("password")
        var legalStr: String? = null

        // An empty legal-person field is sent as null rather than an empty string.
        if (!TextUtils.isEmpty(legal.rightTrimText)) {
            legalStr = legal.rightTrimText
        }

        var mSelectedRegionStr = arrayListOf<Int>()

        // Ids are parsed to Int, so every stored id must be a numeric string or parseInt throws.
        for (str in mSelectedRegion) {
            mSelectedRegionStr.add(Integer.parseInt(str))
        }

        // Arguments are positional and must follow the order of the RegisterReq constructor.
        val req = RegisterReq(
            phoneNo,
            passwordStr,
            verifyCode,
            "REGISTER",
            user_name.rightTrimText,
            mType,
            legalStr,
            tv_holder_id_card.rightTrimText,
            mSelectedRegionStr,
            tv_holder_address.text.toString(),
            mFaceImgUrl,
            mBackImgUrl
        )
        showProgressDialog()
        NetwrokApiOpertesImpl.get().Registerr(req, object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showSuccessMessage("注册成功")
                // Navigation waits until the progress dialog is dismissed, so the success message
                // shows before leaving.
                mProgressDialog.setOnDismissListener {
                    //返回登录页面登录
                    val intent = Intent(this@RegisterInfoActivity, LoginActivity::class.java)
                    // CLEAR_TOP removes screens above an existing LoginActivity in the task, and
                    // finish closes this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onErrorData(error: Exception?) {
            }

        })
    }

    /**
     * Builds a three-wheel province, city and district picker showing five rows, with no wheel
     * wrapping, and preselects the given names.
     */
    private fun createCityConfig(p: String?, c: String?, d: String?): CityConfig {
        //获取对象
        val build = CityConfig.Builder()
        //下面设置自己需要的模式
        val config = build.title(getString(R.string.city_picker_title))
            .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
            .visibleItemsCount(5)
            .province(p)
            .city(c)
            .district(d)
            .provinceCyclic(false)
            .cityCyclic(false)
            .districtCyclic(false)
            .setShowGAT(true)
            .build()
        return config
    }


    /**
     * Turns ids into names by matching on id. For example, ids [P, C, D] where all match gives
     * [pName, cName, dName]; if D matches nothing, only two names come back. Null input returns
     * null, and fewer than two ids returns an empty list.
     */
    private fun getRegionName(area: ArrayList<String>?): ArrayList<String>? {
        if (area == null) {
            return null
        }

        val provinceBeanArrayList: ArrayList<ProvinceBean> =
            mCityParseHelper.provinceBeanArrayList
        val regionName = ArrayList<String>()

        if (area.size > 1) {
            for (provinceBean in provinceBeanArrayList) {
                if (provinceBean.id == area[0]) {
                    regionName.add(provinceBean.name)
                    for (cityBean in provinceBean.cityList) {
                        if (cityBean.id == area[1]) {
                            regionName.add(cityBean.name)
                            if (area.size > 2) {
                                val cityList = cityBean.cityList
                                if (cityList != null) {
                                    for (districtBean in cityList) {
                                        if (districtBean.id == area[2]) {
                                            regionName.add(districtBean.name)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return regionName
    }

    /**
     * Uploads the file and, when the response is OK, stores the returned URL in the face or back
     * field and loads it into the matching view. A non-OK response leaves both unchanged.
     */
    private fun uploadImage(isFace: Boolean, fileStr: String?) {
        val uploadFile = File(fileStr)
        NetwrokApiOpertesImpl.get().upload((uploadFile), object : ResponseListener<String> {
            override fun onResponse(reponse: ResponseObject<String>?) {
                if (ResponseObject.isOk(reponse)) {
                    val gson = Gson()
                    // The response result is a JSON string that is parsed again; its own result
                    // field holds the image URL.
                    val uploadImgResp = gson.fromJson(reponse!!.result, UploadImgResp::class.java)
                    if (isFace) {
                        mFaceImgUrl = uploadImgResp!!.result
                        Glide.with(this@RegisterInfoActivity)
                            .load(mFaceImgUrl)
                            .apply(RequestOptions().centerInside())
                            .into(face_iv)
                    } else {
                        mBackImgUrl = uploadImgResp!!.result
                        Glide.with(this@RegisterInfoActivity)
                            .load(mBackImgUrl)
                            .apply(RequestOptions().centerInside())
                            .into(back_iv)
                    }
                }
            }

            override fun onError(error: Exception?) {
                showFailMessage(R.string.error_no_network)
            }
        })
    }

    /**
     * Takes the image URI from photoUri for camera results or from the intent data for album
     * results. A cancelled or unknown request gives null and returns early.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var uri: Uri? = null
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            uri = photoUri
        } else if (requestCode == REQUEST_CODE_ALUMB && resultCode == RESULT_OK) {
            uri = data?.data
        }
        if (uri == null) {
            return
        }
        val path = PhotoUtils.uriToPath(this@RegisterInfoActivity, uri)
        if (!TextUtils.isEmpty(path) && File(path).exists()) {
            // bitmapToPath produces the file that is uploaded, not the original path.
            val file = if (path != null) PhotoUtils.bitmapToPath(path) else null
            if (isFaceImg) {
                uploadImage(true, file?.path)
            } else {
                uploadImage(false, file?.path)
            }
        }
    }

    override fun initData() {
    }

    companion object {
        /**
         * Distinct request codes let onActivityResult tell a camera result from an album result.
         */
        private const val REQUEST_CODE_CAMERA = 0

        private const val REQUEST_CODE_ALUMB = 1
    }
}

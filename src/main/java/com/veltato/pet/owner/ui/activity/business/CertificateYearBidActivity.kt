/*
 * Lets the user submit a yearly bid for a pet, either as a new record or as a resubmission of a
 * BidRecord passed in under the "detail" extra. A "detail" record switches the screen into edit
 * mode, where pet and year are locked. Pet data arrives from the pet picker through
 * onActivityResult, which also fetches the years still open for that pet. Images come from camera
 * or album and are compressed first. On submit, local files are uploaded while existing http links
 * are kept, and handleUpLoadImg sends the add or edit request once every image has a result.
 */
package com.veltato.pet.owner.ui.activity.business

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.view.LinearItemView
import com.fennovel.basesevice.view.NavigationView
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.comm.popupwindow.MySelectorPop
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.BusinessBidReq
import com.veltato.pet.owner.entitys.req.WarnDetailReq
import com.veltato.pet.owner.entitys.resp.BidRecord
import com.veltato.pet.owner.entitys.resp.BusinessBidYearResp
import com.veltato.pet.owner.entitys.resp.RegisterOrgResp
import com.veltato.pet.owner.entitys.resp.UploadImgResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.user.SelectPetDeviceActivity
import com.veltato.pet.owner.ui.view.AddImgView
import com.veltato.pet.owner.utils.PhotoUtils
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_certificate_year_bid.*
import java.io.File

class CertificateYearBidActivity : BaseActivity(),View.OnClickListener {
    companion object {
        /**
         * Request codes for the two picker intents, matched again in onActivityResult.
         */
        private const val REQUEST_CODE_CAMERA = 500
        private const val REQUEST_CODE_ALBUM = 501
    }

    /**
     * Kept in a field because the camera writes to this URI and onActivityResult needs it to find
     * the photo.
     */
    var photoUri: Uri? = null
    private var newFile: File? = null

    /**
     * Resolved on first access. It is null when the activity was started without extras, which
     * selects the new-bid path in initView.
     */
    private val mBidDetail:BidRecord? by lazy {
        if (intent.extras != null) {
            intent.extras!!.get("detail") as BidRecord
        } else {
            null
        }
    }

    /**
     * When true, the pet and year stay fixed and submit calls editBusinessBid instead of
     * addBusinessYearBid.
     */
    private var isEditMode = false
    /**
     * Set when the year lookup returned no years, so the year row can tell this apart from "no pet
     * chosen yet".
     */
    private var isYearEmpty = false
    /**
     * Stays -1 until a pet is known from the detail record or from the picker result.
     */
    private var mPetId = -1L
    private var mOrganizationId = -1L
    private var mYearsList = arrayListOf<String>()

    override fun getContentViewId() = R.layout.activity_certificate_year_bid

    override fun initNavigationBar() =findViewById<NavigationView>(R.id.nav_bar)

    override fun initData() {
    }

    override fun initView() {
        //重新提交不需要判断，取原有的年份
        tv_pet_name.setOnClickListener(this)
        tv_organization.setOnClickListener(this)
        tv_year.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        // Caps the image list at five entries; the add button opens the camera/album chooser after
        // permission is granted.
        add_img_view.setMaxImg(5)
        add_img_view.setAddClickListener {
            selectPhoto()
        }

        if (mBidDetail != null) {
            isEditMode = true
            setInfo()
        } else {
            isEditMode = false
            // A new bid clears the organization hint; getRegisterOrg then fills in the user's
            // registered organization if the server returns one.
            tv_organization.tvRight.hint = ""
            getRegisterOrg()
        }
        // Runs last so the submit button reflects whatever setInfo or the empty new-bid form left
        // in the rows.
        checkButton()
    }

    private fun selectPhoto() {
        // The chooser only opens if every camera and album permission is granted; a denial
        // silently does nothing.
        RxPermissions.getInstance(this).request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA)
            .subscribe { aBoolean ->
                if (aBoolean) {
                    mImageSelectPop.show()
                }
            }
    }

    private fun setInfo() {
        if (mBidDetail == null) {
            return
        }
        // Fills the rows from the passed record. Because initView sets isEditMode before calling
        // this, the year lookup below is skipped for resubmissions and the stored awaitAuditYear
        // is shown.
        mPetId = mBidDetail!!.pet.id.toLong()
        if (!isEditMode) {
            getBusinessBidYear()
        }
        txt_type.setRightText(mBidDetail!!.pet.breed.name)
        //根据生日计算宠物年龄
        val mPetAge = DateUtils.getAgeByBirthday(mBidDetail!!.pet.birth)
        // Age has two parts: if the first is 0 only the second is shown, if the second is 0 only
        // the first, otherwise both, e.g. [2, 3] uses the two-value string.
        if (mPetAge[0] == 0) {
            txt_age.setRightText(getString(R.string.age_value_str3, mPetAge[1].toString()))
        } else if (mPetAge[1] == 0) {
            txt_age.setRightText(getString(R.string.age_value_str2, mPetAge[0].toString()))
        } else {
            txt_age.setRightText(getString(R.string.age_value_str1, mPetAge[0].toString(), mPetAge[1].toString()))
        }
        // Use ids 1 and 2 have their own labels; 9 and every other id share the same label.
        val mPetUsage = when (mBidDetail!!.pet.use.id) {
            1L -> "观赏"
            2L -> "导盲"
            9L -> "其他"
            else -> "其他"
        }
        txt_use.setRightText(mPetUsage)
        if (mBidDetail!!.pet.device == null) {
            txt_imei.setRightText("-")
        } else {
            txt_imei.setRightText(CommonUtils.checkStr(mBidDetail!!.pet.device.imei))
        }
        tv_pet_name.setRightText(mBidDetail!!.pet.name)
        tv_organization.setRightText(mBidDetail!!.organization.name)
        mOrganizationId = mBidDetail!!.organization.id.toLong()
        // Existing images are added by URL, so on submit they start with "http" and are reused
        // without uploading.
        tv_year.setRightText(mBidDetail!!.awaitAuditYear.toString())

        if (mBidDetail!!.otherImgList!=null&&mBidDetail!!.otherImgList.isNotEmpty()){
            mBidDetail!!.otherImgList.forEach {
                add_img_view.addData(it)
            }
        }


        // Resubmission removes the arrow icons and required-field markers, matching the early
        // returns in onClick.
        if (isEditMode) {
            btn_submit.text = "重新提交"
            tv_pet_name.tvRight.setCompoundDrawables(null, null, null, null)
            tv_pet_name.showRedFlag(false)
            tv_year.tvRight.setCompoundDrawables(null, null, null, null)
            tv_year.showRedFlag(false)
            tv_organization.showRedFlag(false)
        }
        checkButton()
    }

    override fun onClick(v: View?) {
        // Assumes a non-null view; only the three rows and the button registered in initView reach
        // here.
        when (v!!.id) {
            R.id.tv_pet_name -> {
                if (isEditMode){
                    return
                }
                SelectPetDeviceActivity.toActivity(5, this, mPetId)
            }
            R.id.tv_year -> {
                //不能更改
                if (isEditMode){
                    return
                }
                // An empty year list with isYearEmpty false means the lookup has not produced
                // years yet, normally because no pet is chosen.
                if (mYearsList.isEmpty() && !isYearEmpty) {
                    showToast("请先选择宠物!")
                } else if (isYearEmpty) {
                    showToast(getString(R.string.pet_business_has_pass_str))
                } else {
                    showYearPop()
                }
            }
            R.id.btn_submit -> {
                showProgressDialog()
                // 重新提交时丢弃上一次的上传结果，避免数量对不上
                mUpLoadImgList.clear()
                // Each http entry is counted directly and each local path is uploaded. A list of
                // two URLs triggers handleUpLoadImg on the second; a mix relies on the upload
                // callbacks to finish the count.
                val list = add_img_view.data
                if(list.isEmpty()){
                    if (isEditMode) {
                        editBusinessBid()
                    } else {
                        addBusinessYearBid()
                    }
                }else{
                    list.forEach {
                        if(it.startsWith("http")){
                            mUpLoadImgList.add(it)
                            if(mUpLoadImgList.size==list.size){
                                handleUpLoadImg()
                            }
                        }else{
                            upLoad(File(it))
                        }
                    }
                }

            }
        }
    }

    /**
     * Uploads one local file. On success the returned address is appended to mUpLoadImgList, and
     * handleUpLoadImg decides whether all images are done.
     */
    private fun upLoad(file: File){
        NetwrokApiOpertesImpl.get().upload(file, object :
            ResponseListener<String> {
            override fun onResponse(reponse: ResponseObject<String>?) {
                if (ResponseObject.isOk(reponse)) {
                    val res = Gson().fromJson(reponse!!.result, UploadImgResp::class.java)
                    mUpLoadImgList.add(res.result)
                    handleUpLoadImg()
                } else {
                    // A rejected upload closes the dialog without submitting; the remaining
                    // uploads still report, but the count can no longer reach the image total.
                    showToast(reponse!!.message)
                    closeProgressDialog()
                }
            }

            override fun onError(error: Exception?) {
                //上传图片做个异常处理，如果内网上传不了，则正常提交
                mUpLoadImgList.add("")
                handleUpLoadImg()
            }

        })
    }

    /**
     * Collects one entry per image, in completion order: kept http URLs, uploaded addresses, or ""
     * for an upload that threw.
     */
    private val mUpLoadImgList = arrayListOf<String>()
    private fun handleUpLoadImg() {
        val list = add_img_view.data
        // Submits only when every image in the view has a result, e.g. 3 images need 3 entries;
        // earlier calls return without effect.
        if(list.size==mUpLoadImgList.size){
            if (isEditMode) {
                editBusinessBid()
            } else {
                addBusinessYearBid()
            }
        }
    }

    private fun showYearPop() {
        // The selector shows the fetched years; confirming one writes it into the year row and
        // re-checks the button.
        MySelectorPop(
            this, tv_year, Array(mYearsList.size) { mYearsList[it] },
            object : MySelectorPop.OnActionListener {
                override fun confirm(index: Int) {
                    tv_year.setRightText(mYearsList[index])
                    checkButton()
                }

                override fun dismiss() {
                }
            }
        ).showSelector()
    }


    private fun getBusinessBidYear() {
        // Fetches the years still open for mPetId and rebuilds mYearsList from scratch on each
        // reply.
        NetwrokApiOpertesImpl.get().getBuinessBidYear(WarnDetailReq(petId = mPetId),
            object : ResponseInterceListener<BusinessBidYearResp>(this) {
                override fun onResponseData(reponse: ResponseObject<BusinessBidYearResp>?) {
                    mYearsList.clear()
                    isYearEmpty = false
                    val list = reponse!!.result.data
                    // An empty or missing list marks the pet as having no open year and shows the
                    // same message the year row repeats on tap.
                    if (list.isNullOrEmpty()) {
                        isYearEmpty = true
                        showToast(getString(R.string.pet_business_has_pass_str))
                    } else {
                        // Each entry is passed through toInt() and back to text, so the list holds
                        // whole-number year strings that later parse as awaitAuditYear.
                        list.forEachIndexed { _, item ->
                            mYearsList.add(item.toInt().toString())
                        }
                    }
                }

                override fun onErrorData(error: Exception?) {
                }
            }
        )
    }

    private fun getRegisterOrg() {
        NetwrokApiOpertesImpl.get().getMyRegisterOrg(object : ResponseInterceListener<RegisterOrgResp>(this) {
            override fun onResponseData(reponse: ResponseObject<RegisterOrgResp>?) {
                val data = reponse!!.result.data
                // Without data the organization row stays empty, which keeps submit disabled.
                if (data != null) {
                    tv_organization.setRightText(data.name)
                    mOrganizationId = data.id.toLong()
                }
            }

            override fun onErrorData(error: Exception?) {
            }
        })
    }

    private fun editBusinessBid() {
        // Sends the resubmission with the record's own id; only reached in edit mode, where
        // mBidDetail is non-null. otherImgList is null when no images were added.
        NetwrokApiOpertesImpl.get().editBusinessBid(
            BusinessBidReq(
                petId = mPetId,
                organizationId = mOrganizationId.toInt(),
                type = 1,
                awaitAuditYear = tv_year.rightTrimText.toInt(),
                otherImgList = if(add_img_view.data.isNullOrEmpty()) null  else mUpLoadImgList,
                id = mBidDetail!!.id
            ),
            object : ResponseInterceListener<Any>(this) {
                override fun onResponseData(reponse: ResponseObject<Any>?) {
                    showSuccessMessage("提交成功!")
                    // Navigation waits until the progress dialog is dismissed after the success
                    // message.
                    mProgressDialog.setOnDismissListener {
                        val intent = Intent(this@CertificateYearBidActivity, BidRecordListActivity::class.java)
                        // CLEAR_TOP brings an existing record list forward and drops the
                        // activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun onErrorData(error: Exception?) {
                }
            }
        )
    }

    private fun addBusinessYearBid() {
        // Same request as the edit path but without an id, creating a new record; the list screen
        // is started normally afterwards.
        NetwrokApiOpertesImpl.get().addBusinessBid(
            BusinessBidReq(
                petId = mPetId,
                organizationId = mOrganizationId.toInt(),
                type = 1,
                awaitAuditYear = tv_year.rightTrimText.toInt(),
                otherImgList = if(add_img_view.data.isNullOrEmpty()) null  else mUpLoadImgList
            ),
            object : ResponseInterceListener<Any>(this) {
                override fun onResponseData(reponse: ResponseObject<Any>?) {
                    showSuccessMessage("提交成功!")
                    mProgressDialog.setOnDismissListener {
                        startActivity(BidRecordListActivity::class.java)
                        finish()
                    }
                }

                override fun onErrorData(error: Exception?) {
                }
            }
        )
    }

    private fun checkButton() {
        // Enabled only when pet, organization and year rows all hold non-empty text; year must be
        // numeric, as the submit paths parse it with toInt().
        btn_submit.isEnabled =
            !(tv_pet_name.rightTrimText.isNullOrEmpty() || tv_organization.rightTrimText.isNullOrEmpty() || tv_year.rightTrimText.isNullOrEmpty())
    }

    private val mImageSelectPop: CommBottmPop by lazy {
        CommBottmPop(
            this,
            add_img_view,
            arrayOf(getString(R.string.common_camera), getString(R.string.common_album)),
            object : CommBottmPop.OnClickListener {
                override fun Click(value: Int) {
                    // Value 1 is the camera option and 2 the album option, in the order of the
                    // labels array.
                    if (value == 1) {
                        val path = PhotoUtils.TEMPORARY_IMG_PATH
                        val rootFile = File(path)
                        if (!rootFile.exists()) rootFile.mkdirs()
                        // A timestamped name gives each capture its own file in the temporary
                        // folder, which is created if absent.
                        val file = File(rootFile, System.currentTimeMillis().toString() + ".jpeg")
                        photoUri = Uri.fromFile(file)
                        val i = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        i.putExtra("orientation", 0)
                        i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                        startActivityForResult(i, REQUEST_CODE_CAMERA)
                    } else if (value == 2) {
                        val i = Intent(Intent.ACTION_GET_CONTENT)
                        i.type = "image/*"
                        startActivityForResult(i, REQUEST_CODE_ALBUM)
                    }
                }
            })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            handleImg(photoUri)
        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) {
            handleImg(data?.data)
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            if (data != null) {
                mPetId = data.getLongExtra("id", -1)
                tv_year.setRightText("")
                getBusinessBidYear()
                val pName = data.getStringExtra("name")
                val imei = data.getStringExtra("imei")
                tv_pet_name.setRightText(pName)
                txt_imei.setRightText(CommonUtils.checkStr(imei))
                val mBreed = data.getStringExtra("breed")
                // Without a breed, the organization, type, age and use fields keep their old
                // values.
                if (mBreed.isNullOrEmpty()) {
                    checkButton()
                    return
                }
                val mUse = data.getLongExtra("use", -1)
                val mServerBirth = data.getLongExtra("birth", -1)
                // The organization is replaced from the result, defaulting to -1 when the extra is
                // absent.
                mOrganizationId = data.getLongExtra("organizationId",-1)
                tv_organization.setRightText(data.getStringExtra("organizationName"))
                txt_type.setRightText(mBreed)
                val mAge = DateUtils.getAgeByBirthday(mServerBirth)

                if (mAge[0] == 0) {
                    txt_age.setRightText(getString(R.string.age_value_str3, mAge[1].toString()))
                } else if (mAge[1] == 0) {
                    txt_age.setRightText(getString(R.string.age_value_str2, mAge[0].toString()))
                } else {
                    txt_age.setRightText(getString(R.string.age_value_str1, mAge[0].toString(), mAge[1].toString()))
                }

                val mPetUse = when (mUse) {
                    1L -> "观赏"
                    2L -> "导盲"
                    9L -> "其他"
                    else -> "其他"
                }
                txt_use.setRightText(mPetUse)
            }
            checkButton()
        }
    }


    private fun handleImg(vUri: Uri?) {
        if (vUri == null) {
            return
        }
        // A URI that cannot be resolved to an existing file is ignored, leaving the image list
        // unchanged.
        val path = PhotoUtils.uriToPath(this, vUri)
        if (!TextUtils.isEmpty(path)) {
            val file = File(path!!)
            if (file.exists()) {
                //由于手机的像素都很高，智能压缩：尽可能重要的地方降低图片
                newFile = PhotoUtils.bitmapToPath(path)
                newFile?.run {
                    add_img_view.addData(absolutePath)
                }
            }
        }
        checkButton()
    }

}

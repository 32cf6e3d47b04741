/*
 * Drives a form that registers, or resubmits, a pet certificate with a chosen organization. The
 * form holds a pet, an organization, an immune number and two sets of up to five images. Opening
 * with a "detail" BidRecord switches to edit mode and prefills the form, while the organization
 * list loads into two parallel name and id lists. Images come from the camera or album through
 * onActivityResult into one of two AddImgViews, chosen by isImmune. Submitting runs two upload
 * phases, immune images first and other images second; each advances through handleUpLoadImg once
 * its list reaches its view's size, and then an add or edit request is sent.
 */
package com.veltato.pet.owner.ui.activity.business

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.LinearItemView
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.comm.popupwindow.MySelectorPop
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.BusinessBidReq
import com.veltato.pet.owner.entitys.resp.BidRecord
import com.veltato.pet.owner.entitys.resp.RegisterOrganizationResp
import com.veltato.pet.owner.entitys.resp.UploadImgResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.user.SelectPetDeviceActivity
import com.veltato.pet.owner.ui.view.AddImgView
import com.veltato.pet.owner.ui.view.OnDeleteListener
import com.veltato.pet.owner.utils.PhotoUtils
import com.tbruyelle.rxpermissions.RxPermissions
import java.io.File
import kotlinx.android.synthetic.main.activity_certificate_register.*
import rx.functions.Action1

class CertificateRegisterActivity:BaseActivity(), View.OnClickListener{

    /**
     * True only when a BidRecord was passed in; it selects editBusinessBid over addBusinessBid,
     * ignores taps on the pet field and enables organization preselection.
     */
    private var isEditMode = false
    /**
     * Set by each add-image click before the picker opens, so handleImg knows which view receives
     * the picked file.
     */
    private var isImmune = false
    /**
     * Upload phase flag: true while immune images upload, false during the other-image phase;
     * upload callbacks use it to choose the list they append to.
     */
    private var isUpLoadImmune = false
    private var newFile: File? = null
    /**
     * Kept as a field because the camera writes to this URI and onActivityResult hands this value,
     * not the result intent, to handleImg.
     */
    var photoUri: Uri? = null
    /**
     * Read from the launching intent's "detail" extra; null when the intent has no extras, which
     * means create mode.
     */
    private val mBidDetail: BidRecord? by lazy {
        intent.run {
            if (extras != null) {
                extras!!.get("detail") as BidRecord
            } else {
                null
            }
        }
    }
    /**
     * Stays -1 until a pet is chosen or prefilled from the record.
     */
    private var mPetId: Long = -1
    /**
     * Names and ids are appended together, so index i in one matches index i in the other; the
     * selector's confirm relies on that.
     */
    private var mOrganizationList = arrayListOf<String>()
    private var mOrganizationIdList = arrayListOf<Int>()
    /**
     * Holds the chosen organization id, -1 until one is picked or matched; sent as the second
     * request field.
     */
    private var mSpeciesId = -1
    /**
     * Server URLs collected during submit; a phase is complete when its list size equals the
     * matching view's data size.
     */
    private var mUpLoadImmuneImgList = arrayListOf<String>()
    private var mUpLoadImgList = arrayListOf<String>()

    private var count = 0

    companion object {
        private const val REQUEST_CODE_CAMERA = 500
        private const val REQUEST_CODE_ALBUM = 501
    }


    /**
     * Built on first use and anchored to add_img_view; option 1 starts the camera writing to a new
     * timestamped JPEG under the temporary image folder, creating that folder if needed, and
     * option 2 opens an image picker.
     */
    private val mImageSelectPop: CommBottmPop by lazy {
        val ss = arrayOf(
            getString(com.veltato.pet.owner.R.string.common_camera),
            getString(com.veltato.pet.owner.R.string.common_album)
        )
        val activity: Activity = this
        val view = activity.findViewById<AddImgView>(com.veltato.pet.owner.R.id.add_img_view)
        val listener: CommBottmPop.OnClickListener = object : CommBottmPop.OnClickListener {
            override fun Click(i: Int) {
                if (i == 1) {
                    val file = File(PhotoUtils.TEMPORARY_IMG_PATH)
                    if (!file.exists()) file.mkdirs()
                    val file1 = File(file, "${System.currentTimeMillis()}.jpeg")
                    photoUri = Uri.fromFile(file1)
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.putExtra("orientation", 0)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    startActivityForResult(intent, REQUEST_CODE_CAMERA)
                } else if (i == 2) {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.setType("image/*")
                    startActivityForResult(intent, REQUEST_CODE_ALBUM)
                }
            }
        }

        return@lazy CommBottmPop(
            activity,
            view,
            ss,
            listener
        )
    }

    override fun getContentViewId() = com.veltato.pet.owner.R.layout.activity_certificate_register

    override fun initNavigationBar() = nav_bar

    override fun initView() {
        tv_pet_name.setOnClickListener(this)
        tv_registry.setOnClickListener(this)
        btn_submit.setOnClickListener(this)
        tv_immune_number.tvRight.setEditInputDigits(1)
        tv_immune_number.tvRight.setEditMaxLength(20)
        // Each image view accepts at most five images.
        add_img_view.setMaxImg(5)
        add_immune_img_view.setMaxImg(5)
        add_img_view.setAddClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isImmune = false
                selectPhoto()
            }
        })
        add_immune_img_view.setAddClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isImmune = true
                selectPhoto()
            }
        })

        // Only the immune view re-checks the button on delete, since the other images play no part
        // in checkButton.
        add_immune_img_view.setOnDeleteListener(object : OnDeleteListener {
            override fun onDelete() {
                checkButton()
            }
        })

        // Re-evaluates the submit button whenever the immune number text changes.
        RxEditStateHelper.listenEditState(tv_immune_number.tvRight).subscribe(object :
            Action1<Any?> {
            override fun call(t: Any?) {
                checkButton()
            }
        })

        if (mBidDetail != null) {
            isEditMode = true
            setInfo()
        } else {
            isEditMode = false
        }
    }

    private fun selectPhoto() {
        // The picker is shown only when all requested permissions are granted; a denial does
        // nothing.
        RxPermissions.getInstance(this).request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA)
            .subscribe(object : Action1<Boolean> {
                override fun call(t: Boolean?) {
                    if (t == true) {
                        mImageSelectPop.show()
                    }
                }
            })
    }

    private fun setInfo() {
        mBidDetail?.run {
            mPetId = pet.id.toLong()
            tv_pet_name.setRightText(pet.name)
            txt_type.setRightText(pet.breed.name)
            // With age [0, 5] the third string gets "5"; with [2, 0] the second gets "2"; with [2,
            // 3] the first gets "2" and "3".
            val age = DateUtils.getAgeByBirthday(pet.birth)
            if (age[0] == 0) {
                txt_age.setRightText(getString(com.veltato.pet.owner.R.string.age_value_str3, age[1].toString()))
            } else if (age[1] == 0) {
                txt_age.setRightText(getString(com.veltato.pet.owner.R.string.age_value_str2, age[0].toString()))
            } else {
                txt_age.setRightText(
                    getString(
                        com.veltato.pet.owner.R.string.age_value_str1,
                        age[0].toString(),
                        age[1].toString()
                    )
                )
            }
            // Use ids 1 and 2 get their own labels; 9 and every other id share the same label.
            txt_use.setRightText(
                when (pet.use.id) {
                    1L -> {
                        "观赏"
                    }
                    2L -> {
                        "导盲"
                    }
                    9L -> {
                        "其他"
                    }
                    else -> {
                        "其他"
                    }
                }
            )

            tv_immune_number.setRightText(immuneNum)

            // Prefilled images are server URLs, so on submit the http check keeps them as they are
            // instead of uploading them.
            for (img in immuneImgList) {
                add_immune_img_view.addData(img)
            }
            if (otherImgList != null && otherImgList.isNotEmpty()) {
                for (img in otherImgList) {
                    add_img_view.addData(img)
                }
            }

            // Edit mode relabels the button as a resubmit and drops the pet field's arrow and
            // required flag, matching onClick ignoring pet taps here.
            btn_submit.setText("重新提交")
            tv_pet_name.tvRight.setCompoundDrawables(null, null, null, null)
            tv_pet_name.showRedFlag(false)
            checkButton()
        }

    }

    override fun initData() {
        getOrganizationList()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            com.veltato.pet.owner.R.id.tv_pet_name -> {
                if (isEditMode) return
                SelectPetDeviceActivity.toActivity(4, this@CertificateRegisterActivity, mPetId)
            }
            com.veltato.pet.owner.R.id.tv_registry -> {
                // The list is empty until getOrganizationList succeeds, so early taps only show a
                // toast.
                if (mOrganizationList.isEmpty()) showToast("暂未获取到组织机构!") else showOrganizationPop()
            }
            com.veltato.pet.owner.R.id.btn_submit -> {
                showProgressDialog()
                // A submit after a failed one starts from empty upload lists, so the counts match.
                mUpLoadImmuneImgList.clear()
                mUpLoadImgList.clear()
                // Immune phase: http entries are already on the server and go straight into the
                // list, while each local path is uploaded and its callback appends the result.
                val immuneImgList = add_immune_img_view.data
                isUpLoadImmune = true
                for (img in immuneImgList) {
                    if (img.startsWith("http")) {
                        mUpLoadImmuneImgList.add(img)
                        // No callback follows a pre-uploaded URL, so the count is checked here:
                        // with [url, url] the second add reaches size 2 and advances directly;
                        // with [url, local] the upload callback does it.
                        if (mUpLoadImmuneImgList.size == immuneImgList.size) handleUpLoadImg()
                        continue
                    }
                    upLoad(File(img))
                }
            }
        }
    }

    /**
     * Uploads one file and appends the returned URL to the current phase's list, in the order
     * responses arrive, then lets handleUpLoadImg check whether the phase is complete.
     */
    private fun upLoad(file: File) {
        NetwrokApiOpertesImpl.get().upload(file, object : ResponseListener<String> {
            override fun onResponse(reponse: ResponseObject<String>?) {
                if (ResponseObject.isOk(reponse)) {
                    val gson = Gson()
                    // The result string is itself JSON and is parsed again into UploadImgResp to
                    // get the URL.
                    val uploadImgResp = gson.fromJson(reponse!!.result, UploadImgResp::class.java)
                    if (isUpLoadImmune) {
                        mUpLoadImmuneImgList.add(uploadImgResp.result)
                    } else {
                        mUpLoadImgList.add(uploadImgResp.result)
                    }
                    count += 1
                    handleUpLoadImg()
                } else {
                    // A rejected response appends nothing, so that phase's list stays shorter than
                    // its view and submission does not go on; the loading dialog is closed.
                    showToast(reponse!!.message)
                    closeProgressDialog()
                }
            }

            // A transport error appends an empty string, so the phase still reaches its full count
            // and submission goes on with that entry.
            override fun onError(error: Exception?) {
                if (isUpLoadImmune) {
                    mUpLoadImmuneImgList.add("")
                } else {
                    mUpLoadImgList.add("")
                }
                count += 1
                handleUpLoadImg()
            }
        })
    }

    /**
     * Called after every upload and after the last pre-uploaded URL, so most calls see an
     * incomplete list and do nothing. Once the immune list matches its view, it either starts the
     * other-image phase or, with no other images, submits; once the other list matches, it
     * submits.
     */
    private fun handleUpLoadImg() {
        if (isUpLoadImmune) {
            val data = add_img_view.data
            if (mUpLoadImmuneImgList.size == add_immune_img_view.data.size) {
                if (data != null && data.isNotEmpty()) {
                    // isUpLoadImmune flips to false before the loop so the new uploads' callbacks
                    // fill mUpLoadImgList.
                    count = 0
                    isUpLoadImmune = false
                    for (img in data) {
                        if (img.startsWith("http")) {
                            mUpLoadImgList.add(img)
                            if (mUpLoadImgList.size == data.size) handleUpLoadImg()
                            continue
                        }
                        upLoad(File(img))
                    }
                    return
                }
            }
            // Reached with no other images: submission follows the immune phase directly.
            if (mUpLoadImmuneImgList.size == add_immune_img_view.data.size) {
                if (data == null || data.isEmpty()) {
                    if (isEditMode) editBusinessBid() else addBusinessBid()
                }
            }
        } else {
            if (mUpLoadImgList.size == add_img_view.data.size) {
                if (isEditMode) editBusinessBid() else addBusinessBid()
            }
        }
    }

    /**
     * Sends the new record with pet id, organization id, immune number and uploaded immune URLs;
     * other URLs are sent only when the other view has images, else null.
     */
    private fun addBusinessBid() {
        val reqKt = BusinessBidReq(
            mPetId,
            mSpeciesId,
            0,
            tv_immune_number.rightTrimText,
            null,
            immuneImgList = mUpLoadImmuneImgList,
            otherImgList = if (add_img_view.data != null && add_img_view.data.isNotEmpty()) mUpLoadImgList else null
        )
        NetwrokApiOpertesImpl.get().addBusinessBid(reqKt,object :
            ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showSuccessMessage("提交成功!")
                // Opening the record list and finishing happen only when the progress dialog is
                // dismissed.
                mProgressDialog.setOnDismissListener(object :DialogInterface.OnDismissListener{
                    override fun onDismiss(dialog: DialogInterface?) {
                        startActivity(BidRecordListActivity::class.java)
                        finish()
                    }
                })

            }
            override fun onErrorData(error: java.lang.Exception?) {

            }
        })
    }

    /**
     * Same request as addBusinessBid plus the existing record id; only edit mode reaches this
     * method, where mBidDetail is set.
     */
    private fun editBusinessBid() {
        val reqKt = BusinessBidReq(
            mPetId,
            mSpeciesId,
            0,
            tv_immune_number.rightTrimText,
            null,
            immuneImgList = mUpLoadImmuneImgList,
            otherImgList = if (add_img_view.data != null && add_img_view.data.isNotEmpty()) mUpLoadImgList else null,
            id = mBidDetail!!.id
        )
        NetwrokApiOpertesImpl.get().editBusinessBid(reqKt,object :
            ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showSuccessMessage("提交成功!")
                mProgressDialog.setOnDismissListener(object :DialogInterface.OnDismissListener{
                    override fun onDismiss(dialog: DialogInterface?) {
                        val intent = Intent(
                            this@CertificateRegisterActivity,
                            BidRecordListActivity::class.java
                        )
                        // CLEAR_TOP brings back a record list already in the task and closes the
                        // screens above it instead of stacking a new copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }
                })

            }
            override fun onErrorData(error: java.lang.Exception?) {

            }
        })
    }

    /**
     * Lists organization names in a selector anchored to the registry field; confirming stores the
     * id at the same index and shows the name.
     */
    private fun showOrganizationPop() {
        val activity: Activity = this
        val view = activity.findViewById<LinearItemView>(com.veltato.pet.owner.R.id.tv_registry)
        val ss = mOrganizationList.toTypedArray()
        val listener: MySelectorPop.OnActionListener = object : MySelectorPop.OnActionListener {
            override fun confirm(index: Int) {
                mSpeciesId = mOrganizationIdList[index]
                tv_registry.setRightText(mOrganizationList[index])
                checkButton()
            }

            override fun dismiss() {}
        }
        MySelectorPop(activity, view, ss, listener).showSelector()
    }


    /**
     * Fills the parallel name and id lists from the server; an empty or null result leaves them
     * empty, so the registry field keeps showing its toast.
     */
    private fun getOrganizationList() {
        NetwrokApiOpertesImpl.get().getRegisterOrganizationList(object :
            ResponseInterceListener<RegisterOrganizationResp>(this) {
            override fun onResponseData(reponse: ResponseObject<RegisterOrganizationResp>?) {
                val list = reponse!!.result.data
                if (list != null && list.isNotEmpty()) {
                    for (data in reponse.result.data) {
                        mOrganizationList.add(data.name)
                        mOrganizationIdList.add(data.id)
                        // In edit mode the record's organization is matched by id to restore both
                        // mSpeciesId and the displayed name.
                        if (isEditMode) {
                            if (mBidDetail!!.organization.id == data.id) {
                                mSpeciesId = data.id
                                tv_registry.setRightText(data.name)
                            }
                        }
                        // Runs per item; the last call sees the final state.
                        checkButton()
                    }
                }
            }

            override fun onErrorData(error: java.lang.Exception?) {

            }
        })
    }

    /**
     * Routes camera and album results to handleImg and applies a selected pet's details; results
     * other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            handleImg(photoUri)
        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            handleImg(data?.data)
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            data?.let {
                mPetId = it.getLongExtra("id", -1)
                val petName = it.getStringExtra("name")
                tv_pet_name.setRightText(petName)
                val petType = it.getStringExtra("breed")
                // The return is non-local, so a missing breed leaves onActivityResult after the
                // new id and name are set, skipping the type, age and use updates and checkButton.
                if (petType.isNullOrEmpty()) return
                val use = it.getLongExtra("use", -1)
                val birth = it.getLongExtra("birth", -1)

                txt_type.setRightText(petType)
                val age = DateUtils.getAgeByBirthday(birth)
                if (age[0] == 0) {
                    txt_age.setRightText(getString(com.veltato.pet.owner.R.string.age_value_str3, age[1].toString()))
                } else if (age[1] == 0) {
                    txt_age.setRightText(getString(com.veltato.pet.owner.R.string.age_value_str2, age[0].toString()))
                } else {
                    txt_age.setRightText(
                        getString(
                            com.veltato.pet.owner.R.string.age_value_str1,
                            age[0].toString(),
                            age[1].toString()
                        )
                    )
                }
                txt_use.setRightText(
                    when (use) {
                        1L -> {
                            "观赏"
                        }
                        2L -> {
                            "导盲"
                        }
                        9L -> {
                            "其他"
                        }
                        else -> {
                            "其他"
                        }
                    }
                )
            }
            checkButton()
        }
    }

    /**
     * Resolves the URI to a file path, lets PhotoUtils produce a file from it, and adds that
     * file's path to the view chosen by isImmune; the button is re-checked even when nothing is
     * added.
     */
    private fun handleImg(vUri: Uri?) {
        if (vUri == null) {
            return
        }
        val currentImgPath = PhotoUtils.uriToPath(this, vUri)
        if (!TextUtils.isEmpty(currentImgPath)) {
            if (File(currentImgPath).exists()) {
                if (currentImgPath != null) {
                    newFile = PhotoUtils.bitmapToPath(currentImgPath)
                }
                if (newFile != null) {
                    if (isImmune) {
                        add_immune_img_view.addData(newFile!!.absolutePath!!)
                    } else {
                        add_img_view.addData(newFile!!.absolutePath!!)
                    }
                }
            }
        }
        checkButton()
    }

    /**
     * Enabled only when pet, organization and immune number are filled and at least one immune
     * image exists; other images are optional, so a form with one immune image and none else can
     * submit.
     */
    private fun checkButton() {
        btn_submit.isEnabled = !tv_pet_name.rightTrimText.isNullOrEmpty()
                && !tv_registry.rightTrimText.isNullOrEmpty()
                && !tv_immune_number.rightTrimText.isNullOrEmpty()
                && add_immune_img_view.data != null && add_immune_img_view.data.isNotEmpty()
    }
}

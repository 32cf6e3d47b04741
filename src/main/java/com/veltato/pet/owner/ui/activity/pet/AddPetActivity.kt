/*
 * Collects a new pet's profile on one form and submits it to the server. initView wires every row
 * to onClick and sets the input filters, and initData loads the species list, which preselects the
 * first species. The picker methods and onActivityResult store each choice in a field (species,
 * breed, birthday, gender, neuter, use, head image) and also write it as the row's text. Only the
 * row texts decide whether saving is enabled. addPet runs in two passes: if the head image is
 * still a local file, uploadImg uploads it, swaps mStrHead for the returned value and calls addPet
 * again, and only then is the AddPetReq sent.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.utils.InputFilterUtil
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.LinearItemEditView
import com.fennovel.basesevice.view.LinearItemView
import com.fennovel.basesevice.view.NavigationView
import com.veltato.comm.date.DateSelectDialog
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.comm.popupwindow.MySelectorPop
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.AddPetReq
import com.veltato.pet.owner.entitys.req.ReqImei
import com.veltato.pet.owner.entitys.resp.SpeciesBean
import com.veltato.pet.owner.entitys.resp.SpeciesResp
import com.veltato.pet.owner.entitys.resp.UploadImgResp
import com.veltato.pet.owner.events.RefreshPet
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.DeviceActivationActivity
import com.veltato.pet.owner.utils.PhotoUtils
import com.tbruyelle.rxpermissions.RxPermissions

import org.greenrobot.eventbus.EventBus

import java.io.File

import rx.functions.Action1

/**
 * 添加宠物
 */
class AddPetActivity : BaseActivity(), View.OnClickListener {

    /** 临时存放拍照图片 */
    private var photoUri: Uri? = null
    /**
     * Processed copy of the picked image, produced by PhotoUtils.bitmapToPath in createImage; its
     * path is what gets uploaded.
     */
    private var newFile: File? = null
    /**
     * Head image: a local file path until uploadImg replaces it with the upload result. addPet
     * tells the two apart by the "http" prefix, and null or empty means no head image is sent.
     */
    private var mStrHead: String? = null
    /**
     * Path resolved from the picked or captured Uri; createImage processes it only if it is
     * non-empty and the file exists.
     */
    private var mStrlocalOldPath: String? = null

    /** 宠物种类ID */
    private var mSpeciesId: Long? = null
    /** 宠物品种ID */
    private var mBreedId: Long? = null
    /** 宠物生日 */
    private var mAgeDateStr: String? = null
    /** 宠物性别 true:公 false:母 */
    private var mGender = true
    /** 宠物是否绝育 */
    private var mNeuter = false
    /** 宠物用途 1为看护用途，2为导盲用途，9为其他用途 */
    private var mUse: Int? = null
    /** 宠物种类数据 */
    private var mSpeciesData: ArrayList<SpeciesBean>? = ArrayList()

    /**
     * Request codes that onActivityResult uses to route each returning screen; REQUEST_BREED and
     * REQUEST_ACTIVATION are also handed to the helpers that open those screens.
     */
    companion object {
        private const val REQUEST_CODE_CAMERA = 0
        private const val REQUEST_CODE_ALUMB = 1
        private const val REQURST_QRSCANNER = 2
        private const val REQUEST_BREED = 3
        private const val REQUEST_ACTIVATION = 4
    }


    override fun initNavigationBar(): NavigationView? {
        return findViewById(R.id.nav_bar)
    }

    /**
     * White status bar with dark icons; keyboardEnable(true) tells ImmersionBar to handle the soft
     * keyboard for this window, which matters because the form has edit rows.
     */
    override fun initStatusBar(view: View?) {
        ImmersionBar.with(this).titleBar(view)
                .statusBarColor(R.color.common_white)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .init()
    }

    /**
     * Runs before initData, so all listeners and filters are in place before the species request
     * can fill the type row.
     */
    override fun initView() {
        findViewById<LinearItemView>(R.id.txt_select_device).setOnClickListener(this)
        findViewById<LinearItemEditView>(R.id.edit_pet_name).setOnClickListener(this)
        findViewById<ImageView>(R.id.head_img).setOnClickListener(this)
        findViewById<LinearItemView>(R.id.txt_pet_type).setOnClickListener(this)
        findViewById<LinearItemView>(R.id.txt_pet_kind).setOnClickListener(this)
        findViewById<LinearItemView>(R.id.txt_pet_sex).setOnClickListener(this)
        findViewById<LinearItemView>(R.id.txt_pet_age).setOnClickListener(this)
        findViewById<LinearItemEditView>(R.id.edit_pet_weight).setOnClickListener(this)
        // Weight input goes through InputFilterWeight with the bounds 1 and 999.9.
        findViewById<LinearItemEditView>(R.id.edit_pet_weight).tvRight.filters = arrayOf<InputFilter>(InputFilterUtil.InputFilterWeight(1f, 999.9f))
        findViewById<LinearItemView>(R.id.txt_pet_use).setOnClickListener(this)
        findViewById<LinearItemView>(R.id.txt_pet_sterilization).setOnClickListener(this)
        findViewById<TextView>(R.id.save).setOnClickListener(this)
        findViewById<Button>(R.id.head_delete).setOnClickListener(this)

        // Name input combines the shared InputFilterUtil filter with a hard limit of 20
        // characters.
        findViewById<LinearItemEditView>(R.id.edit_pet_name).tvRight.filters =
                arrayOf(InputFilterUtil.inputFilter, InputFilter.LengthFilter(20))
        // The default row texts match the field defaults mGender = true and mNeuter = false, so
        // the screen and the request agree before any picker is used.
        findViewById<LinearItemView>(R.id.txt_pet_sex).setRightText(getString(R.string.pet_sex_boy))
        findViewById<LinearItemView>(R.id.txt_pet_sterilization).setRightText(getString(R.string.pet_sterilization_type1))

        checkButton()
    }

    override fun getContentViewId(): Int {
        return R.layout.add_pet_activity
    }

    override fun initData() {
        getSpeciesData()
    }

    /**
     * 监听文本状态，全部有值时可保存
     * 其中之一为空不允许保存
     */

    private fun checkButton() {
        // Every emission recomputes the enabled state from the trimmed text of name, type, kind,
        // age and sex. Weight, use, sterilization and device are optional. Because the sex row
        // gets default text and the type row is filled after species load, in practice the user
        // must enter a name, pick a breed and pick a birthday.
        RxEditStateHelper.listenEditState(
                findViewById<LinearItemEditView>(R.id.edit_pet_name).tvRight,
                findViewById<LinearItemView>(R.id.txt_pet_type).tvRight,
                findViewById<LinearItemView>(R.id.txt_pet_kind).tvRight,
                findViewById<LinearItemView>(R.id.txt_pet_age).tvRight,
                findViewById<LinearItemView>(R.id.txt_pet_sex).tvRight)
                .subscribe(Action1<Any> {
                    findViewById<TextView>(R.id.save).setEnabled(!TextUtils.isEmpty(findViewById<LinearItemEditView>(R.id.edit_pet_name).rightTrimText) &&
                            !TextUtils.isEmpty(findViewById<LinearItemView>(R.id.txt_pet_type).rightTrimText) &&
                            !TextUtils.isEmpty(findViewById<LinearItemView>(R.id.txt_pet_kind).rightTrimText) &&
                            !TextUtils.isEmpty(findViewById<LinearItemView>(R.id.txt_pet_age).rightTrimText) &&
                            !TextUtils.isEmpty(findViewById<LinearItemView>(R.id.txt_pet_sex).rightTrimText))
                })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.head_img -> takePhoto()
            R.id.head_delete -> {
                findViewById<ImageView>(R.id.head_img).setImageDrawable(resources.getDrawable(R.drawable.edit_img_none))
                findViewById<Button>(R.id.head_delete).visibility = View.GONE
                mStrHead = null
            }
            R.id.txt_pet_type -> selectPetType()
            R.id.txt_pet_kind -> {
                val bundle = Bundle()
                // -1 is passed when no species or breed is chosen yet; the breed screen's answer
                // comes back in onActivityResult under REQUEST_BREED.
                bundle.putLong("id", mSpeciesId ?: -1L)
                bundle.putLong("breedId", mBreedId ?: -1L)
                startActivity(SelectBreedActivity::class.java, bundle, REQUEST_BREED)
            }
            R.id.txt_pet_sex -> selectPetSex()
            R.id.txt_pet_age -> selectDate()
            R.id.txt_pet_use -> selectPetUse()
            R.id.txt_pet_sterilization -> selectPetSterilization()
            // isFastClick drops repeated taps so one save does not start overlapping uploads or
            // requests.
            R.id.save -> if (!CommonUtils.isFastClick()) addPet()
            // The scanner opens only if the camera/album permissions are granted; if they are
            // refused, nothing happens and the device row stays as it was.
            R.id.txt_select_device -> RxPermissions.getInstance(this).request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA).subscribe {
                if (it) {
                    startActivity(QRScannerActivity::class.java, REQURST_QRSCANNER)
                }
            }
        }
    }

    /**
     * 验证IMEI是否正确
     * @param imei 待验证的IMEI
     */
    private fun checkImei(imei: String) {
        // The progress dialog opened here is closed in both callbacks before any branch acts.
        showProgressDialog()
        NetwrokApiOpertesImpl.get().checkImeiActive(ReqImei(imei), object : ResponseListener<Any> {
            override fun onResponse(reponse: ResponseObject<Any>?) {
                closeProgressDialog()
                val code = reponse?.code
                when (code) {
                    // Code 0 (not yet activated) opens the activation screen, whose result fills
                    // the device row; code 1 accepts the scanned IMEI at once. Code 1000 shows a
                    // mapped message. Any other code only closes the progress dialog, and the row
                    // stays unchanged.
                    0 -> DeviceActivationActivity.start(this@AddPetActivity, imei, REQUEST_ACTIVATION)
                        1 -> findViewById<LinearItemView>(R.id.txt_select_device).setRightText(imei)
                    1000 -> {
                        // The server message is used as a key into the application's error map. A
                        // missing or empty entry falls back to the generic operate_fail text.
                        val errorMsg = MainApplication.get().getErrorMsg()[reponse!!.message]
                        if (!errorMsg.isNullOrEmpty()) {
                            showFailMessage(errorMsg)
                        } else {
                            showFailMessage(getString(R.string.operate_fail))
                        }
                    }
                }
            }

            // Any transport failure is reported as no network, whatever the exception.
            override fun onError(error: Exception?) {
                closeProgressDialog()
                showToast(R.string.error_no_network)
            }

        })
    }

    /**
     * 创建宠物
     */
    private fun addPet() {
        // Save path. On the first pass with a local image, control goes to uploadImg and returns.
        // uploadImg calls back in after mStrHead has become the uploaded value, so the second pass
        // goes straight to the request. With no image, or an image that already starts with
        // "http", the request is sent on the first pass.
        showProgressDialog("")
        if (!TextUtils.isEmpty(mStrHead) && !mStrHead!!.startsWith("http")) {
            uploadImg()
            return
        }

            // 设备IMEI
            val rightTrimText = findViewById<LinearItemView>(R.id.txt_select_device).rightTrimText
            // Name and device come from the trimmed row texts; the device text is empty unless a
            // scan or an activation filled it.
            val petName = findViewById<LinearItemEditView>(R.id.edit_pet_name).rightTrimText
            // 宠物体重 未填写时为空
            var weight: Float? = null
            // An empty weight row leaves weight null instead of parsing; a filled row is parsed
            // with toFloat.
            if (!TextUtils.isEmpty(findViewById<LinearItemEditView>(R.id.edit_pet_weight).rightTrimText)) {
                weight = findViewById<LinearItemEditView>(R.id.edit_pet_weight).rightTrimText.toFloat()
            }

            // mAgeDateStr is set only by selectDate, which is also the only place that fills the
            // age row that save requires. Example: "2021-03-07" becomes "2021-03-07 00:00:00", is
            // parsed, and is multiplied by 1000 in the request, the same scaling selectDate uses
            // before getAgeByBirthday.
            val birthDay = DateUtils.date2TimeStamp2("$mAgeDateStr 00:00:00", "yyyy-MM-dd HH:mm:ss")

            // The request is built and sent only when the application holds user info.
            val userInfo = MainApplication.get().userInfo
            if (userInfo != null) {
                // The !! on species and breed relies on the save rule: the type and kind rows only
                // get text from the same code paths that set these ids.
                NetwrokApiOpertesImpl.get().addPet(
                        AddPetReq(petName, rightTrimText, mSpeciesId!!, mBreedId!!, mGender, birthDay * 1000, mNeuter, weight, mUse, mStrHead),
                        object : ResponseInterceListener<Any>(this@AddPetActivity) {
                            // On success the RefreshPet event lets other subscribers reload.
                            // setResult and finish run from the progress dialog's dismiss
                            // listener, so the screen closes only once that dialog goes away.
                            override fun onResponseData(response: ResponseObject<Any>?) {
                                showSuccessMessage(R.string.pet_add_success)
                                EventBus.getDefault().post(RefreshPet())
                                mProgressDialog.setOnDismissListener {
                                    setResult(RESULT_OK)
                                    finish()
                                }
                            }

                            override fun onErrorData(error: Exception?) {

                            }

                        })
            }
    }

    /**
     * 图片上传接口
     */
    private fun uploadImg() {
        // The upload result string is itself JSON and is parsed again into UploadImgResp; its
        // result field becomes mStrHead. On any failure mStrHead keeps the local path, so the next
        // save tries the upload again.
        NetwrokApiOpertesImpl.get().upload(File(mStrHead), object : ResponseListener<String> {
            override fun onResponse(reponse: ResponseObject<String>?) {
                if (ResponseObject.isOk(reponse)) {
                    val uploadImgResp = Gson().fromJson(reponse!!.result, UploadImgResp::class.java)
                    mStrHead = uploadImgResp.result
                    addPet()
                } else {
                    showToast(R.string.upload_img_error)
                    closeProgressDialog()
                }
            }

            override fun onError(error: Exception?) {
                showToast(R.string.upload_img_error)
                closeProgressDialog()
            }

        })
    }

    /**
     * 获取宠物种类
     */
    private fun getSpeciesData() {
        // On success the list replaces mSpeciesData and the first species becomes the default
        // type. If the call fails, the list stays the initial empty one; if the result data is
        // null, mSpeciesData becomes null and selectPetType does nothing.
        NetwrokApiOpertesImpl.get().getPetSpecies(object : ResponseListener<SpeciesResp> {
            override fun onResponse(reponse: ResponseObject<SpeciesResp>?) {
                if (ResponseObject.isOk(reponse)) {
                    mSpeciesData = reponse?.result!!.data
                    if (!mSpeciesData.isNullOrEmpty()) {
                        mSpeciesId = mSpeciesData!![0].id
                        findViewById<LinearItemView>(R.id.txt_pet_type).setRightText(mSpeciesData!![0].name)
                    }
                }
            }

            override fun onError(error: Exception?) {
                showToast(R.string.error_no_network)
            }

        })
    }

    /**
     * 选择宠物种类
     */
    private fun selectPetType() {
        // The names are added in list order, so the index that confirm receives maps straight back
        // to mSpeciesData.
        if (mSpeciesData != null) {
            val petArray = ArrayList<String>()
            for (item in mSpeciesData!!) {
                petArray.add(item.name)
            }
            MySelectorPop(this, findViewById<LinearItemView>(R.id.txt_pet_type), petArray.toTypedArray(), object : MySelectorPop.OnActionListener {
                override fun confirm(index: Int) {
                    // A breed belongs to a species, so switching species clears mBreedId and
                    // empties the kind row, and the save check then sees the kind row as empty.
                    // Picking the species that is already selected keeps the breed.
                    if (mSpeciesData!![index].id != mSpeciesId) {
                        mBreedId = null
                        findViewById<LinearItemView>(R.id.txt_pet_kind).setRightText("")
                    }
                    mSpeciesId = mSpeciesData!![index].id
                    findViewById<LinearItemView>(R.id.txt_pet_type).setRightText(mSpeciesData!![index].name)
                }

                override fun dismiss() {

                }

            }).showSelector()
        }
    }

    /**
     * 选择宠物性别
     */
    private fun selectPetSex() {
        // CommBottmPop reports 1-based positions in array order: 1 is male (mGender true), 2 is
        // female.
        val sex = arrayOf(getString(R.string.pet_sex_boy), getString(R.string.pet_sex_girl))
        val bottmPop = CommBottmPop(this@AddPetActivity, findViewById<ImageView>(R.id.head_img), sex,
                object : CommBottmPop.OnClickListener {
                    override fun Click(type: Int) {

                        when (type) {
                                1 -> {
                                    mGender = true
                                    findViewById<LinearItemView>(R.id.txt_pet_sex).setRightText(getString(R.string.pet_sex_boy))
                                }
                                2 -> {
                                    mGender = false
                                    findViewById<LinearItemView>(R.id.txt_pet_sex).setRightText(getString(R.string.pet_sex_girl))
                                }
                            }
                    }
                }
        )
        bottmPop.show()
    }

    /**
     * 选择宠物用途
     */
    private fun selectPetUse() {
        // Positions 1 and 2 are stored in mUse as they are. Position 3 is remapped to 9, so
        // tapping "others" sends use 9, not 3.
        val sex = arrayOf(getString(R.string.pet_use_watch), getString(R.string.pet_use_guide), getString(R.string.pet_use_others))
        val bottmPop = CommBottmPop(this@AddPetActivity, findViewById<ImageView>(R.id.head_img),
                sex, object : CommBottmPop.OnClickListener {
            override fun Click(type: Int) {
                mUse = type
                when (type) {
                        1 -> findViewById<LinearItemView>(R.id.txt_pet_use).setRightText(getString(R.string.pet_use_watch))
                        2 -> findViewById<LinearItemView>(R.id.txt_pet_use).setRightText(getString(R.string.pet_use_guide))
                        3 -> {
                            mUse = 9
                            findViewById<LinearItemView>(R.id.txt_pet_use).setRightText(getString(R.string.pet_use_others))
                        }
                    }
            }
        }
        )
        bottmPop.show()
    }

    /**
     * 选择宠物绝育
     */
    private fun selectPetSterilization() {
        // Position 1 (type1, the default text) means not neutered; position 2 sets mNeuter true.
        val sex = arrayOf(getString(R.string.pet_sterilization_type1), getString(R.string.pet_sterilization_type2))
        val bottmPop = CommBottmPop(this@AddPetActivity, findViewById<ImageView>(R.id.head_img),
                sex, object : CommBottmPop.OnClickListener {
            override fun Click(type: Int) {
                when (type) {
                        1 -> {
                            mNeuter = false
                            findViewById<LinearItemView>(R.id.txt_pet_sterilization).setRightText(getString(R.string.pet_sterilization_type1))
                        }
                        2 -> {
                            mNeuter = true
                            findViewById<LinearItemView>(R.id.txt_pet_sterilization).setRightText(getString(R.string.pet_sterilization_type2))
                        }
                    }
            }
        }
        )
        bottmPop.show()
    }

    /**
     * 选择宠物生日
     */
    private fun selectDate() {
        // Builds the birthday as zero-padded yyyy-MM-dd and shows an age derived from
        // getAgeByBirthday's two-element result. Example: [0, 5] uses age_value_str3 with "5"; [2,
        // 0] uses age_value_str2 with "2"; [2, 5] uses age_value_str1 with both.
        val dateSelectDialog = DateSelectDialog(this)
        dateSelectDialog.setStyleYMD()
        dateSelectDialog.setDateChooseListener { start, callBackMonth, callBackDay ->
            mAgeDateStr = "${dateSelectDialog.addZero(start)}-${dateSelectDialog.addZero(callBackMonth)}-${dateSelectDialog.addZero(callBackDay)}"
            // 时间戳
            val date2TimeStamp = DateUtils.date2TimeStamp2("$mAgeDateStr 00:00:00", "yyyy-MM-dd HH:mm:ss")
            val ageValue = DateUtils.getAgeByBirthday(date2TimeStamp * 1000)
            if (ageValue[0] == 0) {
                findViewById<LinearItemView>(R.id.txt_pet_age).setRightText(getString(R.string.age_value_str3, ageValue[1].toString()))
            } else if (ageValue[1] == 0) {
                findViewById<LinearItemView>(R.id.txt_pet_age).setRightText(getString(R.string.age_value_str2, ageValue[0].toString()))
            } else {
                findViewById<LinearItemView>(R.id.txt_pet_age).setRightText(getString(R.string.age_value_str1, ageValue[0].toString(), ageValue[1].toString()))
            }
            dateSelectDialog.dismiss()
        }
        dateSelectDialog.show()
    }

    /**
     * 拍照功能
     */
    private fun takePhoto() {
        // The photo chooser opens only after the camera/album permissions are granted.
        RxPermissions.getInstance(this).request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA).subscribe{
            if (it) {
                initPhotoPop()
            }
        }
    }

    private fun initPhotoPop() {
        val photo = arrayOf(getString(R.string.common_camera), getString(R.string.common_album))
        val bottmPop = CommBottmPop(this@AddPetActivity, findViewById<ImageView>(R.id.head_img),
                photo, object : CommBottmPop.OnClickListener {
            override fun Click(type: Int) {
                when (type) {
                        1 -> {
                            // The capture target is a new millisecond-named .jpeg in the temporary
                            // image directory. Its Uri is kept in photoUri because the camera
                            // writes to EXTRA_OUTPUT, and onActivityResult reads photoUri rather
                            // than the returned Intent.
                            val dir = File(PhotoUtils.TEMPORARY_IMG_PATH)
                            if (!dir.exists()) {
                                dir.mkdirs()
                            }
                            val fileCameraPath = "" + System.currentTimeMillis()
                            val file = File(dir, "$fileCameraPath.jpeg")
                            photoUri = Uri.fromFile(file)
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.putExtra("orientation", 0)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                            startActivityForResult(intent, REQUEST_CODE_CAMERA)
                        }
                        2 -> {
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.type = "image/*"
                            startActivityForResult(intent, REQUEST_CODE_ALUMB)
                        }
                    }

            }
        })
        bottmPop.show()
    }

    /**
     * The camera and album branches do not check resultCode. A cancelled capture leaves no file
     * behind photoUri, and createImage ignores paths whose file does not exist.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
                REQUEST_CODE_CAMERA -> {
                    photoUri ?: return
                    //保存头像
                    createImage(photoUri!!)
                }
                REQUEST_CODE_ALUMB -> {
                    val uri = data?.data ?: return
                    createImage(uri)
                }
                REQURST_QRSCANNER -> {
                    // The scanner returns its text in "codedContent"; an empty or missing value
                    // skips the server check.
                    val codedContent = data?.getStringExtra("codedContent")
                    if (!codedContent.isNullOrEmpty()) {
                        checkImei(codedContent)
                    }
                }
                REQUEST_BREED -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // Breed id falls back to -1 if the extra is absent; the name from the
                        // result becomes the kind row text.
                        mBreedId = data?.getLongExtra("id", -1L)
                        val name = data?.getStringExtra("name")
                        findViewById<LinearItemView>(R.id.txt_pet_kind).setRightText(name)
                    }
                }
                REQUEST_ACTIVATION -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // The activated IMEI comes back in "EXTRA_ACTIVITY" and fills the device
                        // row, as code 1 does in checkImei.
                        val imei = data?.getStringExtra("EXTRA_ACTIVITY")
                        findViewById<LinearItemView>(R.id.txt_select_device).setRightText(imei)
                    }
                }
            }
    }

    /**
     * Shows the given IMEI under the curren_imei label with one acknowledge button; confirming
     * does nothing beyond closing.
     */
    private fun showImeiDialog(imei: String) {
        val dialog = MyAlertDialog(this, getString(R.string.curren_imei) + "\n" + imei, object : MyAlertDialog.OnConfirmListener {
            override fun confirm() {

            }

        })
        dialog.enableBtnConfirmSingle().setBtnSingleText(getString(R.string.btn_str_i_know))
        dialog.show()
    }

    /**
     * Turns a picked Uri into the pending head image. The file is processed by bitmapToPath, the
     * preview is loaded from the original Uri at 64dp with 4dp rounded corners, and the delete
     * button appears. If the path cannot be resolved or the file is missing, the image, the delete
     * button and mStrHead stay unchanged.
     */
    private fun createImage(vUri: Uri) {
        mStrlocalOldPath = PhotoUtils.uriToPath(this, vUri)
        if (!TextUtils.isEmpty(mStrlocalOldPath) && File(mStrlocalOldPath).exists()) {
            newFile = PhotoUtils.bitmapToPath(mStrlocalOldPath!!)
            Glide.with(this)
                    .load(vUri)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtils.dip2px(this, 4f)))
                            .override(CommonUtils.dip2px(this, 64f), CommonUtils.dip2px(this, 64f)))
                    .into(findViewById<ImageView>(R.id.head_img))
            findViewById<Button>(R.id.head_delete).visibility = View.VISIBLE
            // mStrHead now holds a local path, which marks the image for upload on the next
            // addPet.
            mStrHead = newFile?.path
        }
    }

}

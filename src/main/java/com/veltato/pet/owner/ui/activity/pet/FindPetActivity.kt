/*
 * Builds and submits a lost-pet report from the chosen pet, a lost date with an optional time, a
 * phone number, a note and photos. The save text in the navigation bar runs handleData, first
 * loading pet detail through getPetDetail when mPetBean is still null. handleData checks the
 * chosen time, resolves an address from the device location when there is one, and passes a
 * FindPetBean to upload. upload starts one upload per image, and each callback bumps count until
 * handleUpLoadImg reaches the image count and calls saveData, which opens SaveFindPetImgActivity.
 * isSave, count and imgUrlList are shared by these asynchronous callbacks and cleared together by
 * reset.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.LinearItemEditView
import com.fennovel.basesevice.view.LinearItemView
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.listener.IGetAddressCallback
import com.veltato.comm.date.DateSelectDialog
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.bean.FindPetBean
import com.veltato.pet.owner.entitys.req.FindPetInfoReq
import com.veltato.pet.owner.entitys.req.PetReq
import com.veltato.pet.owner.entitys.resp.PetDetailResp
import com.veltato.pet.owner.entitys.resp.PetListBean
import com.veltato.pet.owner.entitys.resp.UploadImgResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.user.SelectPetDeviceActivity
import com.veltato.pet.owner.ui.view.AddImgView
import com.veltato.pet.owner.ui.view.OnDeleteListener
import com.veltato.pet.owner.utils.PhotoUtils
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.File
import java.text.SimpleDateFormat

class FindPetActivity : BaseActivity() {
    /**
     * Number of image-upload callbacks counted for the current save, compared against
     * mFindPetBean.imgList.size and zeroed by reset.
     */
    private var count = 0
    /**
     * Assigned by upload before any upload starts, so handleUpLoadImg and saveData must only run
     * after upload or the lateinit read throws.
     */
    private lateinit var mFindPetBean: FindPetBean
    private lateinit var mTvSave: TextView
    /**
     * True once save is pressed, so the next getPetDetail response continues into handleData
     * instead of reloading the avatar.
     */
    private var isSave = false
    /**
     * File the camera writes to, read back in onActivityResult because the capture result carries
     * no image of its own.
     */
    var photoUri: Uri? = null
    private var newFile: File? = null
    /**
     * Pet detail from the last successful getPetDetail; while null, pressing save fetches it
     * first.
     */
    private var mPetBean: PetListBean? = null
    private val mImageSelectPop by lazy {
        // Position 1 starts a camera capture into a new JPEG under PhotoUtils.TEMPORARY_IMG_PATH,
        // position 2 opens an image picker, and any other position does nothing.
        CommBottmPop(this, findViewById<AddImgView>(R.id.add_img_view), arrayOf(getString(R.string.common_camera), getString(R.string.common_album)), object : CommBottmPop.OnClickListener {
            override fun Click(position: Int) {
                when (position) {
                    1 -> {
                        val dir = File(PhotoUtils.TEMPORARY_IMG_PATH)
                        // 创建目录
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        // The name is the current time in milliseconds, e.g. 1700000000000.jpeg,
                        // which keeps repeated captures from sharing a file.
                        val file = File(dir, System.currentTimeMillis().toString() + ".jpeg")
                        photoUri = Uri.fromFile(file)
                        // 这里用隐式调用，调用系统相机
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra("orientation", 0)
                        // 注意：此处设置保存的路径
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                        // The result comes back under REQUEST_CODE_CAMERA and is read from
                        // photoUri, not from the returned intent.
                        startActivityForResult(intent, REQUEST_CODE_CAMERA)
                    }
                    2 -> {
                        // 激活系统图库，选择一张图片
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "image/*"
                        startActivityForResult(intent, REQUEST_CODE_ALBUM)
                    }
                }
            }
        })
    }

    /**
     * Writes the year, month and day joined by hyphens, with month and day passed through addZero;
     * handleData later splits this text on "-" and needs three parts.
     */
    private val mDateSelectMonth by lazy {
        DateSelectDialog(this).setStyleYMD().apply {
            setDateChooseListener { year, month, day ->
                this@FindPetActivity.findViewById<LinearItemView>(R.id.tv_select_date).setRightText(String.format("%s-%s-%s", year, addZero(month), addZero(day)))
                dismiss()
            }
        }
    }

    /**
     * Writes hour and minute joined by ":", the form that handleData parses with the "yyyy-MM-dd
     * HH:mm" pattern.
     */
    private val mDateSelectMin by lazy {
        DateSelectDialog(this).setStyleHM().apply {
            setOnDateTimeChooseListener { _, _, _, hour, min ->
                this@FindPetActivity.findViewById<LinearItemView>(R.id.tv_select_time).setRightText(String.format("%s:%s", addZero(hour), addZero(min)))
                dismiss()
            }
        }
    }
    /**
     * Remote URLs gathered from upload callbacks and sent by saveData, in the order the callbacks
     * finish rather than the order of the images.
     */
    private var imgUrlList: ArrayList<String> = ArrayList()

    override fun getContentViewId(): Int = R.layout.activity_find_pet

    override fun initNavigationBar(): NavigationView? {
        mTvSave = findViewById<NavigationView>(R.id.nav_bar).addRightTextBar(this, R.string.create_txt, R.color.common_line, View.OnClickListener {
            // The fast-click guard keeps a double tap from starting two saves that would share
            // count and imgUrlList.
            if (!CommonUtils.isFastClick()) {
                isSave = true
                if (mPetBean == null) {
                    getPetDetail()
                } else {
                    handleData(mPetBean)
                }
            }
        })
        return findViewById(R.id.nav_bar)
    }

    private fun getPetDetail() {
        // -1 means no pet is chosen yet, so nothing is loaded.
        if (mId == -1L) {
            return
        }
        showProgressDialog(R.string.loading_str)
        NetwrokApiOpertesImpl.get().getPetDetail(PetReq(mId), object : ResponseListener<PetDetailResp> {
            override fun onError(error: Exception?) {
                closeProgressDialog()
                showToast(R.string.common_network_error1)
            }

            override fun onResponse(reponse: ResponseObject<PetDetailResp>?) {
                closeProgressDialog()
                // checkButton below runs after every response, including failed ones, but not
                // after onError.
                if (ResponseObject.isOk<PetDetailResp>(reponse)) {
                    var imei: String? = null
                    mPetBean = reponse?.result?.data
                    mPetBean?.apply {
                        if (this.device != null) {
                            if (!this.device.imei.isNullOrEmpty()) {
                                imei = this.device.imei
                            }
                        }
                        var name = this.name
                        var newName: StringBuilder = StringBuilder()
                        // With an IMEI, a name longer than two characters becomes its first two
                        // characters plus "... " and the IMEI, e.g. "Buddy" and "123" give "Bu...
                        // 123 "; a shorter name "Bo" gives "Bo 123". Without an IMEI the plain
                        // name is shown.
                        if (name.length > 2) {
                            newName.append(name.substring(0, 2))
                                .append(if (imei.isNullOrEmpty()) "" else ("... $imei"))
                                .append(" ")
                        } else {
                            newName.append(name)
                                .append(" ")
                                .append(imei)
                        }
                        name = if (imei.isNullOrEmpty()) {
                            name
                        } else {
                            newName.toString()
                        }
                        findViewById<LinearItemView>(R.id.tv_find_pet).setRightText(name)
                    }
                    if (isSave) {
                        handleData(mPetBean)
                    } else {
                        // When not saving, the image list is replaced with the pet's avatar,
                        // dropping photos added earlier.
                        findViewById<AddImgView>(R.id.add_img_view).clearData()
                        if (!mPetBean!!.avatar.isNullOrEmpty())
                            findViewById<AddImgView>(R.id.add_img_view).addData(mPetBean!!.avatar)
                    }
                }
                checkButton()
            }
        })
    }


    /**
     * Nothing happens when petBean is null. Otherwise it checks the time, gathers the form fields
     * and reaches upload through one of three paths.
     */
    private fun handleData(petBean: PetListBean?) {
        petBean?.apply {
            if (!findViewById<LinearItemView>(R.id.tv_select_time).rightTrimText.isNullOrEmpty()) {
                val now = DateUtils.timeStamp2Date(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")
                val select = findViewById<LinearItemView>(R.id.tv_select_date).rightTrimText + " " + findViewById<LinearItemView>(R.id.tv_select_time).rightTrimText
                // Only runs when a time was chosen; the save stops with a toast when
                // DateUtils.compareDate(now, select) is false, except when both strings are equal.
                if (!(DateUtils.compareDate(now, select)) && now != select) {
                    showToast(getString(R.string.no_more_than_now_str))
                    return
                }
            }
            showProgressDialog("图片生成中")
            val phone = findViewById<LinearItemEditView>(R.id.et_phone).tvRight.text.toString()
            val ymdTime = findViewById<LinearItemView>(R.id.tv_select_date).tvRight.text.toString().split("-")
            // A date of "2024-03-05" becomes "2024年03月05日"; a time of "14:30" becomes "14点30分",
            // and no time gives an empty string.
            val content = "${ymdTime[0]}年${ymdTime[1]}月${ymdTime[2]}日"
            val hmTime = if (findViewById<LinearItemView>(R.id.tv_select_time).tvRight.text.toString()
                            .isEmpty()
            ) "" else findViewById<LinearItemView>(R.id.tv_select_time).tvRight.text.toString().replace(":", "点") + "分"
            // A missing time defaults to "00:00" so the text always matches the parse pattern,
            // e.g. "2024-03-05 00:00".
            val value = findViewById<LinearItemView>(R.id.tv_select_date).tvRight.text.toString() + " " + if (findViewById<LinearItemView>(
                            R.id.tv_select_time).tvRight.text.toString()
                            .isEmpty()
            ) "00:00" else findViewById<LinearItemView>(R.id.tv_select_time).tvRight.text.toString()
            val currentMills = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(value).time
            val imgList: List<String> = findViewById<AddImgView>(R.id.add_img_view).data
            val explain = findViewById<EditText>(R.id.et_reason).text.toString()
            // Without a device location a fixed address text is used; otherwise the GCJ-02 point
            // is converted to BD-09 before the reverse geocode, and both callbacks call upload.
            if (this.device == null || this.device.location == null) {
                upload(FindPetBean(imgList, mId, currentMills, content, hmTime, phone, explain, "如图所示位置", this))
            } else {
                val lat = this.device.location.latitude
                val lng = this.device.location.longitude
                Util.getAddress(this@FindPetActivity, Util
                        .gcj02covertToBd09(JMLatLng(lat!!, lng!!)), object : IGetAddressCallback {
                    override fun onGetAddress(pAddress: String?) {
                        upload(FindPetBean(imgList, mId, currentMills, content, hmTime, phone, explain, pAddress!!, this@apply))
                    }

                    override fun onGetFail() {
                        upload(FindPetBean(imgList, mId, currentMills, content, hmTime, phone, explain, "如图所示位置", this@apply))
                    }
                })
            }


        }
    }

    /**
     * Every upload is started at once without waiting; completion is tracked only through count.
     */
    internal fun upload(findPetBean: FindPetBean) {
        mFindPetBean = findPetBean
        for (value in findPetBean.imgList) {
            uploadImage(value)
        }
    }

    private fun handleUpLoadImg() {
        // Called after each upload callback, so saveData runs only when the last one arrives.
        if (count == mFindPetBean.imgList.size)
            saveData()
    }

    private fun uploadImage(fileStr: String) {
        val compressImage = File(fileStr)
        NetwrokApiOpertesImpl.get().upload(compressImage, object : ResponseListener<String> {
            override fun onError(error: Exception?) {
                // On failure an image path that starts with "http" is kept as it is; a local file
                // is dropped but still counted so the save can go on.
                if (fileStr.startsWith("http")) {
                    imgUrlList.add(fileStr)
                    count++
                    handleUpLoadImg()
                } else {
                    count++
                    handleUpLoadImg()
                }
            }

            override fun onResponse(reponse: ResponseObject<String>?) {
                if (ResponseObject.isOk<String>(reponse)) {
                    val gson = Gson()
                    // The response text is parsed as JSON into UploadImgResp, whose result field
                    // is taken as the image URL.
                    val uploadImgResp = gson.fromJson(reponse!!.result, UploadImgResp::class.java)
                    imgUrlList.add(uploadImgResp.result)
                    count++
                    handleUpLoadImg()
                } else {
                    // An expired session exits to login without counting this image, so saveData
                    // is never reached for this save.
                    if (reponse!!.message == "session_expired") {
                        MainApplication.get().exitToLogin()
                    } else {
                        if (fileStr.startsWith("http")) imgUrlList.add(fileStr)
                        count++
                        handleUpLoadImg()
                    }
                }
            }
        })
    }

    private fun saveData() {
        val explain = mFindPetBean.explain
        val phone = mFindPetBean.phone
        val currentMills = mFindPetBean.currentMills
        // Lost time is only sent when a time was chosen, while currentMills is always sent.
        val lostMills = if (findViewById<LinearItemView>(R.id.tv_select_time).rightTrimText.isNullOrEmpty()) null else mFindPetBean.currentMills
        val latLng = mFindPetBean.getLatLng()
        NetwrokApiOpertesImpl.get().saveFindPetInfo(FindPetInfoReq(mFindPetBean.petId, imgUrlList, currentMills, lostMills, phone, explain, latLng?.latitude, latLng?.longitude), object : ResponseListener<Any> {
            override fun onError(error: Exception?) {
                // Even on a network error the saved bean still opens SaveFindPetImgActivity;
                // request code 111 makes onActivityResult finish this screen on RESULT_OK.
                reset()
                closeProgressDialog()
                val bundle = Bundle()
                bundle.putSerializable("petInfo", mFindPetBean)
                val intent = Intent(this@FindPetActivity, SaveFindPetImgActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 111)
            }

            override fun onResponse(reponse: ResponseObject<Any>?) {
                closeProgressDialog()
                if (ResponseObject.isOk<Any>(reponse)) {
                    val bundle = Bundle()
                    bundle.putSerializable("petInfo", mFindPetBean)
                    val intent = Intent(this@FindPetActivity, SaveFindPetImgActivity::class.java)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 111)
                    reset()
                } else {
                    if (reponse!!.message == "session_expired") {
                        MainApplication.get().exitToLogin()
                    } else {
                        reset()
                        val bundle = Bundle()
                        bundle.putSerializable("petInfo", mFindPetBean)
                        val intent = Intent(this@FindPetActivity, SaveFindPetImgActivity::class.java)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 111)
                    }
                }
            }
        })
    }

    /**
     * Without this, count would keep growing past the image count on the next save and saveData
     * would never run.
     */
    private fun reset() {
        isSave = false
        count = 0
        imgUrlList.clear()
    }

    /**
     * Pet id from the launching intent's "id" extra, replaced by the pet picked in the result for
     * request 102; -1 means none.
     */
    var mId: Long = -1L
    override fun initView() {
        mId = intent.getLongExtra("id", -1L)
        findViewById<AddImgView>(R.id.add_img_view).apply {
            this.setAddClickListener(View.OnClickListener {
                val missName = this@FindPetActivity.findViewById<LinearItemView>(R.id.tv_find_pet).rightTrimText
                // Photos can only be added once a pet name is shown.
                if (missName.isNullOrEmpty()) {
                    this@FindPetActivity.showToast("请先选择宠物!")
                    return@OnClickListener
                }
                selectPhoto()
            })
            setOnDeleteListener(object : OnDeleteListener {
                override fun onDelete() {
                    checkButton()
                }
            })
        }




        findViewById<LinearItemView>(R.id.tv_find_pet).setOnClickListener {
            SelectPetDeviceActivity.toActivity(3, this, mId)
        }
        findViewById<LinearItemView>(R.id.tv_select_date).setOnClickListener {
            mDateSelectMonth.show()
        }
        // The date defaults to today, so the date condition in checkButton is met from the start.
        findViewById<LinearItemView>(R.id.tv_select_date).setRightText(DateUtils.longToDateFormat(System.currentTimeMillis(), "yyyy-MM-dd"))
        findViewById<LinearItemView>(R.id.tv_select_time).setOnClickListener {
            mDateSelectMin.show()
        }
        //手机号输入限制
        findViewById<LinearItemEditView>(R.id.et_phone).apply {
            // Keeps the phone number to at most 11 characters.
            tvRight.setEditMaxLength(11)
            tvRight.setEditInputDigits(2)
            tvRight.hint = getString(R.string.str_input)
        }
        findViewById<LinearItemView>(R.id.tv_select_time).tvRight.hint = getString(R.string.str_choose)

        //备注监听
        findViewById<EditText>(R.id.et_reason).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length over 100, e.g. "37/100".
                findViewById<TextView>(R.id.tv_num).text = (s.toString().length).toString() + "/100"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        //判断按钮点击状态
        RxEditStateHelper.listenEditState(findViewById<LinearItemEditView>(R.id.et_phone).tvRight, findViewById<LinearItemView>(R.id.tv_select_date).tvRight, findViewById<LinearItemView>(R.id.tv_find_pet).tvRight).subscribe {
            checkButton()
        }

        // Runs with isSave false, so it only fills the pet name and avatar.
        getPetDetail()
    }

    private fun selectPhoto() {
        // 打开拍照、相册选择
        RxPermissions.getInstance(this).request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA).subscribe {
            // The popup opens only when the permission result is true.
            if (it!!) {
                mImageSelectPop.show()
            }
        }
    }

    private fun checkButton() {
        // Save is enabled only when the phone passes isMobileNumber, a date is set, a pet name is
        // shown, at least one image exists and mId is not -1.
        var checkButton = CommonUtils.isMobileNumber(findViewById<LinearItemEditView>(R.id.et_phone).tvRight.text.toString()) && findViewById<LinearItemView>(R.id.tv_select_date).tvRight.text.toString().isNotEmpty()
        checkButton = if (checkButton) !(findViewById<LinearItemView>(R.id.tv_find_pet).tvRight.text.toString().isEmpty() || findViewById<AddImgView>(R.id.add_img_view).data.isEmpty() || mId == -1L) else checkButton
        mTvSave.setTextColor(resources.getColor(if (checkButton) R.color.comm_send_vericode else R.color.common_line))
        mTvSave.isEnabled = checkButton
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            handleImg(photoUri)
        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            handleImg(data?.data)
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                // Request 102 returns the chosen pet's id, name and IMEI; the name is shortened
                // with the same rule as in getPetDetail.
                mId = data.getLongExtra("id", -1L)
                var name = this.getStringExtra("name")
                var imei = this.getStringExtra("imei")
                var newName: StringBuilder = StringBuilder()
                if (name.length > 2) {
                    newName.append(name.substring(0, 2))
                            .append(if (imei.isNullOrEmpty()) "" else ("... $imei"))
                            .append(" ")
                } else {
                    newName.append(name)
                            .append(" ")
                            .append(imei)
                }
                name = if (imei.isNullOrEmpty()) {
                    name
                } else {
                    newName.toString()
                }
                findViewById<LinearItemView>(R.id.tv_find_pet).setRightText(name)
                checkButton()
                // Reloads detail for the new pet, which replaces the images with its avatar unless
                // a save is pending.
                getPetDetail()
            }

        } else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            // SaveFindPetImgActivity reported success, so this screen closes.
            finish()
        }
    }

    private fun handleImg(vUri: Uri?) {
        // A null URI, such as a cancelled pick, only skips the image; checkButton is not run.
        if (vUri == null) return
        val path = PhotoUtils.uriToPath(this, vUri)
        if (!path.isNullOrEmpty() && File(path).exists()) {
            // The file written by PhotoUtils.bitmapToPath, not the picked file itself, is what
            // gets added and later uploaded.
            newFile = PhotoUtils.bitmapToPath(path)
            newFile?.apply {
                findViewById<AddImgView>(R.id.add_img_view).addData(this.absolutePath)
            }
        }
        checkButton()
    }

    override fun initData() {

    }

    companion object {
        /**
         * Request codes for camera and album results, separate from 102 and 111 used for pet
         * selection and the save screen.
         */
        private const val REQUEST_CODE_CAMERA = 500
        private const val REQUEST_CODE_ALBUM = 501
    }
}

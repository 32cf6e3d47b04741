/*
 * Edits an existing pet profile. The screen is seeded from a PetListBean passed in the intent, and
 * the user changes it through bottom popups, a date dialog, a breed picker screen and a camera or
 * gallery picker. The chosen values are kept in the activity's fields, while name, weight,
 * birthday, phone and address are read back from the views only at save time. Saving runs in up to
 * two passes: a local avatar path is uploaded first and swapped for the returned value. editPet
 * then sends an EditPetReq, posts RefreshPet and finishes once the progress dialog is dismissed.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.utils.RxEditStateHelper
import com.fennovel.basesevice.view.LinearItemEditView
import com.fennovel.basesevice.view.LinearItemView
import com.fennovel.basesevice.view.NavigationView
import com.veltato.comm.date.DateSelectDialog
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.req.EditPetReq
import com.veltato.pet.owner.entitys.resp.PetListBean
import com.veltato.pet.owner.entitys.resp.UploadImgResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.utils.PhotoUtils
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.events.RefreshPet
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.File
import java.io.Serializable

import org.greenrobot.eventbus.EventBus

class EditPetActivity : BaseActivity(), View.OnClickListener {

    /**
     * Species of the pet, or -1 when the bean has none; it is only forwarded to the breed picker
     * as "id".
     */
    private var mSpeciesId: Long = -1
    /**
     * Path resolved from the picked or captured image URI; it is checked for existence before the
     * image is processed.
     */
    private var mStrlocalOldPath: String? = null
    /**
     * Output of PhotoUtils.bitmapToPath; its path becomes the avatar value that editPet uploads.
     */
    private var newFile: File? = null
    /**
     * Overwritten from the bean in initData; true selects the pet_sterilization_type2 label.
     */
    private var mNeuter = true

    /**
     * Set just before the camera is launched, because onActivityResult reads the capture location
     * from here rather than from the result intent.
     */
    private var photoUri: Uri? = null
    /**
     * Avatar state with three meanings: a value starting with "http" is kept as is, any other
     * non-empty value is treated as a local file to upload, and null means the avatar was deleted.
     */
    private var mStrHead: String? = null
    /**
     * Taken from the bean and forced non-null with !! when the request is built.
     */
    private var mPetId: Long? = null
    /**
     * true is shown as pet_sex_boy and false as pet_sex_girl, both in initData and in
     * selectPetSex.
     */
    private var mGender: Boolean? = null
    /**
     * Use id sent to the server; it stays null when the bean has no use and none is picked.
     */
    private var mUse: Long? = null
    /**
     * Breed id, -1 when none; it is sent to the breed picker and updated from its result.
     */
    private var mBreedId: Long = -1

    companion object {
        /**
         * REQUEST_BREED is handled first in onActivityResult and returns early, so it never
         * reaches the image handling.
         */
        private const val REQUEST_BREED = 3
        private const val REQUEST_CODE_CAMERA = 0
        private const val REQUEST_CODE_ALUMB = 1

        @JvmStatic
        fun start(context: Context, petListBean: PetListBean) {
            val intent = Intent(context, EditPetActivity::class.java)
            intent.putExtra("data", petListBean as Serializable)
            context.startActivity(intent)
        }
    }

    override fun initNavigationBar(): NavigationView? {
        return findViewById(R.id.nav_bar)
    }

    /**
     * The keyboard listener hides the save bar while the soft keyboard is up and shows it again
     * when the keyboard closes.
     */
    override fun initStatusBar(view: View?) {
        ImmersionBar.with(this)
            .titleBar(view)
            .statusBarColor(R.color.common_white).statusBarDarkFont(true)
            .keyboardEnable(true)
            .setOnKeyboardListener { isPopup, _ ->
                val mSaveLL = findViewById<LinearLayout>(R.id.mSaveLL)
                mSaveLL.visibility = if (isPopup) View.GONE else View.VISIBLE
            }
            .init()
    }

    override fun getContentViewId(): Int {
        return R.layout.edit_pet_activity
    }

    /**
     * Only wires listeners and input constraints; field values are filled later in initData.
     */
    override fun initView() {
        findViewById<LinearItemEditView>(R.id.edit_pet_name).setOnClickListener(this)
        findViewById<ImageView>(R.id.head_img).setOnClickListener(this)//  上传头像图片
        findViewById<Button>(R.id.head_delete).setOnClickListener(this)//  删除头像图片
        findViewById<LinearItemEditView>(R.id.edit_pet_weight).setOnClickListener(this)//体重
        findViewById<LinearItemView>(R.id.txt_pet_use).setOnClickListener(this)
        findViewById<LinearItemView>(R.id.txt_pet_sterilization).setOnClickListener(this)
        findViewById<TextView>(R.id.save).setOnClickListener(this)//保存
        // Limits the pet name to 20 characters and also applies the shared
        // InputFilterUtil.inputFilter.
        findViewById<LinearItemEditView>(R.id.edit_pet_name).tvRight.filters = arrayOf(
            InputFilterUtil.inputFilter,
            InputFilter.LengthFilter(20)
        )
        findViewById<LinearItemView>(R.id.txt_sex_liv).setOnClickListener {
            selectPetSex()//  性别
        }
        // Passes the current species and breed so the picker can open on them; the result comes
        // back through REQUEST_BREED.
        findViewById<LinearItemView>(R.id.txt_breed_liv).setOnClickListener {
            val bundle = Bundle()
            bundle.putLong("id", mSpeciesId)
            bundle.putLong("breedId", mBreedId)
            startActivity(SelectBreedActivity::class.java, bundle, REQUEST_BREED)
        }
        findViewById<LinearItemView>(R.id.txt_birthday_liv).setOnClickListener {
            selectDate()//   生日
        }

        //  电话号码
        findViewById<LinearItemEditView>(R.id.edit_phone_name).tvRight.filters =
            arrayOf(InputFilter.LengthFilter(11))
        findViewById<LinearItemEditView>(R.id.edit_phone_name).tvRight.inputType =
            InputType.TYPE_CLASS_NUMBER

        //  地址
        findViewById<LinearItemEditView>(R.id.edit_address_name).tvRight.isSingleLine = false
        findViewById<LinearItemEditView>(R.id.edit_address_name).tvRight.minHeight =
            resources.getDimensionPixelOffset(R.dimen.common_margin_60)

    }

    override fun initData() {
        // The cast to the non-null type throws if the "data" extra is missing.
        val petListBean = intent.getSerializableExtra("data") as PetListBean
        if (petListBean.breed != null) {
            findViewById<LinearItemView>(R.id.txt_breed_liv).setRightText(petListBean.breed.name)
            mBreedId = petListBean.breed.id
        }
        mSpeciesId = petListBean.species?.id ?: -1

        findViewById<LinearItemView>(R.id.txt_sex_liv).setRightText(getString(if (petListBean.gender) R.string.pet_sex_boy else R.string.pet_sex_girl))
        mGender = petListBean.gender
        mStrHead = petListBean.avatar
        mPetId = petListBean.id
        // With no avatar, the delete button is hidden and a placeholder is shown; otherwise the
        // URL is loaded with 4dp rounded corners and an error drawable.
        if (TextUtils.isEmpty(mStrHead)) {
            findViewById<Button>(R.id.head_delete).visibility = View.GONE
            findViewById<ImageView>(R.id.head_img).setImageResource(R.drawable.edit_img_none)
        } else {
            Glide.with(this).load(mStrHead).apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        CommonUtils.dip2px(this, 4f)
                    )
                )
                    .error(R.drawable.edit_img_fail)
            ).into(findViewById(R.id.head_img))
            findViewById<Button>(R.id.head_delete).visibility = View.VISIBLE
        }

        findViewById<LinearItemEditView>(R.id.edit_pet_name).setRightText(petListBean.name)
        // A null weight becomes empty text, which editPet later sends as a null weight.
        findViewById<LinearItemEditView>(R.id.edit_pet_weight).setRightText(if (petListBean.weight == null) "" else petListBean.weight.toString())
        // The weight filter is built with the bounds 1 and 999.9.
        findViewById<LinearItemEditView>(R.id.edit_pet_weight).tvRight.filters = arrayOf(
            InputFilterUtil.InputFilterWeight(1f, 999.9f)
        )
        if (petListBean.use != null) {
            mUse = petListBean.use.id
            findViewById<LinearItemView>(R.id.txt_pet_use).setRightText(petListBean.use.name)
        }
        mNeuter = petListBean.neuter
        // The true/false to label mapping here matches selectPetSterilization: false gives type1
        // and true gives type2.
        if (petListBean.neuter) {
            findViewById<LinearItemView>(R.id.txt_pet_sterilization).setRightText(getString(R.string.pet_sterilization_type2))
        } else {
            findViewById<LinearItemView>(R.id.txt_pet_sterilization).setRightText(
                getString(
                    R.string.pet_sterilization_type1
                )
            )
        }
        // The birthday is shown as yyyy-MM-dd, and editPet sends this label text as the birth
        // value.
        findViewById<LinearItemView>(R.id.txt_birthday_liv).setRightText(
            DateUtils.longToDateFormat(
                petListBean.birth,
                "yyyy-MM-dd"
            )
        )
        findViewById<LinearItemEditView>(R.id.edit_phone_name).setRightText(petListBean.masterPhone)
        findViewById<LinearItemEditView>(R.id.edit_address_name).setRightText(petListBean.masterAddress)

        checkButton()
    }

    /**
     * Enables save only while the trimmed pet name is non-empty, re-checked on every emission from
     * the name field's edit-state stream.
     */
    private fun checkButton() {
        RxEditStateHelper.listenEditState(
            findViewById<LinearItemEditView>(R.id.edit_pet_name).tvRight
        ).subscribe {
            findViewById<TextView>(R.id.save).isEnabled =
                !TextUtils.isEmpty(findViewById<LinearItemEditView>(R.id.edit_pet_name).rightTrimText)
        }
    }

    override fun onClick(v: View?) {
        // The name and weight rows are registered here but have no branch, so clicks on them do
        // nothing in this method.
        when (v!!.id) {
            R.id.head_img -> {
                takePhoto()
            } //  图片
            // Clearing mStrHead makes the next save send a null avatar instead of uploading
            // anything.
            R.id.head_delete -> {
                findViewById<Button>(R.id.head_delete).visibility = View.GONE
                findViewById<ImageView>(R.id.head_img).setImageResource(R.drawable.edit_img_none)
                mStrHead = null
                closeKeyboard()
            } // 删除图片
            R.id.txt_pet_use -> {
                selectPetUse() // 用途
            }
            R.id.txt_pet_sterilization -> {
                selectPetSterilization() // 是否绝育
            }
            R.id.save -> {//  保存
                editPet()
            }

        }
    }

    /**
     * 编辑宠物
     */
    private fun editPet() {
        // On the second pass after an upload, this is called again while the dialog from the first
        // pass is still showing.
        showProgressDialog()
        //  如果有图片 上传图片
        if (!TextUtils.isEmpty(mStrHead) && !mStrHead!!.startsWith("http")) {
            uploadImg()
        } else {
            val name = findViewById<LinearItemEditView>(R.id.edit_pet_name).rightTrimText
            var weight: Float? = null
            // An empty weight stays null; any other text is parsed with toFloat, which throws if
            // the text is not a number.
            if (!TextUtils.isEmpty(findViewById<LinearItemEditView>(R.id.edit_pet_weight).rightTrimText))
                weight =
                    findViewById<LinearItemEditView>(R.id.edit_pet_weight).rightTrimText.toFloat()
            val birth = findViewById<LinearItemView>(R.id.txt_birthday_liv).rightTrimText

            val phone = findViewById<LinearItemEditView>(R.id.edit_phone_name).rightTrimText
            val address = findViewById<LinearItemEditView>(R.id.edit_address_name).rightTrimText

            // Logs the birth, phone and address values before the request is built.
            LogUtil.i("birth:$birth  phone $phone  address $address")

            // The request is sent only when the application holds user info.
            if (MainApplication.get().userInfo != null) {
                // Arguments are positional, so their order must match the EditPetReq constructor.
                val req = EditPetReq(
                    mPetId!!,
                    name,
                    mNeuter,
                    weight,
                    mUse,
                    mStrHead,
                    mGender,
                    mBreedId,
                    birth,
                    phone,
                    address,
                )
                NetwrokApiOpertesImpl.get()
                    .editPet(req, object : ResponseInterceListener<Any>(this) {
                        override fun onResponseData(response: ResponseObject<Any>?) {
                            showSuccessMessage(R.string.info_save_sccuess)
                            EventBus.getDefault().post(RefreshPet())
                            // The success path does not finish the activity directly; it finishes
                            // when the progress dialog is dismissed, after RefreshPet lets other
                            // screens reload.
                            mProgressDialog.setOnDismissListener { finish() }
                        }

                        override fun onErrorData(error: Exception?) {

                        }

                    })
            }

        }
    }

    /**
     * 上传图片
     */
    private fun uploadImg() {
        // mStrHead holds a local path here. The response result is a JSON string parsed into
        // UploadImgResp, whose result becomes the new avatar value. On failure mStrHead keeps the
        // local path, so the next save tries the upload again.
        NetwrokApiOpertesImpl.get().upload(File(mStrHead),
            object : ResponseListener<String> {
                override fun onResponse(reponse: ResponseObject<String>?) {
                    if (ResponseObject.isOk(reponse)) {
                        val gson = Gson()
                        mStrHead = gson.fromJson(
                            reponse!!.result,
                            UploadImgResp::class.java
                        ).result
                        //  上传之后  开始保存
                        editPet()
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
     * 宠物性别
     */
    private fun selectPetSex() {
        // CommBottmPop reports positions starting at 1: item 1 is boy and item 2 is girl, and any
        // other position changes nothing.
        val colorLis = arrayOf<String?>(
            getString(R.string.pet_sex_boy),
            getString(R.string.pet_sex_girl)
        )
        val popWindowUtils = CommBottmPop(
            this,
            findViewById<ImageView>(R.id.head_img),
            colorLis,
            object : CommBottmPop.OnClickListener {
                override fun Click(position: Int) {
                    when (position) {
                        1 -> {
                            mGender = true
                            findViewById<LinearItemView>(R.id.txt_sex_liv).setRightText(
                                getString(R.string.pet_sex_boy)
                            )
                        }
                        2 -> {
                            mGender = false
                            findViewById<LinearItemView>(R.id.txt_sex_liv).setRightText(
                                getString(R.string.pet_sex_girl)
                            )
                        }
                    }
                }
            })
        popWindowUtils.show()
    }

    /**
     * 宠物用途
     */
    private fun selectPetUse() {
        val colorLis = arrayOf<String?>(
            getString(R.string.pet_use_watch),
            getString(R.string.pet_use_guide),
            getString(R.string.pet_use_others)
        )
        val popWindowUtils = CommBottmPop(
            this,
            findViewById<ImageView>(R.id.head_img),
            colorLis,
            object : CommBottmPop.OnClickListener {
                override fun Click(position: Int) {
                    // mUse is first set to the raw position, then the third item overrides it. For
                    // example, picking "others" gives position 3, so mUse becomes 3 and then 9.
                    // Positions outside 1 to 3 still set mUse but leave the label unchanged.
                    mUse = position.toLong()
                    when (position) {
                        1 -> {
                            findViewById<LinearItemView>(R.id.txt_pet_use).setRightText(
                                getString(R.string.pet_use_watch)
                            )
                        }
                        2 -> {
                            findViewById<LinearItemView>(R.id.txt_pet_use).setRightText(
                                getString(R.string.pet_use_guide)
                            )
                        }
                        3 -> {
                            mUse = 9
                            findViewById<LinearItemView>(R.id.txt_pet_use).setRightText(
                                getString(R.string.pet_use_others)
                            )
                        }
                    }
                }
            })
        popWindowUtils.show()
    }

    /**
     * 是否绝育
     */
    private fun selectPetSterilization() {
        val colorLis = arrayOf<String?>(
            getString(R.string.pet_sterilization_type1),
            getString(R.string.pet_sterilization_type2)
        )
        val popWindowUtils = CommBottmPop(
            this,
            findViewById<ImageView>(R.id.head_img),
            colorLis,
            object : CommBottmPop.OnClickListener {
                override fun Click(position: Int) {
                    // Position 1 means not neutered (type1) and position 2 means neutered (type2),
                    // the same mapping initData uses.
                    when (position) {
                        1 -> {
                            //未绝育
                            mNeuter = false
                            findViewById<LinearItemView>(R.id.txt_pet_sterilization).setRightText(
                                getString(R.string.pet_sterilization_type1)
                            )
                        }
                        2 -> {
                            //已经绝育
                            mNeuter = true
                            findViewById<LinearItemView>(R.id.txt_pet_sterilization).setRightText(
                                getString(R.string.pet_sterilization_type2)
                            )
                        }
                    }

                }
            })
        popWindowUtils.show()
    }

    /**
     * 选择宠物生日
     */
    private fun selectDate() {
        val dateSelectDialog = DateSelectDialog(this)
        dateSelectDialog.setStyleYMD()
        // Only the row label is updated, joining the addZero results of year, month and day with
        // hyphens; editPet reads the birthday back from this label.
        dateSelectDialog.setDateChooseListener { year, month, day ->
            val date =
                dateSelectDialog.addZero(year) + "-" + dateSelectDialog.addZero(month) + "-" + dateSelectDialog.addZero(
                    day
                )
            findViewById<LinearItemView>(R.id.txt_birthday_liv).setRightText(
                date
            )
            dateSelectDialog.dismiss()
        }
        dateSelectDialog.show()
    }

    /**
     * 拍照
     */
    private fun takePhoto() {
        // The photo popup opens only when the permission request reports true; a denial does
        // nothing.
        RxPermissions.getInstance(this)
            .request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA)
            .subscribe { aBoolean ->
                if (aBoolean) {
                    initPhotoPop()
                }
            }
    }

    private fun initPhotoPop() {
        val colorLis =
            arrayOf<String?>(getString(R.string.common_camera), getString(R.string.common_album))
        val popWindowUtils = CommBottmPop(
            this,
            findViewById<ImageView>(R.id.head_img),
            colorLis,
            object : CommBottmPop.OnClickListener {
                override fun Click(position: Int) {
                    if (position == 1) {
                        val outDir = File(PhotoUtils.TEMPORARY_IMG_PATH)
                        if (!outDir.exists()) {
                            outDir.mkdirs()
                        }
                        //照相键生成照片的名字 System.currentTimeMillis()
                        val outFile = File(
                            outDir, System.currentTimeMillis().toString() + ".jpeg"
                        )
                        photoUri = Uri.fromFile(outFile)
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra("orientation", 0)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                        startActivityForResult(intent, REQUEST_CODE_CAMERA)
                    } else if (position == 2) {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "image/*"
                        startActivityForResult(intent, REQUEST_CODE_ALUMB)
                    }
                }
            })
        popWindowUtils.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The breed result only applies on RESULT_OK, with -1 as the id when the extra or intent
        // is absent.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_BREED) {
            if (resultCode == Activity.RESULT_OK) {
                mBreedId = data?.getLongExtra("id",-1) ?: -1
                val name = data?.getStringExtra("name")
                findViewById<LinearItemView>(R.id.txt_breed_liv).setRightText(name)
            }
            return
        }
        // A cancelled capture or pick, or an album result without data, leaves uri null and
        // returns with the current avatar untouched.
        var uri: Uri? = null
        when {
            requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK -> {
                uri = photoUri
            }
            requestCode == REQUEST_CODE_ALUMB && resultCode == Activity.RESULT_OK -> {
                uri = data?.data
            }
        }
        if (uri == null) {
            return
        }
        //拍完照的本地的路径
        mStrlocalOldPath = PhotoUtils.uriToPath(this, uri)
        // If the URI cannot be resolved to an existing file, nothing changes.
        if (TextUtils.isEmpty(mStrlocalOldPath) || !File(mStrlocalOldPath).exists()) {
            return
        }
        newFile = PhotoUtils.bitmapToPath(mStrlocalOldPath!!)
        // The preview loads the original URI at 64dp square with rounded corners, while the
        // processed newFile is what gets uploaded.
        Glide.with(this).load(uri)
            .apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        CommonUtils.dip2px(
                            this,
                            4f
                        )
                    )
                ).override(CommonUtils.dip2px(this, 64f), CommonUtils.dip2px(this, 64f))
            )
            .into(findViewById(R.id.head_img))
        findViewById<Button>(R.id.head_delete).visibility = View.VISIBLE
        // A path without an "http" prefix makes the next editPet upload it first; if bitmapToPath
        // returned null, mStrHead becomes null.
        mStrHead = newFile?.path
    }
}

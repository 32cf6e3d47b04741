/*
 * Shows a lost-pet notice built from a FindPetBean passed in the intent, marks its location on a
 * map, and saves the whole notice as a JPEG. initView starts the map, initData fills in the text
 * and photos, and onMapReady either places a marker or hides the location section. The save action
 * in the navigation bar calls snapshot. If there is a location, snapshot captures the map, loads
 * it into img_map with rounded corners and then calls saveImg; if not, it calls saveImg directly.
 * isHaveLocation is the flag that picks between these two paths, and card_view stays hidden from
 * capture until saving ends.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.mapapi.map.TextureMapView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.utils.GlideCircleTransform
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.BaiduBitmapDescriptor
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.JMTextureMap
import com.fennovel.map.sdk.MyMarkerOptions
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.base.IBaseMarker
import com.fennovel.map.sdk.listener.IMapInitCallback
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.bean.FindPetBean
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.view.MarkerView
import kotlinx.android.synthetic.main.activity_save_find_pet_img.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class SaveFindPetImgActivity : BaseActivity(), IMapInitCallback {
    /**
     * Read once, on first access, from the "petInfo" extra; onMapReady and initData both depend on
     * it, so that extra must be present.
     */
    private val findPetBean: FindPetBean by lazy { intent.extras!!.getSerializable("petInfo") as FindPetBean }
    private lateinit var mTvSave: TextView
    private lateinit var mMap: IBaseMap
    private lateinit var mMapView: TextureMapView
    /**
     * Starts true and is cleared only in onMapReady, so a save tapped before the map is ready
     * still takes the map-capture path.
     */
    private var isHaveLocation = true
    override fun onMapReady() {
        val latLngObj = findPetBean.getLatLng()
        if (latLngObj != null) {
            // The camera zooms six levels below the map's maximum; for example, a maximum of 21
            // gives zoom 15.
            addMarker(latLngObj)
            //缩放
            mMap.moveCamera(latLngObj.latitude, latLngObj.longitude, (mMap.getMaxZoomLevel() - 6).toInt())
        }
        // Without coordinates, the map area and location text are hidden, and snapshot then skips
        // the map capture.
        if (latLngObj == null) {
            rl_scroll.visibility = View.GONE
            tv_time_info.visibility = View.GONE
            isHaveLocation = false
        }
    }

    /**
     * Wraps MarkerView's pet-location bitmap in a BaiduBitmapDescriptor as the marker icon; the
     * returned marker is not kept by onMapReady.
     */
    private fun addMarker(vLatLng: JMLatLng): IBaseMarker {
        val markerView = MarkerView(this)
        markerView.setIcon(markerView.getPetLocationBitmap())
        val mDescriptor = BaiduBitmapDescriptor(markerView)
        val options = MyMarkerOptions().position(vLatLng).icon(mDescriptor)
        return mMap.addMarker(options)
    }

    override fun onMapLoaded() {

    }

    override fun getContentViewId(): Int {
        return R.layout.activity_save_find_pet_img
    }


    /**
     * Both lookups return the same nav_bar view: the first adds the save button, whose click runs
     * snapshot, and the second is returned to the base class.
     */
    override fun initNavigationBar(): NavigationView? {
        mTvSave = findViewById<NavigationView>(R.id.nav_bar).addRightTextBar(
            this,
            R.string.save_img_txt,
            R.color.comm_send_vericode,
            View.OnClickListener {
                snapshot()
            })
        return findViewById<NavigationView>(R.id.nav_bar)
    }


    override fun initView() {
        // mMap must be assigned here, before initMap, because onMapReady uses it when the map
        // calls back.
        mMap = JMTextureMap()
        mMapView = findViewById(R.id.find_pet_map_view)
        mMap.initMap(this, mMapView, this)
        mMap.hideZoomControls()
        rl_scroll.setScrollView(scrollView)
    }

    /**
     * 百度获取截图
     */
    fun snapshot() {
        if (isHaveLocation) {
            // The snapshot arrives asynchronously, so the progress dialog only appears once the
            // bitmap exists.
            mMapView.map.snapshot { bitmap ->
                showProgressDialog()
                val baos = ByteArrayOutputStream()
                // PNG is lossless, so the quality value has no effect; the bytes are only handed
                // to Glide.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                val bitBytes = baos.toByteArray()
                // card_view stays hidden until saveImg finishes or the load fails, and both of
                // those paths make it visible again.
                card_view.visibility = View.GONE
                Glide.with(this)
                    .load(bitBytes)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            closeProgressDialog()
                            card_view.visibility = View.VISIBLE
                            showFailMessage(getString(R.string.save_fail_txt))
                            // Returning false lets Glide continue its normal handling of the
                            // failure after this callback.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The drawable is set by hand before saveImg so that img_map already
                            // shows the map when ll_content is drawn; returning false still lets
                            // Glide deliver to the target.
                            img_map.setImageDrawable(resource)
                            saveImg()
                            return false
                        }
                    })
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtils.dip2px(this, 19f))))
                    .into(img_map)
            }
        } else {
            saveImg()
        }
    }


    override fun initData() {
        tv_phone.text = "联系电话：${findPetBean.phone}"
        tv_pet_name.text = findPetBean.pet.name
        val ageArr = DateUtils.getAgeByBirthday(findPetBean.pet.birth)
        // The two elements pick the string: [0,5] gives age_value_str3 with "5", [2,0] gives
        // age_value_str2 with "2", and [2,3] gives age_value_str1 with both. [0,0] falls into the
        // first case.
        val ageStr = if (ageArr[0] == 0) {
            getString(R.string.age_value_str3, ageArr[1].toString())
        } else if (ageArr[1] == 0) {
            getString(R.string.age_value_str2, ageArr[0].toString())
        } else {
            getString(
                R.string.age_value_str1,
                ageArr[0].toString(),
                ageArr[1].toString()
            )
        }
        tv_pet_info.text =
            "($ageStr" + "," + findPetBean.pet.breed.name + ")"

        val neuterStr = if (findPetBean.pet.neuter) "绝育" else "未绝育"
        // gender true maps to the male label; neuter true maps to the neutered label.
        val sexStr = if (findPetBean.pet.gender) "公狗" else "母狗"
        tv_sex.text = "性别：$neuterStr$sexStr"
        // A null weight shows "-" with no unit, while a value such as 4.5 shows "4.5kg".
        tv_weight.text =
            "重量：${findPetBean.pet.weight ?: "-"}${if (findPetBean.pet.weight == null) "" else "kg"}"
        tv_time.text =
            "丢失时间：${findPetBean.date}${findPetBean.time}"

        tv_time_info.text =
            "丢失地点：${findPetBean.address}附近走失"
        // A null or empty explain hides the row instead of showing an empty label.
        if (!TextUtils.isEmpty(findPetBean.explain))
            tv_other_reason.text =
                "其他说明：${findPetBean.explain}"
        else {
            tv_other_reason.visibility = View.GONE
        }
        initImg()
    }

    /**
     * 加载图片
     */
    private fun initImg() {
        val imgList = findPetBean.imgList
        // One photo goes in the middle slot and both outer rows are hidden; two photos fill the
        // outer slots and hide the middle row. Any other count, including zero or more than three,
        // loads nothing and hides nothing.
        when (imgList.size) {
            1 -> {
                ll_one.visibility = View.GONE
                ll_three.visibility = View.GONE
                setImg(img_two, imgList[0])
            }
            2 -> {
                ll_two.visibility = View.GONE
                setImg(img_one, imgList[0])
                setImg(img_three, imgList[1])
            }
            3 -> {
                setImg(img_one, imgList[0])
                setImg(img_two, imgList[1])
                setImg(img_three, imgList[2])
            }
        }
    }

    fun setImg(view: ImageView, url: String) {
        // An empty URL is skipped, so that view keeps its layout default.
        if (!TextUtils.isEmpty(url)) {
            val options = RequestOptions()
                .transform(
                    GlideCircleTransform(
                        this,
                        10,
                        R.color.color_find_pet_red,
                        10f
                    )
                )
            Glide.with(this)
                .load(url)
                .apply(options)
                .into(view)
        }

    }

    /**
     * 调用系统方法保存到本地
     */
    internal fun saveImg() {
        // ll_content must already be laid out with a non-zero size, since createBitmap rejects
        // zero dimensions and this call is outside the try.
        val view = findViewById<LinearLayout>(R.id.ll_content)
        val height = view.height
        val bitmap = Bitmap.createBitmap(view.width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        val baseDir = Environment.getExternalStorageDirectory().absolutePath + "/FindPetImg/"
        val fileDir = File(baseDir)
        if (!fileDir.exists()) {
            // mkdir creates only this one level directly under the external storage root.
            fileDir.mkdir()
        }
        // Names take the form pet_<millis>.jpg, so two saves in the same millisecond would write
        // to the same file.
        val fileName = "pet_" + System.currentTimeMillis()
        try {
            val f = File("$baseDir$fileName.jpg")
            val out = FileOutputStream(f)
            // use closes the stream whether or not compress succeeds.
            out.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
                out.flush()
            }
            val uri = Uri.fromFile(f)
            // The scanner broadcast indexes the new file so that it appears in the gallery.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            closeProgressDialog()
            showToast("图片已保存至相册")
        } catch (e: Exception) {
            closeProgressDialog()
            showFailMessage(getString(R.string.save_fail_txt))
            e.printStackTrace()
        }

        // Runs after both success and failure, restoring the card that snapshot hid.
        card_view.visibility = View.VISIBLE
    }


}

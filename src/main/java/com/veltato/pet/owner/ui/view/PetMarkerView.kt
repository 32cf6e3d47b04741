/*
 * Fills a map marker with a pet's name, avatar and distance from the user's own position.
 * setContent sets the name at once, then computes the distance from the shared GlobalData
 * position. If no position is known yet, it starts a location request, caches the result in
 * GlobalData and writes the distance text afterwards. The avatar is loaded last.
 */
package com.veltato.pet.owner.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.request.RequestListener
import com.fennovel.basesevice.view.ImageTextHeadView
import com.fennovel.map.sdk.BaiduLocation
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.listener.ILocationListener
import com.veltato.pet.owner.R
import com.veltato.pet.owner.utils.GlobalData

class PetMarkerView : RelativeLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private lateinit var mContext: Context
    lateinit var mHeadImg: ImageTextHeadView
    private lateinit var mPetName: TextView
    private lateinit var mPetDistance: TextView

    fun initView(context: Context){
        mContext = context

        LayoutInflater.from(context).inflate(R.layout.pet_marker_view_layout,this,true).apply {
            mHeadImg = this.findViewById(R.id.head_img)
            mPetName = this.findViewById(R.id.txt_pet_name)
            mPetDistance = this.findViewById(R.id.txt_pet_distance)
        }
    }

    fun setContent(latLng: JMLatLng?, name: String?, headPic: String?, listener: RequestListener<Drawable?>?) {

        mPetName.text = name

        // Without a known own position, locate first and compute the distance afterwards
        if (GlobalData.latLng == null) {
            // The distance text stays unchanged until this callback runs; later markers reuse the
            // stored position and skip the lookup.
            BaiduLocation(mContext, object : ILocationListener {
                override fun onLocationResult(lng: JMLatLng, desStr: String) {
                    lng.address = desStr
                    GlobalData.latLng = lng
                    val distance = Util.getDistance(latLng, GlobalData.latLng)
                    // Up to 0.1 inclusive, the value is multiplied by 1000 and truncated for the
                    // meter string, so 0.1 gives "100". Above that it is shown with one decimal,
                    // so 2.36 gives "2.4".
                    if (distance <= 0.1) {
                        mPetDistance.text = mContext.getString(R.string.distance_value_m, (1000 * distance).toInt().toString())
                    } else {
                        mPetDistance.text = mContext.getString(R.string.distance_value, "%.1f".format(distance))
                    }
                }
            }).onLocation()
        } else {
            // Same thresholds as in the callback branch, so any change to the formatting has to be
            // made in both places.
            val distance = Util.getDistance(latLng, GlobalData.latLng)
            if (distance <= 0.1) {
                mPetDistance.text = mContext.getString(R.string.distance_value_m, (1000 * distance).toInt().toString())
            } else {
                mPetDistance.text = mContext.getString(R.string.distance_value, "%.1f".format(distance))
            }
        }

        // The request listener is passed only when there is a picture URL; otherwise the head view
        // gets just the URL and name.
        if (!TextUtils.isEmpty(headPic)) {
            mHeadImg.setContent(headPic, name, listener)
        } else {
            mHeadImg.setContent(headPic, name)
        }
    }
}

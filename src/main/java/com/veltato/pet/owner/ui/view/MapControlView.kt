/*
 * A custom RelativeLayout that inflates a map control overlay and shows a different group of
 * controls for each of five modes. The mode is read from the first styleable attribute when the
 * view is built, and setMode can change it later. All clickable controls send their clicks to
 * onClick, which either forwards them to an OnMapControlCallback or acts on an IBaseMap directly.
 * setMapOnCall must run before any click or locationMe call that uses mMap or mMapCallback;
 * otherwise the lateinit access throws. The location button asks for permission, gets a location,
 * then either hands the result to the listener or moves the camera.
 */
package com.veltato.pet.owner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.listener.ILocationListener
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.MapControlCallbackImpl
import com.veltato.pet.owner.callback.OnMapControlCallback
import com.veltato.pet.owner.utils.GlobalData
import com.tbruyelle.rxpermissions.RxPermissions

/**
 * The view is its own OnClickListener, so every control in the inflated layout goes through one
 * handler that branches on the view id.
 */
class MapControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr),
        View.OnClickListener {

    /**
     * The current mode, one of MODE_1 to MODE_5. initView sets it from the attribute, and setMode
     * overwrites it, even with a value outside 1..5 that changes no visibility.
     */
    var mMode = 0

    private lateinit var mHodlerLayout: LinearLayout
    private lateinit var mFenceLayout: LinearLayout
    private lateinit var mTagLayout: LinearLayout
    private lateinit var mLocationLayout: LinearLayout
    private lateinit var mMsgLayout: RelativeLayout
    private lateinit var mRevokeLayout: LinearLayout
    private lateinit var m2DLayout: LinearLayout
    private lateinit var mLocation: ImageView
    private lateinit var mRevoke: ImageView
    private lateinit var mMsgFlag: View
    private lateinit var mMode12DBtn: CheckBox
    private lateinit var mFenceBtn: TextView
    private lateinit var mTagBtn: TextView
    private lateinit var mPetBtn: TextView
    private lateinit var mPolygon: CheckBox
    private lateinit var mCircular: CheckBox
    private lateinit var mTagExit: TextView
    private lateinit var m2DView: CheckBox
    private lateinit var mGuide: CheckBox
    private lateinit var mGuideLine: View
    private lateinit var mMapCallback: OnMapControlCallback
    private lateinit var mContext: Context
    private lateinit var mMode5GoneLayout: LinearLayout
    /**
     * When this is set, location results from the location button go here and the camera is not
     * moved. When it is null, the camera is animated to the result instead.
     */
    internal var mLoctionCallback: ILocationListener? = null
    /**
     * This is assigned only in setMapOnCall. Until then, clicks on map controls and locationMe
     * throw because the lateinit property is still uninitialized.
     */
    internal lateinit var mMap:IBaseMap
    private lateinit var mMapView:View

    /**
     * The views are inflated during construction, so every lateinit view field is set before any
     * public method can run.
     */
    init {
        initView(context, attrs)
    }


    /**
     * Reads the mode, inflates the layout, looks up each control, registers this view as their
     * click listener, and applies the mode. Views must be found before setMode, because setMode
     * changes their visibility.
     */
    fun initView(context: Context, attrs: AttributeSet?) {
        mContext = context
        val styles = resources.obtainAttributes(attrs, R.styleable.MapControlView)
        // first attribute of the MapControlView styleable
        mMode = styles.getInt(0, 0)
        // With this as root and attachToRoot true, inflate returns this view itself, so the
        // findViewById calls below search the newly added children.
        var layout = LayoutInflater.from(context).inflate(R.layout.map_control_layout, this, true)
        mMsgLayout = layout.findViewById(R.id.rl_message)
        mMsgFlag = layout.findViewById(R.id.msg_point)
        mHodlerLayout = layout.findViewById(R.id.btn_holder)
        mMode12DBtn = layout.findViewById(R.id.txt_2d)
        mFenceBtn = layout.findViewById(R.id.txt_fence)
        mTagBtn = layout.findViewById(R.id.txt_tag)
        mPetBtn = layout.findViewById(R.id.txt_pet)
        mTagLayout = layout.findViewById(R.id.tag_control_layout)
        mTagExit = layout.findViewById(R.id.txt_exit)
        mFenceLayout = layout.findViewById(R.id.fence_control_layout)
        mPolygon = layout.findViewById(R.id.txt_polygon)
        mCircular = layout.findViewById(R.id.txt_cicular)
        mLocationLayout = layout.findViewById(R.id.loaction_layout)
        mLocation = layout.findViewById(R.id.btn_location)

        mRevokeLayout = layout.findViewById(R.id.revoke_layout)
        mRevoke = layout.findViewById(R.id.btn_revoke)

        m2DView = layout.findViewById(R.id.btn_one_2d)
        m2DLayout = layout.findViewById(R.id.layout_2d)

        mGuide = layout.findViewById(R.id.txt_guide)
        mGuideLine = layout.findViewById(R.id.line_guide)

        mMode5GoneLayout = layout.findViewById(R.id.mode5_gone_layout)

        mMsgLayout.setOnClickListener(this)
        mMode12DBtn.setOnClickListener(this)
        mFenceBtn.setOnClickListener(this)
        mTagBtn.setOnClickListener(this)
        mPetBtn.setOnClickListener(this)
        mTagExit.setOnClickListener(this)
        mPolygon.setOnClickListener(this)
        mCircular.setOnClickListener(this)
        mLocation.setOnClickListener(this)
        mRevoke.setOnClickListener(this)
        m2DView.setOnClickListener(this)
        mGuide.setOnClickListener(this)

        // The attribute default is 0, which matches no branch in setMode, so the layout keeps the
        // visibilities declared in its XML.
        setMode(mMode)
    }

    /**
     * MAP
     * @param map IBaseMap
     * @return MapControlView
     */
    fun setMapOnCall(map: IBaseMap,mapView:View,callback: MapControlCallbackImpl): MapControlView {
        // Stores the map, map view and callback for later use by onClick and locationMe. The map's
        // own zoom controls are hidden, and the view returns itself so calls can be chained.
        mMap = map
        mMapView = mapView
        mMapCallback = callback
        mMap.hideZoomControls()
        return this
    }

    /**
     * Shows the controls belonging to the given mode
     * @param value Int
     */
    fun setMode(value: Int) {
        // Each branch sets only some of the layouts; any it does not name keep their last
        // visibility. For example, after MODE_4 then MODE_3, m2DLayout stays visible because
        // MODE_3 never touches it. MODE_5 hides mMode5GoneLayout, and no branch shows it again.
        this.mMode = value
        when (value) {
            MODE_1 -> {
                mFenceLayout.visibility = View.GONE
                mRevokeLayout.visibility = View.GONE
                mTagLayout.visibility = View.GONE
                m2DLayout.visibility = View.GONE
                mMsgLayout.visibility = View.VISIBLE
                mHodlerLayout.visibility = View.VISIBLE
                mLocationLayout.visibility = View.VISIBLE
            }
            MODE_2 -> {
                mMsgLayout.visibility = View.GONE
                m2DLayout.visibility = View.GONE
                mHodlerLayout.visibility = View.GONE
                mFenceLayout.visibility = View.GONE
                mRevokeLayout.visibility = View.GONE
                mLocationLayout.visibility = View.GONE
                mTagLayout.visibility = View.VISIBLE
            }
            MODE_3 -> {
                mTagLayout.visibility = View.GONE
                mMsgLayout.visibility = View.GONE
                mHodlerLayout.visibility = View.GONE
                mFenceLayout.visibility = View.VISIBLE
                mLocationLayout.visibility = View.VISIBLE

                mRevokeLayout.visibility = View.VISIBLE
            }
            MODE_4 -> {
                mMsgLayout.visibility = View.GONE
                mHodlerLayout.visibility = View.GONE
                mFenceLayout.visibility = View.GONE
                mRevokeLayout.visibility = View.GONE
                mTagLayout.visibility = View.GONE
                mLocationLayout.visibility = View.VISIBLE
                m2DLayout.visibility = View.VISIBLE
            }
            MODE_5 -> {
                mMsgLayout.visibility = View.GONE
                mHodlerLayout.visibility = View.VISIBLE
                mFenceLayout.visibility = View.GONE
                mRevokeLayout.visibility = View.GONE
                mTagLayout.visibility = View.GONE
                mMode5GoneLayout.visibility = View.GONE
                mLocationLayout.visibility = View.VISIBLE
                m2DLayout.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Returns the mode last set by initView or setMode.
     */
    fun getCurrenMode() = mMode

    fun setLocationListener(callback:ILocationListener){
        mLoctionCallback = callback
    }

    /**
     * Shows or hides the message dot, separately from the mode.
     */
    fun setMsgFlag(value: Boolean) {
        if (value) {
            mMsgFlag.visibility = View.VISIBLE
        } else {
            mMsgFlag.visibility = View.GONE
        }

    }

    /**
     * Overrides the revoke visibility chosen by the mode, until setMode runs again.
     */
    fun setRevokeFlag(value: Boolean) {
        if (value) {
            mRevokeLayout.visibility = View.VISIBLE
        } else {
            mRevokeLayout.visibility = View.GONE
        }
    }

    /**
     * The guide control and its divider line are always shown or hidden together.
     */
    fun setGuideFlag(value: Boolean) {
        if (value) {
            mGuide.visibility = View.VISIBLE
            mGuideLine.visibility = View.VISIBLE
        } else {
            mGuide.visibility = View.GONE
            mGuideLine.visibility = View.GONE
        }
    }

    /**
     * Overrides the location group's visibility, until setMode runs again.
     */
    fun setLocationFlag(value: Boolean) {
        if (value) {
            mLocationLayout.visibility = View.VISIBLE
        } else {
            mLocationLayout.visibility = View.GONE
        }

    }

    /**
     * Starts location with 5 as the second argument. Inside the callback it may move the camera,
     * saves the position in GlobalData, and stops location. Unlike the button path, it does not
     * request permission first.
     */
    fun locationMe(isMoveCamera: Boolean = true) {
        mMap.startLocation({ lng, s ->
            if (isMoveCamera) {
                mMap.animateCamera(lng.latitude, lng.longitude)
            }
            GlobalData.setLatLng(lng)
            mMap.stopLoaction()
        }, 5)
    }

    override fun onClick(v: View?) {
        // The view is force-unwrapped, so a null view would throw. In practice only the non-null
        // views registered in initView reach this handler.
        when (v!!.id) {
            R.id.btn_location -> {
                // The permission request is asynchronous, so locationClick below runs right after
                // subscribing, before the permission result or any location fix arrives.
                RxPermissions.getInstance(mContext)
                    .request(*BasePermissionConfig.LOCATION_PERMISSION)
                    .subscribe { granted ->
                        if (!granted) return@subscribe
                        // On this path the result goes to the listener or to the camera, but it is
                        // not stored in GlobalData as locationMe does.
                        mMap.startLocation({ lng, s ->
                            if (mLoctionCallback != null) {
                                mLoctionCallback!!.onLocationResult(lng, s)
                            } else {
                                mMap.animateCamera(lng.latitude, lng.longitude)
                            }
                            mMap.stopLoaction()

                        }, 5)
                    }
                mMapCallback.locationClick()
            }
            R.id.btn_revoke -> {
                mMapCallback.revokeClick()
            }
            R.id.rl_message -> {
                mMapCallback.msgClick()
            }
            R.id.txt_2d -> {
                // map type 2: satellite, 1: normal
                if (findViewById<CheckBox>(R.id.txt_2d).isChecked) {
                    mMap.setMapType(2)
                    findViewById<CheckBox>(R.id.txt_2d).setText(mContext.getString(R.string.satellte_str))
                } else {
                    mMap.setMapType(1)
                    findViewById<CheckBox>(R.id.txt_2d).setText(mContext.getString(R.string.map_control_2d))

                }
            }
            // The same map type toggle, for the standalone 2D checkbox inside m2DLayout, which
            // MODE_4 shows.
            R.id.btn_one_2d -> {
                if (findViewById<CheckBox>(R.id.btn_one_2d).isChecked) {
                    mMap.setMapType(2)
                    findViewById<CheckBox>(R.id.btn_one_2d).setText(mContext.getString(R.string.satellte_str))
                } else {
                    mMap.setMapType(1)
                    findViewById<CheckBox>(R.id.btn_one_2d).setText(mContext.getString(R.string.map_control_2d))

                }
            }
            R.id.txt_fence -> {
                mMapCallback.fenceClick()
            }
            R.id.txt_tag -> {
                mMapCallback.tagClick()
            }
            R.id.txt_pet -> {
                mMapCallback.petClick()
            }
            R.id.txt_exit -> {
                mMapCallback.exitClick()
            }
            R.id.txt_polygon -> {
                // Polygon and circle behave as an exclusive pair: choosing one unchecks the other
                // before the callback is notified.
                mCircular.isChecked = false
                mMapCallback.polygonClick()
            }
            R.id.txt_cicular -> {
                mPolygon.isChecked = false
                mMapCallback.circleClcik()
            }
            R.id.txt_guide -> {
                mMapCallback.guideClick()
            }
        }
    }

    /**
     * setMode matches these values, and they equal the integers that the mode attribute can
     * supply.
     */
    companion object {
        const val MODE_1 = 1
        const val MODE_2 = 2
        const val MODE_3 = 3
        const val MODE_4 = 4
        const val MODE_5 = 5
    }


}

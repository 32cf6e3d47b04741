/*
 * Lets the user draw a new fence on a map, either as a polygon handled by MapPolygonManager or as
 * a circle centred on the map target, then sends it to FenceSelectPetActivity. initView creates
 * the map and passes this activity as the init callback, so onMapReady does the wiring: it
 * connects the map control buttons, the map status listener, the radius presets and the typed
 * radius, and creates mPolygonManager. The circle's state lives in mCurrentLatLng and mRadius,
 * which are shared by the drawing code, the keyboard listener and the next-step handler. The
 * next-step click turns the fence into a "layout" string and passes it on together with the mode
 * as "type".
 */
package com.veltato.pet.owner.ui.activity.fence

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import com.baidu.mapapi.map.TextureMapView
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.JMTextureMap
import com.fennovel.map.sdk.MyCircleOptions
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.base.IBasePolyCircle
import com.fennovel.map.sdk.listener.IMapInitCallback
import com.fennovel.map.sdk.listener.JMMapStatsChangeImpl
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.MapControlCallbackImpl
import com.veltato.pet.owner.entitys.bean.CircleBean
import com.veltato.pet.owner.entitys.bean.LatLngBean
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.view.MapControlView
import com.veltato.pet.owner.utils.MapPolygonManager
import kotlinx.android.synthetic.main.activity_new_fence.*

class NewFenceActivity : BaseActivity(), IMapInitCallback {
    // Next-step action in the navigation bar. It starts disabled, and changeNextStep enables it
    // when circle mode is chosen and disables it again in polygon mode.
    private lateinit var mNextStep: TextView
    // The circle shown on the map now. It is removed before every redraw, so at most one circle
    // from this activity is on the map.
    private var mBasePolyCircle: IBasePolyCircle? = null

    // The shape being edited, either MODE_POLYGON or MODE_CIRCLE. The same value is sent to the
    // next screen as "type".
    private var mCurrentMode = MODE_POLYGON

    // Assigned only in onMapReady, which makes the back handlers that read it depend on the map
    // having loaded.
    private lateinit var mPolygonManager: MapPolygonManager

    // Built on first use. Confirming it finishes the activity and drops any points drawn so far.
    private val mDeleteDialog: MyAlertDialog by lazy {
        MyAlertDialog(this).setTxtMsg("当前数据未保存，确定退出？").setOnRightClickListener {
            finish()
        }
    }

    override fun initNavigationBar(): NavigationView? {
        mNextStep = nav_bar.addRightTextBar(this, R.string.next_step_txt, R.color.common_text_2, View.OnClickListener {
            // The radius check applies only in circle mode; polygon fences have no radius.
            if (mCurrentMode == MODE_CIRCLE && mRadius < 50) {
                showToast("围栏半径必须大于50米")
                return@OnClickListener
            }

            // In polygon mode the string comes straight from the manager. In circle mode it is
            // Gson JSON of a CircleBean built with longitude before latitude and the radius as a
            // float, so a radius of 200 is sent as 200.0.
            var layout = ""
            layout = if (mCurrentMode == MODE_POLYGON)
                mPolygonManager.getLatLngList()
            else {
                val circleBean = CircleBean(LatLngBean(mCurrentLatLng.longitude, mCurrentLatLng.latitude), mRadius.toFloat())
                Gson().toJson(circleBean)
            }
            LogUtil.e("layout：$layout")

            // The receiving screen reads the fence from these two keys.
            var bundle = Bundle()
            bundle.putString("layout", layout)
            bundle.putInt("type", mCurrentMode)
            startActivity(FenceSelectPetActivity::class.java,bundle)
        }
        )
        mNextStep.isEnabled = false
        nav_bar.setOnBackClickListener(View.OnClickListener {
            // Confirmation is asked for only in polygon mode with at least one point placed.
            // Circle mode always closes at once.
            if (mCurrentMode == MODE_POLYGON && mPolygonManager.getPointSize() >= 1) {
                mDeleteDialog.show()
            } else {
                finish()
            }

        })
        return nav_bar
    }

    override fun initStatusBar(view: View?) {
        // Treating the navigation view as the title bar keeps it below a white status bar that
        // uses dark icons.
        ImmersionBar.with(this).titleBar(view).statusBarColor(R.color.common_white).statusBarDarkFont(true).keyboardEnable(true).init()
    }

    companion object {
        /**
         * These values are passed on as the "type" extra.
         */
        const val MODE_POLYGON = 1
        const val MODE_CIRCLE = 2
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_new_fence
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {

                // Only the key-down event is handled. Returning true consumes it, so the activity
                // stays open while the dialog shows; every other case goes to the default back
                // handling.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    //点击了返回按键

                    if (mCurrentMode == MODE_POLYGON) {
                        if (mPolygonManager.getPointSize() >= 1) {
                            mDeleteDialog.show()
                            return true
                        }
                    }
                }

            }
            else -> {}
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initData() {
    }

    override fun initView() {
        // The map must exist before initMap, which later calls onMapReady and onMapLoaded back on
        // this activity.
        mMap = JMTextureMap()
        mMapView = findViewById(R.id.map_view)
        mMap.initMap(this, mMapView, this)
        setOnKeyBordListener()
    }

    // Last keyboard state the layout listener saw. Comparing against it means the camera moves
    // only when the state changes, not on every layout pass.
    var wasOpen = false

    // Re-centres the map on the circle whenever the soft keyboard opens or closes
    private fun setOnKeyBordListener() {
        val decorView = window.decorView
        val rect = Rect()
        // The keyboard counts as open when the visible frame is more than 100dp shorter than the
        // root view.
        val visibleDistance = CommonUtils.dip2px(this, 100f)
        val listener =
            ViewTreeObserver.OnGlobalLayoutListener {
                decorView.getWindowVisibleDisplayFrame(rect)

                val rootView = decorView.rootView
                // Example: a root of 2000px and a visible frame of 1200px give a difference of
                // 800px. On a 3x screen that is above the 300px threshold, so the keyboard counts
                // as open.
                val heightDiff = rootView.height - rect.height()

                val isOpen = heightDiff > visibleDistance
                if (isOpen == wasOpen) {
                    return@OnGlobalLayoutListener
                }
                wasOpen = isOpen
                // The 200ms delay lets the resize finish before the map is re-centred at the zoom
                // level for mRadius.
                decorView.postDelayed({
                    mMap.moveCamera(mCurrentLatLng.latitude, mCurrentLatLng.longitude, Util.getZoomLevel(mRadius))
                }, 200)
            }

        decorView.viewTreeObserver
            .addOnGlobalLayoutListener(listener)
    }

    private lateinit var mMapView: TextureMapView
    private lateinit var mMap: IBaseMap
    override fun onMapReady() {
        // The map starts four levels below its maximum zoom.
        mMap.zoomTo(mMap.maxZoomLevel - 4)

        map_controlView.setMapOnCall(mMap, mMapView, object : MapControlCallbackImpl() {
            override fun locationClick() {
                super.locationClick()
                map_controlView.locationMe()
            }

            override fun circleClcik() {
                // Switching to circle mode clears the map and takes the current map centre as the
                // circle centre. The tv_200 click then draws the default 200 m circle and
                // highlights that preset.
                if (mCurrentMode != MODE_CIRCLE) {
                    mMap.clearMap()
                    ll_circle_setting.visibility = View.VISIBLE
                    map_controlView.setRevokeFlag(false)
                    mCurrentMode = MODE_CIRCLE
                    // This must be set before performClick, because setRadius draws at
                    // mCurrentLatLng.
                    mCurrentLatLng = mMap.getTarget()
                    et_input_radius.setText("")
                    tv_200.performClick()
                    mPolygonManager.setPolygonMode(false)
                    changeNextStep(true)
                }
            }

            override fun polygonClick() {
                // Switching back clears the circle and disables next step. Polygon points that
                // were drawn earlier are not redrawn.
                if (mCurrentMode != MODE_POLYGON) {
                    mMap.clearMap()
                    ll_circle_setting.visibility = View.GONE
                    map_controlView.setRevokeFlag(true)
                    mPolygonManager.setPolygonMode(true)
                    mCurrentMode = MODE_POLYGON
                    changeNextStep(false)

                }
            }

            override fun revokeClick() {
                mPolygonManager.revoke()
            }
        })

        mMap.setMapStatusChangeListener(object : JMMapStatsChangeImpl() {
            override fun onMapStatusChange() {
                super.onMapStatusChange()
                // In circle mode the circle follows the map centre as it moves. Passing false
                // keeps this redraw from moving the camera inside its own status-change callback.
                if (mCurrentMode == MODE_CIRCLE) {
                    val centerLatLng = mMap.getTarget()
                    drawCenterMarkerCircle(false, centerLatLng, mRadius)
                }

            }
        })

        map_controlView.setLocationFlag(false)
        map_controlView.locationMe()
        mPolygonManager = MapPolygonManager(this, mMap)
        //圆形的
        tv_200.setOnClickListener {
            setRadius(200)
            tv_200.setTextColor(resources.getColor(R.color.common_white))
            tv_500.setTextColor(resources.getColor(R.color.common_text_1))
            tv_800.setTextColor(resources.getColor(R.color.common_text_1))
        }


        tv_500.setOnClickListener {
            setRadius(500)
            tv_500.setTextColor(resources.getColor(R.color.common_white))
            tv_200.setTextColor(resources.getColor(R.color.common_text_1))
            tv_800.setTextColor(resources.getColor(R.color.common_text_1))
        }

        tv_800.setOnClickListener {
            setRadius(800)
            tv_800.setTextColor(resources.getColor(R.color.common_white))
            tv_500.setTextColor(resources.getColor(R.color.common_text_1))
            tv_200.setTextColor(resources.getColor(R.color.common_text_1))

        }
        et_input_radius.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val s1 = s.toString()
                // Empty text is skipped, so the setText("") calls made by setRadius and
                // circleClcik do not redraw anything.
                if (!TextUtils.isEmpty(s1)) {
                    var radius = s1.toInt()
                    // A typed value above 999 is capped: "1200" becomes 999 and a toast is shown.
                    if (radius > 999) {
                        radius = 999
                        showToast("最大半径999米")
                    }
                    mRadius = radius
                    drawCenterMarkerCircle(true, mCurrentLatLng, radius)
                    // A typed radius replaces any preset, so the selection and highlights are
                    // cleared.
                    radius_group.clearCheck()
                    setAllRadiusTextBlack()
                }

            }

        })

    }

    // Radius in metres, read by the drawing code, the keyboard re-centre and the minimum check in
    // next step. Its default of 200 matches tv_200.
    var mRadius = 200
    fun setAllRadiusTextBlack() {
        tv_200.setTextColor(resources.getColor(R.color.common_text_1))
        tv_500.setTextColor(resources.getColor(R.color.common_text_1))
        tv_800.setTextColor(resources.getColor(R.color.common_text_1))
    }

    // The typed text is cleared so the preset value takes over, and the keyboard is closed.
    private fun setRadius(int: Int) {
        mRadius = int

        drawCenterMarkerCircle(true, mCurrentLatLng, mRadius)
        et_input_radius.setText("")
        closeKeyboard()

    }

    private lateinit var mCurrentLatLng: JMLatLng
    // A null centre makes this return without drawing; a null radius falls back to 200. The given
    // centre becomes mCurrentLatLng before the old circle is replaced.
    private fun drawCenterMarkerCircle(drawcenter: Boolean, jmLatLng: JMLatLng?, radius: Int?) {
        if (jmLatLng == null) {
            return
        }

        mCurrentLatLng = jmLatLng
        mBasePolyCircle?.remove()
        val strokeColor = resources.getColor(R.color.color_enclo_line);
        val fillColor = resources.getColor(R.color.color_enclo_fill);
        val circleOptions = MyCircleOptions().addAll(jmLatLng).strokeWidth(8).strokeColor(strokeColor).fillColor(fillColor).radius(radius
            ?: 200);
        mBasePolyCircle = mMap.addPolyCircle(circleOptions)

        if (drawcenter) {
            // The camera moves only when drawcenter is true, at a zoom level chosen from the
            // radius.
            mMap.moveCamera(mCurrentLatLng.latitude, mCurrentLatLng.longitude, Util.getZoomLevel(radius));
        }

    }

    // Enabling uses the accent colour and disabling uses grey, so the look follows the clickable
    // state.
    fun changeNextStep(enable: Boolean) {
        if (enable) {
            mNextStep.isEnabled = true
            mNextStep.setTextColor(resources.getColor(R.color.comm_send_vericode))
        } else {
            mNextStep.isEnabled = false
            mNextStep.setTextColor(resources.getColor(R.color.common_text_2))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The map is released after the activity's own teardown.
        mMap.onDestroy()
    }

    override fun onMapLoaded() {

    }
}

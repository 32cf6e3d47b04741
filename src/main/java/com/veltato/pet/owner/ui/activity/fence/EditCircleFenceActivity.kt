/*
 * Lets the user edit an existing circular fence that arrives in the launch intent. The circle's
 * center follows the map's camera target, and its radius comes from a text field capped at 999.
 * The name can be changed through a popup and the linked pets through a pet-picking screen.
 * initNavigationBar must run before initView and onMapReady because it reads the fence they depend
 * on, and onMapReady seeds the current center and draws the first circle. Each edit sets a flag
 * that changeSaveBtn turns into the save text's enabled state, and saving sends an edit request
 * with the circle serialized as JSON.
 */
package com.veltato.pet.owner.ui.activity.fence

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView

import com.baidu.mapapi.map.TextureMapView
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.view.ClearEditText
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.JMTextureMap
import com.fennovel.map.sdk.MyCircleOptions
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.base.IBasePolyCircle
import com.fennovel.map.sdk.listener.IMapInitCallback
import com.fennovel.map.sdk.listener.JMMapStatsChangeImpl
import com.veltato.comm.popupwindow.CommonPopupWindow
import com.veltato.comm.popupwindow.MyCommonPop
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.MapControlCallbackImpl
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.bean.CircleBean
import com.veltato.pet.owner.entitys.bean.LatLngBean
import com.veltato.pet.owner.entitys.req.AddFenceReq
import com.veltato.pet.owner.entitys.resp.FenceDetailBean
import com.veltato.pet.owner.entitys.resp.PetListBean
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.view.MapControlView
import com.veltato.pet.owner.utils.SharedPre

import java.util.ArrayList

/**
 * Passes itself as the map init callback in initView, so onMapReady and onMapLoaded are invoked by
 * the map after initMap.
 */
class EditCircleFenceActivity : BaseActivity(), IMapInitCallback {


    /**
     * Save text from the navigation bar; it starts disabled and only changeSaveBtn enables it.
     */
    private lateinit var mSaveTxt: TextView
    /**
     * Handle to the circle currently on the map; it is removed before each redraw so only one
     * circle is shown.
     */
    private var mBasePolyCircle: IBasePolyCircle? = null
    lateinit var mMap: IBaseMap
    private lateinit var mMapView: TextureMapView
    /**
     * Fence being edited; its pets list is replaced when the pet screen returns a selection.
     */
    private lateinit var mFenceDetail: FenceDetailBean
    /**
     * Circle center, first set in onMapReady and then on every redraw; the radius watcher and
     * keyboard listener read it.
     */
    lateinit var mCurrentLatLng: JMLatLng
    /**
     * Radius in meters; the default of 200 is replaced in initView by the fence's own radius.
     */
    var mRadius: Int = 200
    lateinit var mFenceName: String
    lateinit var mChangeFenceNamePop: MyCommonPop
    /**
     * isEditName and isSelectPet are only ever set to true, while isEditRadius is recomputed on
     * each radius change.
     */
    var isEditName = false
    private var isSelectPet = false
    private var isEditRadius = false

    override fun getContentViewId(): Int {
        return R.layout.activity_edit_fence_circle
    }

    override fun initNavigationBar(): NavigationView? {

        var bundle = intent?.extras
        // Reads the fence before initView runs, which uses it for the radius and name.
        mFenceDetail = bundle?.getSerializable("fenceDetail") as FenceDetailBean
        val navView = findViewById<NavigationView>(R.id.nav_bar)
            .addRightTextBar(
                this, R.string.save_str, R.color.common_text_2,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Together with the 999 clamp in the radius watcher, this keeps a saved
                        // radius within 50 to 999.
                        if (mRadius < 50) {
                            showToast("围栏半径必须大于50米")
                            return
                        }
                        // Pet ids come from the current pets list, which may already have been
                        // replaced by onActivityResult.
                        var petIds: ArrayList<Long> = ArrayList()
                        mFenceDetail.pets.forEach {
                            petIds.add(it.id)
                        }
                        // Fallback name built from the stored fence count plus one, so a count of
                        // 3 gives a name ending in 4; it is used only when mFenceName is empty.
                        var num = SharedPre.getInstance(this@EditCircleFenceActivity).fenceNum + 1
                        var fenceName =
                            if (TextUtils.isEmpty(mFenceName)) "围栏${num}" else mFenceName
                        // LatLngBean receives longitude first, then latitude.
                        val circleBean = CircleBean(
                            LatLngBean(
                                mCurrentLatLng.longitude,
                                mCurrentLatLng.latitude
                            ), mRadius.toFloat()
                        )
                        val layout = Gson().toJson(
                            circleBean
                        )
                        // Carries the existing fence id along with the name, layout JSON and pet
                        // ids.
                        val addFenceReq =
                            AddFenceReq(
                                fenceName,
                                2,
                                layout, petIds, mFenceDetail.id
                            )
                        saveData(addFenceReq)

                    }
                })
        // The value returned by addRightTextBar is kept as the save text and disabled until an
        // edit is made.
        mSaveTxt = navView
        mSaveTxt.isEnabled = false
        return findViewById<NavigationView>(R.id.nav_bar)
    }

    override fun initView() {
        mMap = JMTextureMap()
        mMapView = findViewById(R.id.fence_edit_circle_map_view)
        mMap.initMap(this, mMapView, this)
        // The fence radius is truncated to Int, so 150.7 becomes 150.
        mRadius = mFenceDetail.circleLayout.radius.toInt()
        findViewById<ClearEditText>(R.id.et_input_radius).setText(mRadius.toString())
        // Places the cursor after the prefilled radius.
        findViewById<ClearEditText>(R.id.et_input_radius).setSelection(mRadius.toString().length)
        findViewById<ClearEditText>(R.id.et_input_radius).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                var str = s.toString()
                if (!TextUtils.isEmpty(str)) {
                    // Typing 1200 sets mRadius to 999 and shows a toast, but the field itself
                    // keeps showing 1200.
                    var radius = str.toInt()
                    if (radius > 999) {
                        showToast("最大半径999米")
                        radius = 999
                    }
                    mRadius = radius
                    // Typing back the original radius clears the flag, so that edit alone no
                    // longer enables saving.
                    isEditRadius = mRadius != mFenceDetail.circleLayout.radius.toInt()
                    // Redraws the circle and moves the camera; this relies on mCurrentLatLng
                    // having been set in onMapReady.
                    drawCenterMarkerCircle(true, mCurrentLatLng, radius)
                }
                // Runs even for empty input, so clearing the field disables saving.
                changeSaveBtn()
            }
        })


        mFenceName = mFenceDetail.name
        // The name popup is built once here and reused each time showEditFencePop is called.
        mChangeFenceNamePop = MyCommonPop(
            this as Activity,
            contentView,
            R.layout.comm_input_pop,
            true,
            object : CommonPopupWindow.ViewInterface {
                override fun onCreate(view: View?) {
                    val et_name = view?.findViewById<View>(R.id.clear_edit) as ClearEditText
                    et_name.setText(mFenceName)
                    et_name.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.common_font_size_16)
                    )
                    et_name.hint = "请输入围栏名称"
                    et_name.setHintTextColor(resources.getColor(R.color.common_line))
                    val cancel = view.findViewById<View>(R.id.btn_cancel) as Button
                    val confrim = view.findViewById<View>(com.fennovel.basesevice.R.id.btn_confirm) as Button
                    confrim.setTextColor(resources.getColor(R.color.comm_send_vericode))
                    confrim.text = "确认"
                    cancel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Cancel restores the field to the last confirmed name.
                            et_name.setText(mFenceName)
                            mChangeFenceNamePop.dismiss()
                        }

                    })
                    confrim.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var name = et_name.text.toString()
                            // Empty input keeps the previous name, and confirming marks the name
                            // as edited even when it is unchanged.
                            if (name == "") name = mFenceName
                            mFenceName = name
                            isEditName = true
                            et_name.setText(mFenceName)
                            mChangeFenceNamePop.dismiss()
                            changeSaveBtn()
                        }
                    })
                }

            })
        findViewById<TextView>(R.id.tv_edit_name).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showEditFencePop()
            }
        })


        findViewById<TextView>(R.id.tv_relate_pet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var pets = Bundle()
                pets.putBoolean("isNew", false)
                // Sends the current pets with isNew false; request code 102 is matched in
                // onActivityResult.
                pets.putSerializable("petList", mFenceDetail.pets)
                val intent = Intent(this@EditCircleFenceActivity, FenceSelectPetActivity::class.java)
                intent.putExtras(pets)
                startActivityForResult(intent, 102)
            }
        })
        setOnKeyBordListener()
    }

    override fun initStatusBar(view: View?) {
        ImmersionBar.with(this as Activity)
            .titleBar(view)
            .statusBarColor(R.color.common_white)
            .statusBarDarkFont(true)
            .keyboardEnable(true)
            .init()
    }

    /**
     * Last observed keyboard state, so the layout listener acts only when that state changes.
     */
    var wasOpen: Boolean = false
    private fun setOnKeyBordListener() {
        val window = window
        val decorView = window.decorView
        decorView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            private val r = Rect()//可见区域
            // Threshold of 100dp converted to pixels.
            private val invisibleDistance = CommonUtils.dip2px(this@EditCircleFenceActivity, 100f)

            override fun onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(r)
                val screenHeight = decorView.rootView.height//屏幕高度

                // With a root height of 2000px and a visible height of 1200px, 800px is hidden,
                // which exceeds the threshold and counts as the keyboard being open.
                val isOpen = screenHeight - r.height() > invisibleDistance//可以看到软键盘

                if (isOpen == wasOpen) {
                    return
                }
                wasOpen = isOpen
                // After a 200ms delay, re-centers the camera on the circle at the zoom level for
                // the current radius.
                decorView.postDelayed(object : Runnable {
                    override fun run() {
                        mMap.moveCamera(
                            mCurrentLatLng.latitude,
                            mCurrentLatLng.longitude,
                            Util.getZoomLevel(mRadius)
                        )
                    }

                }, 200)

            }
        })
    }

    override fun initData() {

    }

    private fun showEditFencePop() {
        mChangeFenceNamePop.showAtCenter()
    }

    override fun onMapReady() {
        // Connects the control view to this map with an empty callback, then calls its location
        // methods with false.
        findViewById<MapControlView>(R.id.fence_edit_circle_map_controlView).setMapOnCall(
            mMap,
            mMapView,
            object : MapControlCallbackImpl() {

            })
        findViewById<MapControlView>(R.id.fence_edit_circle_map_controlView).setLocationFlag(false)
        findViewById<MapControlView>(R.id.fence_edit_circle_map_controlView).locationMe(false)

        // Seeds the center from the fence layout before the first draw, which moves the camera to
        // it.
        mCurrentLatLng = mFenceDetail.circleLayout.toJMlatLng()
        drawCenterMarkerCircle(true, mCurrentLatLng, mFenceDetail.circleLayout.radius.toInt())
        // On every camera change, the circle is redrawn at the new target with the current radius
        // and without moving the camera.
        mMap.setMapStatusChangeListener(object : JMMapStatsChangeImpl() {
            override fun onMapStatusChange() {
                super.onMapStatusChange()
                var centerLatLng = mMap.target
                drawCenterMarkerCircle(false, centerLatLng, mRadius)
            }
        })
    }

    /**
     * Ignores a null center; a null radius falls back to 200.
     */
    private fun drawCenterMarkerCircle(
        moveCamera: Boolean,
        latLng: JMLatLng?,
        radius: Int?,
    ) {
        if (latLng == null) {
            return
        }
        mCurrentLatLng = latLng

        // Drops the previously drawn circle before adding the new one.
        mBasePolyCircle?.remove()
        val ooCircle =
            MyCircleOptions().addAll(latLng)
                .strokeWidth(8)
                .strokeColor(resources.getColor(R.color.color_enclo_line))
                .fillColor(resources.getColor(R.color.color_enclo_fill))
                .radius(radius ?: 200)

        mBasePolyCircle = mMap.addPolyCircle(ooCircle)

        if (moveCamera) {
            mMap.moveCamera(
                mCurrentLatLng.latitude,
                mCurrentLatLng.longitude,
                Util.getZoomLevel(radius)
            )
        }

    }

    fun changeSaveBtn() {
        // Saving requires at least one edit flag and a non-empty radius field.
        var canSave = (isEditName or isSelectPet or isEditRadius) and (findViewById<ClearEditText>(R.id.et_input_radius).text.toString() != "")
        if (canSave) {
            mSaveTxt.setTextColor(resources.getColor(R.color.comm_send_vericode))
        } else {
            mSaveTxt.setTextColor(resources.getColor(R.color.common_text_2))
        }
        mSaveTxt.isEnabled = canSave
    }

    private fun saveData(addFenceText: AddFenceReq) {
        showProgressDialog(R.string.loading_str)
        // On success, closes the progress dialog and finishes the screen once the success dialog
        // is dismissed; on error, it only closes the progress dialog and the screen stays open.
        NetwrokApiOpertesImpl.get().editFence(
            addFenceText,
            object : ResponseInterceListener<Any>(this@EditCircleFenceActivity) {
                override fun onResponseData(reponse: ResponseObject<Any>?) {
                    closeProgressDialog()
                    val txt = getString(R.string.edit_fence_success_txt)
                    finishWhenSuccessDialogDismiss(txt)
                }

                override fun onErrorData(error: Exception?) {
                    closeProgressDialog()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the map after the base class's onDestroy.
        mMap.onDestroy()
    }

    override fun onMapLoaded() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 22 for request 102 replaces the pets and marks the selection as edited.
        if (requestCode == 102 && resultCode == 22) {
            var petList = data?.getSerializableExtra("petList")
            val list = petList as java.util.ArrayList<PetListBean>
            mFenceDetail.pets = list
            isSelectPet = true
            changeSaveBtn()
        }
    }

}

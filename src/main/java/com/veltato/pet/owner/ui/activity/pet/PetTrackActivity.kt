/*
 * Shows one pet's latest tracked position on a map, with its address, location time, distance,
 * battery and device details, and offers navigation and a Bluetooth LED flow. The pet id comes
 * from the launching intent or from the device picker result. getDetail fetches a TrackDetailBean
 * for that id on every onResume, and refreshUI copies it into the views, the single map marker and
 * mLatLng. mLatLng is set only when both coordinates are present, and it gates the find-pet screen
 * and every external navigation path. The LED button starts a scan through the PT11SendCommUtil
 * singleton, whose callbacks drive a progress dialog, a retry dialog and the hand-off to
 * DeviceLedActivity; onDestroy stops it.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.mapapi.map.TextureMapView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.view.ImageTextHeadView
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.BaiduBitmapDescriptor
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.JMTextureMap
import com.fennovel.map.sdk.MyMarkerOptions
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.base.IBaseMarker
import com.fennovel.map.sdk.listener.IGetAddressCallback
import com.fennovel.map.sdk.listener.IMapInitCallback
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.comm.popupwindow.CommonPopupWindow
import com.veltato.comm.popupwindow.MyCommonPop
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.MapControlCallbackImpl
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.bean.MapAppEntity
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.resp.TrackDetailBean
import com.veltato.pet.owner.entitys.resp.TrackDetailResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.user.SelectPetDeviceActivity
import com.veltato.pet.owner.ui.adapter.NavigationAppAdapter
import com.veltato.pet.owner.ui.view.BatteryViewIn
import com.veltato.pet.owner.ui.view.MapControlView
import com.veltato.pet.owner.ui.view.PetMarkerView
import com.veltato.pet.owner.utils.GlobalData
import com.veltato.pet.owner.utils.MapUtil
import com.veltato.pet.owner.utils.ble.IBleSendCmdCallback
import com.veltato.pet.owner.utils.ble.PT11SendCommUtil
import java.io.Serializable

class PetTrackActivity : BaseActivity(), IMapInitCallback {

    /*================================variable=====================================*/
    var mImei: String? = null
    /**
     * Pet id sent in every detail request and passed to FindPetActivity. It is -1 when the intent
     * or picker result has no "id" extra.
     */
    private var mId: Long = -1L

    /**
     * Latest detail response. It stays null until the first getDetail response arrives, which is
     * why the click handlers check it before use.
     */
    private var mData: TrackDetailBean? = null
    /**
     * Pet position in the response's own coordinates. refreshUI sets it only when both latitude
     * and longitude exist and resets it to null otherwise. selectMap and the bottom pop read it at
     * click time.
     */
    private var mLatLng: JMLatLng? = null

    /**
     * Created on the first nav button click and reused, so its listener must read fields at click
     * time rather than values captured when it was built.
     */
    private var mMapSelectPop: CommBottmPop? = null
    /**
     * Stays null when MapUtil.getMapDatas returns null or an empty list; the bottom pop then shows
     * a toast instead of the picker.
     */
    var mPopupNaviMap: MyCommonPop? = null
    private lateinit var mMapView: TextureMapView
    private var mNotFoundDialog: MyAlertDialog? = null
    private var mMarker: IBaseMarker? = null
    /**
     * Declared lateinit and assigned in initView, so any use before initView runs throws.
     */
    private lateinit var mMap: IBaseMap
    private var mUseLedDialog: MyAlertDialog? = null


    /*================================override =====================================*/

    override fun getContentViewId(): Int {
        return R.layout.activity_track_layout
    }

    /**
     * Adds a change-pet text bar whose click opens SelectPetDeviceActivity with the current pet id
     * (-1 before data loads). It then calls showRightMenu(false) and returns the same bar.
     */
    override fun initNavigationBar(): NavigationView? {
        val navbar = findViewById<NavigationView>(R.id.nav_bar)
        navbar.addRightTextBar(
            this,
            R.string.change_pet,
            R.color.comm_send_vericode,
            object : View.OnClickListener {
                override fun onClick(view: View) {
                   val id  = mData?.pet?.id ?: -1L
                    SelectPetDeviceActivity.toActivity(
                        1,
                        this@PetTrackActivity,
                        id,
                        1)
                }
            })
        findViewById<NavigationView>(R.id.nav_bar).showRightMenu(false)

        return findViewById<NavigationView>(R.id.nav_bar)
    }

    /**
     * Creates the map wrapper and starts map initialisation with this activity as the
     * IMapInitCallback, so onMapReady follows. It also builds the navigation-app picker and wires
     * the head view, nav button and flash button.
     */
    override fun initView() {
        mMap = JMTextureMap()
        mMapView = findViewById(R.id.map)

        mMap.initMap(this, mMapView, this)

        // The picker is built once per activity, from the map apps MapUtil reports.
        initAllPopup()

        findViewById<ImageTextHeadView>(R.id.head_view).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // Taps are ignored until the first detail response has arrived.
                if (mData != null) {
                    val intent = Intent().putExtra(
                        "id",
                        mData!!.pet.id
                    ).setClass(
                        this@PetTrackActivity,
                        PetDetailActivity::class.java
                    )
                    startActivity(intent)
                }
            }
        })

        findViewById<TextView>(R.id.btn_nav).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Shows the bottom pop that offers find-pet and map navigation, creating it on
                // first use.
                initPhotoPop()

            }
        })
        findViewById<TextView>(R.id.btn_flash).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Starts the LED flow: the user confirms, then a Bluetooth scan runs for mImei.
                showUseLedTipDialog()
            }
        })
    }


    /**
     * Reads the imei and pet id from the launching intent; mId falls back to -1 when the id is
     * absent.
     */
    override fun initData() {
        mImei = intent.getStringExtra("imei")
        mId = intent.getLongExtra("id", -1L)
    }

    override fun onMapLoaded() {

    }

    /**
     * Runs after map initialisation. It hands the map and view to the control view, whose pet
     * action opens FindPetActivity, then calls locationMe(false).
     */
    override fun onMapReady() {

        findViewById<MapControlView>(R.id.control_view).setMapOnCall(
            mMap, mMapView,
            object : MapControlCallbackImpl() {
                override fun petClick() {
                    val bundle = Bundle()
                    // mId is read at click time, so a pet picked later is the one used.
                    bundle.putLong("id", mId)
                    (this@PetTrackActivity).startActivity(
                        FindPetActivity::class.java,
                        bundle
                    )
                }
            })


        findViewById<MapControlView>(R.id.control_view).locationMe(false)


    }

    /*================================method =======================================*/
    private fun getDetail() {

        // Requests the track detail for mId alone, with the other request fields null. A response
        // replaces mData and redraws the whole screen through refreshUI. An error leaves the
        // previous screen as it is.
        NetwrokApiOpertesImpl.get()
            .getTrackDetail(CommReq(mId, null, null, null, null),
                object : ResponseInterceListener<TrackDetailResp>(this) {
                    override fun onResponseData(reponse: ResponseObject<TrackDetailResp>?) {

                        mData = reponse!!.result.data
                        refreshUI()
                    }

                    override fun onErrorData(error: Exception?) {


                    }
                })
    }


    /**
     * Redraws everything from mData and does nothing while mData is null. With a location it draws
     * the marker, centres the camera and shows time, address and distance. Without one it clears
     * those fields and calls locationMe(true). Battery, flash button, head view, name and imei are
     * updated in both cases.
     */
    fun refreshUI() {
        if (mData != null) {
            if (mData!!.location != null && mData!!.location.latitude != null && mData!!.location.longitude != null) {
                // JMLatLng takes latitude first. Both values are checked above before being
                // forced non-null here.
                val lng = JMLatLng(
                    (mData!!.location.latitude!!),
                    (mData!!.location.longitude!!)
                )
                setMarkerOptions(mData!!.pet.id, lng, mData!!.pet.name, mData!!.pet.avatar)
                // Zoom is three levels below the map's maximum; for example, a maximum of 21.0
                // gives 18.
                mMap.moveCamera(
                    mData!!.location.latitude!!,
                    mData!!.location.longitude!!,
                    mMap.maxZoomLevel.toInt() - 3
                )
                findViewById<TextView>(R.id.home_track_time).setText(
                    "定位时间：" + DateUtils.timeStamp2Date(
                        mData!!.location.time,
                        null
                    )
                )
                // Repeats the outer coordinate check. mLatLng is the value that the address lookup
                // and all navigation read.
                if (mData!!.location.latitude != null && mData!!.location.longitude != null) {

                    mLatLng = JMLatLng(
                        (mData!!.location.latitude!!),
                        (mData!!.location.longitude!!)
                    )
                    // The lookup receives the result of Util.gcj02covertToBd09 and reports back
                    // through the callback below. On failure the address field shows
                    // track_no_data_for_location.
                    Util.getAddress(
                        this,
                        Util.gcj02covertToBd09(mLatLng),
                        object : IGetAddressCallback {
                            override fun onGetAddress(pAddress: String?) {
                                (findViewById<TextView>(R.id.home_track_address)).setText(
                                    pAddress
                                )
                            }

                            override fun onGetFail() {
                                (findViewById<TextView>(R.id.home_track_address)).setText(
                                    getString(
                                        R.string.track_no_data_for_location
                                    )
                                )

                            }
                        })
                }
                // Distance between the pet's position and GlobalData.latLng.
                val distance =
                    Util.getDistance(lng, GlobalData.latLng)
                // Values up to 0.1 are multiplied by 1000 and truncated for the metre string; for
                // example, 0.0857 shows 85. Larger values keep one decimal; for example, 2.36
                // shows 2.4. String.format uses the default locale for the decimal sign.
                if (distance <= 0.1) {
                    (findViewById<TextView>(R.id.home_track_distance)).setText(
                        getString(
                            R.string.distance_value_m_str,
                            (distance * 1000).toInt().toString()
                        )
                    )
                } else {

                    (findViewById<TextView>(R.id.home_track_distance)).setText(
                        getString(
                            R.string.distance_value_str,
                            String.format("%.1f", distance)
                        )
                    )
                }


            } else {
                // Clearing mLatLng makes find-pet show device_no_lnglat and disables navigation
                // until a position arrives.
                mLatLng = null
                findViewById<MapControlView>(R.id.control_view).locationMe(
                    true
                )
                findViewById<TextView>(R.id.home_track_distance).setText(
                    "距离：-"
                )
                findViewById<TextView>(R.id.home_track_address).setText(
                    "-"
                )
                findViewById<TextView>(R.id.home_track_time).setText(
                    "定位时间：-"
                )
                // The battery block below overwrites this value in both cases.
                findViewById<BatteryViewIn>(R.id.my_battery_view).setCapacity(
                    null
                )
            }

            // This block runs after the location branch, so its value is the one the battery view
            // keeps.
            if (mData!!.battery != null) {

                findViewById<BatteryViewIn>(R.id.my_battery_view).setCapacity(
                    mData!!.battery.electric.toString()
                )
            } else {
                findViewById<BatteryViewIn>(R.id.my_battery_view).setCapacity(
                    null
                )

            }
            // The flash button is hidden only for devices whose deviceTypeId is 3; a missing
            // device keeps it visible.
            if (mData!!.device != null && mData!!.device.deviceTypeId == 3) {
                findViewById<TextView>(R.id.btn_flash).setVisibility(View.GONE)
            } else {
                findViewById<TextView>(R.id.btn_flash).setVisibility(View.VISIBLE)
            }
            findViewById<ImageTextHeadView>(R.id.head_view).setContent(
                mData!!.pet.avatar,
                mData!!.pet.name
            )
            findViewById<TextView>(R.id.txt_name).setText(
                mData!!.pet.name
            )

            // Uses the device imei from the response, or "-" when the response has no device.
            findViewById<TextView>(R.id.txt_imei).setText(
                getString(
                    R.string.imei_value,
                    mData!!.device?.imei ?: "-"
                )
            )
        }
    }


    /**
     * marker
     * @param latLng
     * @param objName
     */
    private fun setMarkerOptions(id:Long,latLng: JMLatLng, objName: String?, head: String?) {

        // Without an avatar the marker is added at once. With one, it is added only from Glide's
        // callback, after the image has loaded into mHeadImg or failed. This way the view turned
        // into the marker includes the avatar whenever it loads.
        val customMarkerView =
            PetMarkerView(this@PetTrackActivity)
        if (TextUtils.isEmpty(head)) {

            customMarkerView.setContent(
                latLng,
                objName,
                head,
                null
            )
            addMarkerView(id,latLng, customMarkerView)
        } else {

            customMarkerView.setContent(
                latLng,
                objName,
                head,
                object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // 失败处理
                        addMarkerView(id,latLng, customMarkerView)
                        // Returning false lets Glide go on with its normal failure handling on the
                        // target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // 加载 Bitmap 成功
                        customMarkerView.mHeadImg.setImageDrawable(resource)
                        addMarkerView(id,latLng, customMarkerView)
                        // Returning false also lets Glide set the resource on its target itself.
                        return false
                    }
                })
        }
    }

    /**
     * 添加自定义View到地图上
     * @param position 坐标
     * @param customMarkerView marker视图
     */
    private fun addMarkerView(id:Long,position: JMLatLng, customMarkerView: PetMarkerView) {

        val mBitMap = BaiduBitmapDescriptor(customMarkerView)
        // The map is cleared before each add, so repeated refreshes do not stack the markers this
        // activity draws.
        mMap.clearMap()
        val options: IBaseMarker = mMap.addMarker(
            MyMarkerOptions()
                .position(position)
                .icon(mBitMap)
        )
        val bundle = Bundle()

        options.setToTop()
        // Stores the pet id under "marker" in the marker's extra info bundle.
        bundle.putLong("marker", id)
        options.setExtraInfo(bundle)


    }
    /*================================lifecycle =====================================*/
    /**
     * 选择device
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The picker result carries the new imei and id. clearMap removes the previous pet's
        // marker before the new detail loads.
        if (requestCode == 102 && data != null) {
            // Missing extras become null and -1, and getDetail still sends them.
            mImei = data.getStringExtra("imei")
            mId = data.getLongExtra("id", -1L)

            mMap.clearMap()
            getDetail()
        }
    }


    override fun onResume() {
        super.onResume()
        // Refetches on every resume, so returning from the pet detail, LED or find screens shows
        // fresh data. The map's own onResume follows.
        getDetail()
        mMap.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also stops the shared PT11SendCommUtil instance that the LED flow started.
        mMap.onDestroy()
        PT11SendCommUtil.getInstance().stop()
    }


    private fun initPhotoPop() {
        // Builds the two-entry bottom pop once, anchored to the home_track_time view. It is then
        // shown on every call.
        if (mMapSelectPop == null) {
            val vals =
                arrayOf<String>(
                    getString(R.string.nav_way1),
                    getString(R.string.nav_way2)
                )
            mMapSelectPop = CommBottmPop(
                this@PetTrackActivity,
                findViewById<TextView>(
                    R.id.home_track_time
                ), vals, object : CommBottmPop.OnClickListener {
                    override fun Click(position: Int) {
                        // Position 1 opens StraightTrackActivity with the pet id, avatar, name and
                        // mLatLng. It needs both mData and a position, and shows device_no_lnglat
                        // when only the position is missing.
                        if (position == 1) { //找宠物
                            if (mData != null) {
                                if (mLatLng != null) {
                                    val intent = Intent(this@PetTrackActivity, StraightTrackActivity::class.java)
                                    intent.putExtra("id", mData!!.pet.id)
                                    intent.putExtra("head", mData!!.pet.avatar)
                                    intent.putExtra("latlng", mLatLng as Serializable?)
                                    intent.putExtra("name", mData!!.pet.name)
                                    startActivity(intent)
                                }else{
                                    showToast(R.string.device_no_lnglat)

                                }
                            }
                        } else if (position == 2) { //地图导航
                            // Position 2 needs both a position and a built picker; each missing
                            // piece gets its own toast.
                            if (mLatLng != null) {
                                if (mPopupNaviMap == null)
                                    showToast("没有可用地图")
                                else mPopupNaviMap!!.showAtCenter()
                            } else {
                                showToast("地址解析失败")

                            }
                        }
                    }
                })
        }
        mMapSelectPop!!.show()
    }

    private fun initAllPopup() {
        // The picker is built only when MapUtil.getMapDatas returns a non-empty list.
        val vArray = MapUtil.getMapDatas(this)
        if (vArray != null && vArray.size > 0)
            initNaviMapPopup(vArray)
    }

    private fun initNaviMapPopup(vList: List<MapAppEntity>) {

        // Inflates home_track_map_picker over the content view. Tapping the root dismisses it, and
        // tapping a row passes that entry's id to selectMap before dismissing. vList is captured,
        // so the rows stay as they were when the picker was created.
        mPopupNaviMap = MyCommonPop(
            this,
            getContentView(),
            R.layout.home_track_map_picker,
            true,
            object : CommonPopupWindow.ViewInterface {
                override fun onCreate(view: View) {
                    val popupTitle = view.findViewById(R.id.popup_title) as TextView
                    popupTitle.setText(getString(R.string.track_select_nav_map))
                    val listView =
                        view.findViewById(R.id.lv_map_list) as ListView

                    val root =
                        view.findViewById(R.id.popup_root) as RelativeLayout
                    root.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            mPopupNaviMap!!.dismiss()
                        }
                    })

                    val mAdapter =
                        NavigationAppAdapter(this@PetTrackActivity)
                    mAdapter.setData(vList)
                    listView.setAdapter(mAdapter)
                    listView.setDivider(getResources().getDrawable(R.drawable.divider_list_comm))
                    listView.setDividerHeight(1)
                    listView.onItemClickListener =
                        object : AdapterView.OnItemClickListener {
                            override fun onItemClick(
                                parent: AdapterView<*>?, view: View?,
                                position: Int, id: Long
                            ) {
                                // The tapped entry's id, not the row position, picks the branch in
                                // selectMap.
                                selectMap(vList.get(position).id)

                                mPopupNaviMap!!.dismiss()
                            }
                        }
                }
            })
    }

    /**
     * 选择启动地图
     *
     * @param mapId
     */
    fun selectMap(mapId: Int) {

        // Does nothing without a pet position.
        if (mLatLng == null) {
            return
        }
        // The converted coordinate is computed for every map id, but only the Baidu branch uses
        // it; the other branches pass mLatLng unchanged.
        val vLatitude = Util.gcj02covertToBd09(mLatLng).latitude
        val vLongitude = Util.gcj02covertToBd09(mLatLng).longitude
        when (mapId) {
            0 -> {
                // MapUtil.goToGoogleMapNavigation is called with longitude before latitude.
                MapUtil.goToGoogleMapNavigation(
                    (mLatLng!!.longitude),
                    (mLatLng!!.latitude)
                )
                showToast(getString(R.string.track_to_google_map))

            }

            1 -> {
                // Also passes longitude first, with an empty third argument and the track_navi
                // string.
                MapUtil.goToBaiduMapNavigation(
                    vLongitude, vLatitude, "",
                    getString(R.string.track_navi)
                )
                showToast(getString(R.string.track_to_baidu_map))

            }

            2 -> {
                val vDestAlias = getString(R.string.app_name)


                // Receives the app name as destination alias and the coordinates as strings, with
                // "0" and "2" passed through as given.
                MapUtil.goToGaodeMapNavigation(
                    vDestAlias,
                    "",
                    (mLatLng!!.latitude).toString() + "",
                    (mLatLng!!.longitude).toString() + "",
                    "0",
                    "2"
                )
                showToast(getString(R.string.track_to_gaode_map))

            }

            3 -> {
                // This branch also needs GlobalData.latLng as the start point. While that is null
                // nothing happens, and no toast is shown.
                if (GlobalData.latLng != null) {
                    MapUtil.goToTenXunMapNavigation(
                        (GlobalData.latLng!!.latitude),
                        (GlobalData.latLng!!.longitude),
                        (mLatLng!!.latitude),
                        (mLatLng!!.longitude)
                    )
                    showToast(R.string.track_to_tencent_map)

                }
            }
        }
    }


    /**
     * 显示提示开灯dialog
     */
    private fun showUseLedTipDialog() {
        // A new dialog is built on each tap. Confirm starts the shared scanner for mImei with
        // bleCallback and then dismisses. With a null mImei, confirm does nothing and the dialog
        // stays open. The left button only dismisses.
        mUseLedDialog = MyAlertDialog(
            this,
            getString(R.string.use_led_tips),
            object : MyAlertDialog.OnConfirmListener {
                override fun confirm() {
                    val imei = mImei
                    if (imei != null) {
                        PT11SendCommUtil.getInstance().initScan(this@PetTrackActivity, imei, bleCallback)
                        PT11SendCommUtil.getInstance().startScan()
                        mUseLedDialog!!.dismiss()
                    }
                }
            })
                .setOnLeftClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        mUseLedDialog!!.dismiss()
                    }
                })
        mUseLedDialog!!.show()
    }


    /**
     * 未找到设备
     */
    fun showNotFoundDeviceTipDialog() {
        // Shown from bleCallback.timeout. Its right button, relabelled restart_scan, runs the same
        // scan again, so repeated timeouts keep returning to this dialog until the user dismisses
        // it.
        mNotFoundDialog = MyAlertDialog(
            this,
            getString(R.string.not_found_device),
            object : MyAlertDialog.OnConfirmListener {
                override fun confirm() {
                    val imei = mImei
                    if (imei != null) {

                        PT11SendCommUtil.getInstance().initScan(this@PetTrackActivity, imei, bleCallback)
                        PT11SendCommUtil.getInstance().startScan()
                        mNotFoundDialog!!.dismiss()
                    }
                }
            })
                .setBtnRightText(getString(R.string.restart_scan))
                .setOnLeftClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        mNotFoundDialog!!.dismiss()
                    }
                })

        mNotFoundDialog!!.show()
    }


    /**
     * Receives scanner events. A scan start shows a progress dialog. A success shows a message and
     * opens DeviceLedActivity only once mProgressDialog is dismissed. A timeout closes the
     * progress dialog and offers a rescan. Connection and command events do nothing here.
     */
    private val bleCallback = object : IBleSendCmdCallback {

        override fun onStartScan() {
            showProgressDialog(R.string.scaning_device)
        }

        override fun onScanSuccess() {
            showSuccessMessage(R.string.scan_success)

            with(mProgressDialog) {
                // The safe call skips the listener when mProgressDialog is null, and in that case
                // DeviceLedActivity is not opened from here.
                this?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        val intent =
                            Intent(this@PetTrackActivity, DeviceLedActivity::class.java)
                        // Passes mImei as it is when the dialog is dismissed, not as it was when
                        // the scan started.
                        intent.putExtra("imei", mImei)
                        startActivity(intent)
                    }

                })

            }


        }

        override fun timeout() {
            closeProgressDialog()
            // Closing the progress dialog first keeps it from staying over the retry dialog.
            showNotFoundDeviceTipDialog()

        }

        override fun onConnectionSuccess() {
        }

        override fun onConnectionFail() {
        }

        override fun onConnectioning() {
        }

        override fun onCmdSendSuccess() {
        }

        override fun onCmdSendFail() {
        }

        override fun onScanStop() {
        }
    }
}

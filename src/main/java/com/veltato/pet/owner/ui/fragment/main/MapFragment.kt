/*
 * Shows the user's pets and saved place tags as markers on a Baidu map, and lets the user add,
 * rename and delete tags. Once the fragment's view exists, the map is created and initialised, and
 * onMapReady then wires up the control view, marker clicks and map clicks. Pet data and tag data
 * come from separate network calls and are drawn by showMarker and shwoTagMarker. Each of these
 * keeps its live markers in its own list, apart from the data lists. Every marker carries a Bundle
 * with the entity id under "marker", and tag markers also carry "tag" = true, so a click can be
 * routed to the pet or the tag detail view. Adding a tag takes two steps: tagClick puts the
 * control view into mode 2, then a map click records the point and opens the name popup.
 */
package com.veltato.pet.owner.ui.fragment.main

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import com.baidu.mapapi.map.TextureMapView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.view.ClearEditText
import com.fennovel.map.sdk.BaiduBitmapDescriptor
import com.fennovel.map.sdk.BaiduLocation
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.JMMapEventImpl
import com.fennovel.map.sdk.JMTextureMap
import com.fennovel.map.sdk.MyMarkerOptions
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.base.IBaseMarker
import com.fennovel.map.sdk.listener.IMapInitCallback
import com.fennovel.map.sdk.listener.ILocationListener
import com.fennovel.map.sdk.listener.IMarkerClickListener
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.comm.popupwindow.CommonPopupWindow
import com.veltato.comm.popupwindow.MyCommonPop
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.PermissionConfig
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.MapControlCallbackImpl
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.AddTagReq
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.req.EditTagReq
import com.veltato.pet.owner.entitys.resp.MapPetBean
import com.veltato.pet.owner.entitys.resp.MapPetResp
import com.veltato.pet.owner.entitys.resp.TagBean
import com.veltato.pet.owner.entitys.resp.TagResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.fence.FenceListActivity
import com.veltato.pet.owner.ui.activity.pet.FindPetActivity
import com.veltato.pet.owner.ui.activity.user.MyMsgActivity
import com.veltato.pet.owner.ui.fragment.BaseFragment
import com.veltato.pet.owner.ui.view.MapControlView
import com.veltato.pet.owner.ui.view.MapDetailView
import com.veltato.pet.owner.ui.view.MapTagDetailView
import com.veltato.pet.owner.ui.view.PetMarkerView
import com.veltato.pet.owner.ui.view.PetTagMarkerView
import com.veltato.pet.owner.utils.GlobalData
import com.tbruyelle.rxpermissions.RxPermissions

/**
 * 地图
 */
class MapFragment : BaseFragment(), IMapInitCallback {
    private lateinit var mMap: IBaseMap
    private lateinit var mMapView: TextureMapView
    /**
     * Set by refresh(); while it is true, every onResume fetches the pet data again.
     */
    private var mRefresh = false
    /**
     * Point picked by a map click outside mode 1. addTag reads it with !!, so it must be set
     * before the name popup is confirmed without an id.
     */
    private var mTagLatLng: JMLatLng? = null
    /**
     * Name last confirmed in the tag name popup; addTag sends it as the new tag's name.
     */
    var mTagName:String? = null
    /**
     * Replaced on every editTagName call; the cancel and confirm buttons dismiss whichever popup
     * was built last.
     */
    lateinit var mTagNamePop: MyCommonPop
    //可视范围
    private val mMarkers = ArrayList<IBaseMarker>()
    /**
     * Positions of the pet markers drawn by the latest showMarker, used only to fit the camera
     * around them.
     */
    private val mAllLatlng = ArrayList<JMLatLng>()
    /**
     * Counts showMarker calls. Each avatar load captures the value when it starts and adds its
     * marker only if the value still matches. A load begun at 3 that finishes after a redraw has
     * raised the counter to 4 adds nothing.
     */
    private var mMarkerGeneration = 0
    //宠物数据
    var mPetData = ArrayList<MapPetBean>()
    //标记点
    private var mTagMarkers = ArrayList<IBaseMarker>()
    //标记点数据
    var mTagData = ArrayList<TagBean>()

    override fun getContentViewId(): Int = R.layout.fragment_map

    override fun initNavigationBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    fun setStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    override fun loadData() {
        // The location lookup only runs once location permission is granted; the tag and pet
        // requests below run either way.
        RxPermissions.getInstance(mContext).request(*PermissionConfig.LOCATION_PERMISSION).subscribe { isPass ->
            if (isPass) BaiduLocation(mContext, object : ILocationListener {
                override fun onLocationResult(jmLatLng: JMLatLng, msg: String) {
                    // The address text is attached to the point before it is stored globally, and
                    // the pet markers are then redrawn from the current list.
                    jmLatLng.address = msg
                    GlobalData.setLatLng(jmLatLng)
                    showMarker(mPetData)
                }
            }).onLocation()
        }
        getTagData()
        getMapPetData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The map is built here because the view must exist first; initMap reports back through
        // this fragment's IMapInitCallback methods.
        mMap = JMTextureMap()
        mMapView = view!!.findViewById<View>(R.id.map) as TextureMapView
        mMap.initMap(mContext, mMapView, this)
    }

    override fun onMapReady() {
        // Every listener here uses mMap, so they are attached only after the map reports it is
        // ready.
        view!!.findViewById<MapControlView>(R.id.map_control_view).setMapOnCall(mMap, mMapView, object : MapControlCallbackImpl() {
            override fun msgClick() {
                startActivity(MyMsgActivity::class.java)
            }

            override fun locationClick() {

            }

            override fun fenceClick() {
                startActivity(FenceListActivity::class.java)
            }

            override fun tagClick() {
                // Adding is refused when exactly ten tags are stored. Otherwise the map is cleared
                // of all markers, and mode 2 makes the next map click pick the tag position.
                if (mTagData != null && mTagData.size == 10) {
                    showToast(R.string.max_add_tag_error)
                    return
                }
                mMap.clearMap()
                showToast(R.string.click_add_tag)
                view!!.findViewById<MapControlView>(R.id.map_control_view).setMode(2)
                view!!.findViewById<MapTagDetailView>(R.id.tag_detail_view).visibility = View.GONE
                view!!.findViewById<MapDetailView>(R.id.map_detail_view).visibility = View.GONE
            }

            override fun petClick() {
                startActivity(FindPetActivity::class.java)
            }

            override fun exitClick() {
                // Leaving tag mode restores the markers that tagClick cleared, redrawing pets from
                // mPetData and tags from mTagData.
                super.exitClick()
                mMap.clearMap()
                view!!.findViewById<MapControlView>(R.id.map_control_view).setMode(1)
                showMarker(mPetData)
                shwoTagMarker()
            }
        })
        mMap.setOnMarkerClickListener(object : IMarkerClickListener {
            override fun onMarkerClick(baseMarker: IBaseMarker) {
                // The id comes from the Bundle set by addMarkerView or showTagMark; a missing
                // "tag" flag defaults to false and means a pet marker.
                val id = baseMarker.extraInfo.getLong("marker")
                if (!baseMarker.extraInfo.getBoolean("tag", false)) {//非地图标记
                    for (petBean in mPetData) {
                        // Ids are matched by their string forms; the first match fills and shows
                        // the pet detail panel.
                        if (petBean.id.toString() == id.toString()) {
                            view!!.findViewById<MapTagDetailView>(R.id.tag_detail_view).visibility = View.GONE
                            view!!.findViewById<MapDetailView>(R.id.map_detail_view).setContent(petBean)
                            view!!.findViewById<MapDetailView>(R.id.map_detail_view).visibility = View.VISIBLE
                            break
                        }
                    }
                } else {//自定义标记
                    for (tag in mTagData) {
                        if (id == tag.id) {
                            val bean = tag
                            // The three listeners handle locate, rename and delete. Rename and
                            // delete cast the clicked view's tag to Long, so that view must carry
                            // the tag id.
                            view!!.findViewById<MapTagDetailView>(R.id.tag_detail_view).setClickListener(id, tag.name, object : OnClickListener {
                                override fun onClick(v: View) {
                                    view!!.findViewById<MapControlView>(R.id.map_control_view).locationMe(true)
                                }
                            }, object : OnClickListener {
                                override fun onClick(v: View) {
                                    editTagName(v.tag as Long, bean.name)
                                }
                            }, object : OnClickListener {
                                override fun onClick(v: View) {
                                    deleteTagDialog(v.tag as Long)
                                }
                            })
                            view!!.findViewById<MapTagDetailView>(R.id.tag_detail_view).visibility = View.VISIBLE
                            view!!.findViewById<MapDetailView>(R.id.map_detail_view).visibility = View.GONE
                        }
                    }
                }
            }
        })
        mMap.setMapEventListener(object : JMMapEventImpl() {
            override fun setOnMapClickListener(latLng: JMLatLng?) {
                // In mode 1 a map click only hides both detail panels. In any other mode it stores
                // the point and opens the name popup with no id, which leads to addTag.
                if (view!!.findViewById<MapControlView>(R.id.map_control_view).getCurrenMode() == 1) {
                    view!!.findViewById<MapDetailView>(R.id.map_detail_view).visibility = View.GONE
                    view!!.findViewById<MapTagDetailView>(R.id.tag_detail_view).visibility = View.GONE
                } else {
                    mTagLatLng = latLng
                    editTagName(null)
                }
            }

            override fun setOnMapTouchListener(motionEvent: MotionEvent?) {
                super.setOnMapTouchListener(motionEvent)
                LogUtil.i(".......")
            }
        })

        view!!.findViewById<MapDetailView>(R.id.map_detail_view).setClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                view!!.findViewById<MapControlView>(R.id.map_control_view).locationMe(true)
            }
        })
        // Calls locationMe with true while no pets are loaded and false otherwise; showMarker
        // makes the same choice after every redraw.
        if (mPetData.isEmpty()) {
            view!!.findViewById<MapControlView>(R.id.map_control_view).locationMe(true)
        } else {
            view!!.findViewById<MapControlView>(R.id.map_control_view).locationMe(false)
        }
    }

    /**
     * 获取地图宠物数据
     */
   fun getMapPetData() {
       LogUtil.i("测试日志.......")
        NetwrokApiOpertesImpl().getMapPet(object : ResponseInterceListener<MapPetResp>(mContext) {
            override fun onResponseData(reponse: ResponseObject<MapPetResp>?) {
                // On success the received list replaces mPetData through showMarker; errors are
                // ignored here.
                showMarker(reponse!!.result.data)
            }

            override fun onErrorData(error: Exception?) {
            }
        })
    }


    /**
     * 展示地图宠物标记
     */
    fun showMarker(data: ArrayList<MapPetBean>?) {
        view!!.findViewById<MapDetailView>(R.id.map_detail_view).visibility = View.GONE
        // Old pet markers are taken off the map before the lists are cleared, and the generation
        // is raised before any new avatar load starts.
        for (m in mMarkers) {
            m.remove()
        }
        mMarkers.clear()
        mAllLatlng.clear()
        mMarkerGeneration++

        this.mPetData = data ?: ArrayList()

        if (data != null) {
            for (petBean in data) {
                // Pets without a device, a location or either coordinate get no marker and play no
                // part in the camera fit.
                if (petBean.device != null && petBean.device.location != null) {
                    val info = petBean.device.location
                    if (info != null && info.latitude != null && info.longitude != null) {
                        val laglng = JMLatLng(info.latitude!!, info.longitude!!)
                        mAllLatlng.add(laglng)
                        setMarkerOptions(petBean.id, laglng, petBean.name, petBean.avatar)
                    }
                }
            }
            // The fit runs only for a non-null list; for an empty one, setAllinVisibleRange does
            // nothing.
            setAllinVisibleRange()
        }

        if (mPetData.isEmpty()) {
            view!!.findViewById<MapControlView>(R.id.map_control_view).locationMe(true)
        } else {
            view!!.findViewById<MapControlView>(R.id.map_control_view).locationMe(false)
        }

    }

    /**
     * 创建标记
     *
     * @param id
     * @param latLng
     * @param name
     * @param headPic
     */
    private fun setMarkerOptions(id: Long, latLng: JMLatLng, name: String?, headPic: String?) {
        LogUtil.i(name)

        val customMarkerView = PetMarkerView(mContext)
        val generation = mMarkerGeneration
        // Without an avatar URL the marker is added at once. Otherwise it waits for Glide, so the
        // icon is built after the image is set, and a failed load still adds the marker without
        // the image. Returning false leaves Glide's normal handling of the target in place.
        if (TextUtils.isEmpty(headPic)) {
            customMarkerView.setContent(latLng, name, headPic, null)
            addMarkerView(id, latLng, customMarkerView)
        } else {
            customMarkerView.setContent(latLng, name, headPic, object : RequestListener<Drawable?> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
                    if (generation == mMarkerGeneration) addMarkerView(id, latLng, customMarkerView)
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    customMarkerView.mHeadImg.setImageDrawable(resource)
                    if (generation == mMarkerGeneration) addMarkerView(id, latLng, customMarkerView)
                    return false
                }
            })
        }
    }

    /**
     * 添加标记
     */
    private fun addMarkerView(id: Long, latLng: JMLatLng, customMarkerView: PetMarkerView) {
        // The marker icon is built from customMarkerView at this point, which is why
        // setMarkerOptions waits for the avatar before calling here.
        val bitmap = BaiduBitmapDescriptor(customMarkerView)
        val option = MyMarkerOptions().position(latLng).icon(bitmap)
        val marker = mMap.addMarker(option)
        val bundle = Bundle()
        marker.setToTop()
        // Only the id is stored; having no "tag" entry is what marks this as a pet marker to the
        // click listener.
        bundle.putLong("marker", id)
        marker.extraInfo = bundle
        mMarkers.add(marker)
    }

    /**
     * 设置地图位置可视范围
     */
    private fun setAllinVisibleRange() {
        // With no positioned pets, the camera is left where it is.
        if (mAllLatlng.size > 0) {
            mMap.setCenter(mAllLatlng)
            mMap.getLevel(mAllLatlng)
        }
    }

    /**
     * A null id makes the popup create a tag at mTagLatLng; any other id renames that tag. A
     * non-null name prefills the field.
     */
    fun editTagName(id: Long?, name: String? = null) {
        mTagNamePop = MyCommonPop(mContext as BaseActivity, (mContext as BaseActivity).contentView, R.layout.comm_input_pop, true, object : CommonPopupWindow.ViewInterface {
            override fun onCreate(contentView: View) {
                val editText = contentView.findViewById<View>(R.id.clear_edit) as ClearEditText
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.common_font_size_16))
                editText.setHint(getString(R.string.input_tag_name))
                editText.setHintTextColor(resources.getColor(R.color.common_line))
                if (name != null) {
                    editText.setText(name)
                    // Puts the cursor after the last character: for "Park" lastIndex is 3, so the
                    // selection is 4.
                    editText.setSelection(name.lastIndex + 1)
                }
                val cancelBtn = contentView.findViewById<View>(R.id.btn_cancel) as Button
                val confBtn = contentView.findViewById<View>(com.fennovel.basesevice.R.id.btn_confirm) as Button
                confBtn.setTextColor(resources.getColor(R.color.comm_send_vericode))
                confBtn.text = getString(R.string.common_ok)
                cancelBtn.setOnClickListener { mTagNamePop.dismiss() }
                confBtn.setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View) {
                        val s = editText.text.toString()
                        // Empty input only shows a toast and keeps the popup open; valid input is
                        // saved in mTagName before the request is sent.
                        if (TextUtils.isEmpty(s)) {
                            showToast(R.string.input_tag_name)
                        } else {
                            mTagName = s
                            if (id == null) {
                                addTag()
                            } else {
                                editTag(id, s)
                            }
                            mTagNamePop.dismiss()
                        }
                    }
                })
            }
        })
        mTagNamePop.showAtCenter()
    }

    fun refresh() {
        mRefresh = true
    }

    override fun onMapLoaded() {

    }

    override fun onResume() {
        super.onResume()
        // While the flag is set, each return to this fragment reloads pet markers.
        if (mRefresh) {
            getMapPetData()
        }
    }

    /**
     * 展示我的标记

     */
    private fun showTagMark(id: Long, name: String?, laglng: JMLatLng) {
        // A tag with an empty name gets no marker but stays in mTagData.
        if (TextUtils.isEmpty(name)) {
            return
        }
        val customMarkerView = PetTagMarkerView(mContext)
        customMarkerView.setContent(name)

        val bitmap = BaiduBitmapDescriptor(customMarkerView)
        val option = MyMarkerOptions().position(laglng).icon(bitmap)
        val marker = mMap.addMarker(option)
        val bundle = Bundle()
        marker.setToTop()
        bundle.putLong("marker", id)
        // The "tag" flag sends clicks on this marker to the tag detail view instead of the pet
        // lookup.
        bundle.putBoolean("tag", true)
        marker.extraInfo = bundle
        mTagMarkers.add(marker)
    }

    /**
     * 确认删除弹窗
     */
    fun deleteTagDialog( id: Long) {
        // The tag is deleted only after the user confirms the dialog.
        MyAlertDialog(mContext, mContext.getString(R.string.delete_tag), object : MyAlertDialog.OnConfirmListener {
            override fun confirm() {
                deleteTag(id)
            }
        }).show()
    }

    /**
     * 添加标注
     */
    fun addTag() {
        showProgressDialog(R.string.common_loading)
        // Coordinates come from the last map click made outside mode 1; the !! throws if no point
        // was picked.
        val req = AddTagReq(mTagName, mTagLatLng!!.latitude, mTagLatLng!!.longitude)
        NetwrokApiOpertesImpl.get().addTag(req, object : ResponseInterceListener<Any>(mContext) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showSuccessMessage(R.string.tag_add_sccuess)
                // On success the control returns to mode 1, the map is cleared, pets are redrawn
                // from the cached mPetData, and tags are fetched again to include the new one.
                view!!.findViewById<MapControlView>(R.id.map_control_view).setMode(1)
                mMap.clearMap()
                showMarker(mPetData)
                getTagData()
            }

            override fun onErrorData(error: Exception?) {
            }
        })
    }

    /**
     * 获取标记
     */
    private fun getTagData() {
        NetwrokApiOpertesImpl.get().getTag(object : ResponseListener<TagResp> {
            override fun onResponse(reponse: ResponseObject<TagResp>?) {
                // A reply that is not ok is ignored silently; only a failed request shows the
                // no-network toast.
                if (ResponseObject.isOk(reponse)) {
                    // The fetched list replaces mTagData before the tag markers are redrawn from
                    // it.
                    mTagData = reponse!!.result.data
                    shwoTagMarker()
                }
            }

            override fun onError(error: Exception?) {
                showToast(R.string.error_no_network)
            }
        })
    }

    /**
     * 删除标注
     */
    private fun deleteTag(id: Long) {
        NetwrokApiOpertesImpl.get().deleteTag(CommReq(id), object : ResponseInterceListener<Any>(mContext) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                view!!.findViewById<MapTagDetailView>(R.id.tag_detail_view).visibility = View.GONE
                // Old tag markers are removed from the map here; getTagData then redraws them from
                // fresh data.
                for (m in mTagMarkers) {
                    m.remove()
                }
                showSuccessMessage("标注删除成功")
                getTagData()
            }

            override fun onErrorData(error: Exception?) {
            }
        })
    }

    /**
     * 修改标注

     */
    fun editTag(id: Long, name: String?) {
        // The name is never null from editTagName, which only calls this with non-empty confirmed
        // text.
        NetwrokApiOpertesImpl.get().editTag(EditTagReq(id, name!!), object : ResponseInterceListener<Any>(mContext) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                view!!.findViewById<MapTagDetailView>(R.id.tag_detail_view).visibility = View.GONE
                for (m in mTagMarkers) {
                    m.remove()
                }
                showSuccessMessage("标注编辑成功")
                getTagData()
            }

            override fun onErrorData(error: Exception?) {
            }
        })
    }

    /**
     * 显示所有标记

     */
    private fun shwoTagMarker() {
        // This only empties the list and does not remove markers from the map. Callers take the
        // old markers off first, through clearMap or remove().
        mTagMarkers.clear()
        for (tagBean in mTagData) {
            showTagMark(tagBean.id, tagBean.name, JMLatLng(tagBean.lat, tagBean.lng))
        }
    }

    /**
     * 刷新消息提示

     */
    fun refreshMsg() {
        // The message indicator is shown while the app's unread count is above zero.
        view!!.findViewById<MapControlView>(R.id.map_control_view).setMsgFlag(MainApplication.get().unReadCount > 0)
    }
}

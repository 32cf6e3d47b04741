/*
 * Shows one electronic fence read-only on a Baidu texture map, reloading it from the server each
 * time the screen resumes. The map is created in initView and reports back through
 * IMapInitCallback, while getData fetches the fence by the id read in initData and hands it to
 * refreshUI. refreshUI clears the map, stores the bean in mData and mFenceType, fills the labels,
 * and draws the polygon or circle plus a marker per pet with a known location. The edit button
 * later passes that same stored bean to the edit screen matching mFenceType.
 */
package com.veltato.pet.owner.ui.activity.fence

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.baidu.mapapi.map.TextureMapView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.view.ImageTextHeadView
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.BaiduBitmapDescriptor
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.JMTextureMap
import com.fennovel.map.sdk.MyCircleOptions
import com.fennovel.map.sdk.MyMarkerOptions
import com.fennovel.map.sdk.MyPolygonOptions
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.base.IBaseMarker
import com.fennovel.map.sdk.base.IBasePolygon
import com.fennovel.map.sdk.listener.IMapInitCallback
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.MapControlCallbackImpl
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.bean.CircleBean
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.resp.FenceDetailBean
import com.veltato.pet.owner.entitys.resp.FenceDetailResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.view.MapControlView
import com.veltato.pet.owner.ui.view.MarkerView

/**
 * 电子围栏详情
 */
class FenceDetailActivity : BaseActivity(), IMapInitCallback {
    /**
     * Both the edit button's branch and refreshUI compare the bean's type field with these values,
     * so any other value shows no shape and opens no editor.
     */
    companion object {
        //多边形
        const val TYPE_POLYGON = 1
        //圆形
        const val TYPE_CIRCLE = 2


        const val TYPE_WIFI = 9
    }

    /**
     * Set each time a polygon fence is drawn; it is only assigned here.
     */
    private var polygon: IBasePolygon? = null

    private var mData: FenceDetailBean? = null
    /**
     * Filled from the intent extra "id" in initData and sent as the first field of the detail
     * request.
     */
    private var mId: Long? = null

    private lateinit var mMap: IBaseMap
    private lateinit var mMapView: TextureMapView

    /**
     * Collects the pet markers added by addMarker; refreshUI empties it before each redraw,
     * together with clearing the map.
     */
    private var mMarkers = ArrayList<IBaseMarker>()

    //1 多边形 2 圆形 9 WiFi
    private var mFenceType = 1



    /**
     * Besides returning the bar, this wires its right button to the editor for the current fence
     * type, passing the loaded bean under the key "fenceDetail".
     */
    override fun initNavigationBar(): NavigationView? {
        //设置导航
        val navView = findViewById<NavigationView>(R.id.nav_bar)
        //编辑电子围栏
        navView.rightButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Until the first response arrives mData is null and mFenceType still holds its
                // default, so the click only shows a toast.
                if(mData == null){
                    showToast("暂无数据!")
                    return
                }
                when (mFenceType) {
                    //多边形
                    TYPE_POLYGON -> {
                        var bundle = Bundle()
                        bundle.putSerializable("fenceDetail", mData)
                        startActivity(EditPolygonFenceActivity::class.java, bundle)
                    }
                    //圆形
                    TYPE_CIRCLE -> {
                        var bundle = Bundle()
                        bundle.putSerializable("fenceDetail", mData)
                        startActivity(EditCircleFenceActivity::class.java, bundle)
                    }
                    TYPE_WIFI -> {
                        var bundle = Bundle()
                        bundle.putSerializable("fenceDetail", mData)
                        startActivity(EditWifiFenceActivity::class.java, bundle)
                    }
                    else -> {

                    }
                }


            }

        })

        // Returns the same view already looked up as navView.
        return findViewById(R.id.nav_bar)
    }

    override fun initView() {
        mMap = JMTextureMap()

        mMapView = findViewById(R.id.fen_map_view)

        // Passing this as the callback makes onMapReady and onMapLoaded below be called by the
        // map.
        mMap.initMap(this, mMapView, this)

    }

    override fun initData() {
        // Falls back to -1 when the starting intent carries no "id".
        mId = intent.getLongExtra("id", -1)
    }

    /**
     * Links the on-screen map controls to the map and view only once the map reports it is ready.
     */
    override fun onMapReady() {
        var mapControlView = findViewById<MapControlView>(R.id.fence_map_controlView)
        mapControlView.setMapOnCall(mMap, mMapView, object : MapControlCallbackImpl() {


        })
        findViewById<MapControlView>(R.id.fence_map_controlView).locationMe(false)
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_fence_detail
    }

    override fun onMapLoaded() {
    }

    /**
     * Fetching here rather than once in onCreate redraws the fence after returning from an edit
     * screen.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    private fun getData() {
        showProgressDialog(R.string.loading_str)
        NetwrokApiOpertesImpl.get().getFenceDetail(CommReq(mId, null, null, null),object :ResponseInterceListener<FenceDetailResp>(this@FenceDetailActivity){
            override fun onResponseData(reponse: ResponseObject<FenceDetailResp>?) {
                // The response's result.data bean drives the whole screen through refreshUI.
                refreshUI(reponse!!.result.data)
            }

            override fun onErrorData(error: Exception?) {

            }

        })
    }

    /**
     * Markers and shapes are removed first so that repeated refreshes from onResume do not stack
     * drawings.
     */
    private fun refreshUI(data: FenceDetailBean) {
        //清除地图点
        mMarkers.clear()
        mMap.clearMap()
        // The bean is stored before the null check, so a null response also clears mData and the
        // edit button then shows its toast.
        this.mData = data

        if (mData == null) return

        // Remembered for the edit button's type switch.
        mFenceType = mData!!.type
        findViewById<ImageTextHeadView>(R.id.head_view).setContent("", mData!!.name)
        findViewById<TextView>(R.id.tv_fence_name).text = mData!!.name

        when (mData!!.type) {
            //多边形
            TYPE_POLYGON -> {
                //绘制多边形
                val polygonList= mData!!.polygonLayout
                findViewById<TextView>(R.id.tv_fence_type).text = getString(R.string.fence_normal_txt)
                findViewById<TextView>(R.id.tv_fence_type).setTextColor(resources.getColor(R.color.common_btn_gray))
                findViewById<TextView>(R.id.tv_fence_type).background = resources.getDrawable(R.drawable.label_gray)
                // The perimeter is passed straight to getPerimeterText, which reads it as
                // kilometres.
                findViewById<TextView>(R.id.tv_fence_distance).text = getPerimeterText(Util.getPerimeter(polygonList, true))
                // The map is centred on the polygon's points before the shape is drawn on it.
                mMap.setCenter(polygonList)
                //绘制多边形
                drawPolygon(polygonList)
                mMap.getLevel(polygonList)
            }
            //圆形
            TYPE_CIRCLE -> {
                //绘制圆形地址
                val mCircleBean: CircleBean = mData!!.circleLayout
                findViewById<TextView>(R.id.tv_fence_type).text = getString(R.string.fence_normal_txt)
                findViewById<TextView>(R.id.tv_fence_type).setTextColor(resources.getColor(R.color.common_btn_gray))
                findViewById<TextView>(R.id.tv_fence_type).background = resources.getDrawable(R.drawable.label_gray)
                // Circumference in kilometres from a radius in metres: a radius of 500 gives 2 ×
                // 500 × π / 1000 ≈ 3.14, shown as "3.1" by getPerimeterText.
                findViewById<TextView>(R.id.tv_fence_distance).text = getPerimeterText(2.0 * mCircleBean.radius * Math.PI / 1000)

                val circleCenter= mCircleBean.center
                //绘制圆圈
                drawCircle(JMLatLng(circleCenter.lat,circleCenter.lng), mCircleBean.radius.toInt(),false)
            }
            // Wi-Fi fences reuse the distance label for the network name and reveal the otherwise
            // hidden MAC label; their circle is drawn with a fixed radius of 200.
            TYPE_WIFI->{
                val bean= mData!!.wifiLayout
                findViewById<TextView>(R.id.tv_fence_distance).text = getString(R.string.wifi_name_value, bean.ssid)
                findViewById<TextView>(R.id.tv_fence_mac).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_fence_mac).text = getString(R.string.mac_name_value, bean.bssid)

                //绘制圆圈
                drawCircle(JMLatLng(bean.center.lat,bean.center.lng), 200,true)

                findViewById<TextView>(R.id.tv_fence_type).text = getString(R.string.fence_wifi_txt)
                findViewById<TextView>(R.id.tv_fence_type).setTextColor(resources.getColor(R.color.edit_blue_color))
                findViewById<TextView>(R.id.tv_fence_type).background = resources.getDrawable(R.drawable.label_blue)
            }

            else -> {

            }
            

        }

        // Each pet whose device has coordinates gets a marker tagged with that device's id.
        if (mData!!.pets.size > 0) {
            for (item in mData!!.pets) {
                // Pets whose device has no location or coordinates are skipped and get no marker.
                if (item.device.location != null && item.device.location.latitude != null && item.device.location.longitude != null) {
                    addMarker(JMLatLng(item.device.location.latitude!! ,  item.device.location.longitude!!), item.name, item.avatar, item.device.id)
                }
            }

        }

    }

    /**
     * Values up to 0.1 km are shown as whole metres, truncated: 0.0857 becomes 85. Larger values
     * get one decimal, so 1.26 becomes "1.3"; String.format uses the default locale, so the
     * decimal separator can differ by locale.
     */
    private fun getPerimeterText(perimeter: Double): String {
        return if(perimeter <= 0.1){
            getString(R.string.perimeter_m, ((perimeter * 1000).toInt()).toString() )
        }else{
            getString(R.string.perimeter_km, String.format("%.1f", perimeter))
        }

    }


    /**
     * Width 8 and the fence fill and line colours match the stroke that drawCircle uses for
     * ordinary circles.
     */
    private fun drawPolygon(pointList: List<JMLatLng>) {
        val mMyPolygonOptions = MyPolygonOptions()
            .addAll(pointList)
            .strokeWidth(8)
            .fillColor(resources.getColor(R.color.color_enclo_fill))
            .strokeColor(resources.getColor(R.color.color_enclo_line))
        polygon = mMap.addPolygon(mMyPolygonOptions)

    }



    /**
     * Wi-Fi circles get a Wi-Fi fill colour, no stroke and a Wi-Fi icon marker at the centre.
     * Other circles get the fence fill and an 8-wide outline. Either way the camera then centres
     * on the point at a zoom derived from the radius.
     */
    private fun drawCircle(latLng: JMLatLng, radius: Int, isWifi: Boolean) {
        var circleOptions = MyCircleOptions()
            .addAll(latLng)
            .fillColor(resources.getColor(if (isWifi) R.color.color_wifi_circle else R.color.color_enclo_fill))
            .radius(radius)
        if (!isWifi) {
            circleOptions.strokeWidth(8).strokeColor(resources.getColor(R.color.color_enclo_line))

        } else {
            var circlePointView = MarkerView(this@FenceDetailActivity)
            circlePointView.setIcon(circlePointView.getWifiBitMap())
            val optionsCircle = MyMarkerOptions().position(latLng)
                .icon(BaiduBitmapDescriptor(circlePointView))

            // An anchor of 0.5, 0.5 puts the icon's centre, not its bottom edge, on the circle's
            // centre.
            mMap.addMarker(optionsCircle).setAnchor(0.5f, 0.5f)
        }


        mMap.addPolyCircle(circleOptions)
        mMap.moveCamera(latLng.latitude, latLng.longitude, Util.getZoomLevel(radius))
    }

    /**
     * The last argument is stored in the marker's extra Bundle under "marker". refreshUI passes
     * the device id here.
     */
    private fun addMarker(vLatLng: JMLatLng, name: String, url: String?, l: Long) {

        var indexView = ImageTextHeadView(this@FenceDetailActivity)

        // Without an avatar URL the marker is built at once from the name-only head view.
        if (TextUtils.isEmpty(url)) {
            indexView.setContent("", name)
            var bitmap = BaiduBitmapDescriptor(indexView)
            var sb = mMap.addMarker(
                MyMarkerOptions()
                
                .position(vLatLng)
                .icon(bitmap)
            )

            var inf = Bundle()
            // Each marker gets the same setup in all three branches: raised to the top, tagged,
            // kept in mMarkers and centred on its point.
            sb.setToTop()
            inf.putLong("marker", l)
            sb.setExtraInfo(inf)
            mMarkers.add(sb)
            sb.setAnchor(0.5f, 0.5f)
        } else {

            // With a URL, the marker is created only when the image request finishes, so it
            // appears after refreshUI has returned.
            indexView.setContent(url, name, object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed image load falls back to the same name-only marker as an empty URL.
                    indexView.setContent("", name)
                    var bitmap = BaiduBitmapDescriptor(indexView)
                    var sb = mMap.addMarker(
                        MyMarkerOptions()
                        .position(vLatLng).icon(bitmap)
                    )

                    var inf = Bundle()
                    sb.setToTop()
                    inf.putLong("marker", l)
                    sb.setExtraInfo(inf)
                    mMarkers.add(sb)
                    sb.setAnchor(0.5f, 0.5f)
                    // Returning false lets Glide go on with its own failure handling after the
                    // marker is placed.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The loaded drawable is set on the view before the view is turned into the
                    // marker bitmap, so the icon shows the avatar.
                    indexView.setImageDrawable(resource)
                    var bitmap = BaiduBitmapDescriptor(indexView)
                    var sb = mMap.addMarker(
                        MyMarkerOptions()
                        
                        .position(vLatLng).icon(bitmap)
                    )

                    var inf = Bundle()
                    sb.setToTop()
                    inf.putLong("marker", l)
                    sb.setExtraInfo(inf)
                    mMarkers.add(sb)
                    sb.setAnchor(0.5f, 0.5f)
                    // Returning false leaves Glide to deliver the resource to its target as usual.
                    return false
                }

            })
        }


    }

    override fun onDestroy() {
        super.onDestroy()

        // mMap is always set by initView, so it is initialised by the time this is called.
        mMap.onDestroy()
    }

}

/*
 * Shows a pet's position, taken from the launching intent, as a head-image marker on a map, and
 * keeps a line drawn from that position to the phone's own location. initView reads the extras and
 * starts map setup. Once onMapReady fires, it wires the map control view, places the marker and
 * calls locationMe. Each location fix is stored in GlobalData.latLng, shown as a distance, and
 * then triggers getDetail, whose response replaces mLngLat and redraws the line. locationMe also
 * posts a delayed handler message that calls it again, so the cycle repeats every 60 seconds until
 * onDestroy removes the message.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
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
import com.fennovel.map.sdk.MyMarkerOptions
import com.fennovel.map.sdk.MyPolylineOptions
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.base.IBaseBitmapDescriptor
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.base.IBaseMarker
import com.fennovel.map.sdk.base.IBasePolyline
import com.fennovel.map.sdk.listener.ILocationListener
import com.fennovel.map.sdk.listener.IMapInitCallback
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.MapControlCallbackImpl
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.resp.TrackDetailResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.view.MapControlView
import com.veltato.pet.owner.utils.GlobalData

class StraightTrackActivity : BaseActivity(), IMapInitCallback {
    private lateinit var mMap: IBaseMap
    private lateinit var mMapView: TextureMapView
    /**
     * Rebuilt by drawAllLine on every redraw, so afterwards it holds exactly two points: the pet
     * position, then the phone position.
     */
    private var pointList: ArrayList<JMLatLng> = ArrayList()
    /**
     * Lines currently on the map, kept so the next drawAllLine can remove them first.
     */
    private val mAllPolyLines = java.util.ArrayList<IBasePolyline>()
    private var mId: Long? = null
    private var mHead: String? = null
    private var mName: String? = null
    /**
     * Starts as the intent position and is replaced by each valid detail response; it is both the
     * distance origin and the line's first point.
     */
    private var mLngLat: JMLatLng? = null
    /**
     * Assigned only inside initMarker, and for a non-empty URL only later, in a Glide callback.
     */
    private lateinit var mIconMarker: IBaseMarker
    /**
     * Every message, whatever its what value, runs locationMe; with no Looper argument it is bound
     * to the thread that builds the activity.
     */
    private val handler = object : Handler() {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            locationMe()
        }
    }

    override fun initNavigationBar(): NavigationView? = findViewById(R.id.nav_bar)

    override fun initView() {
        // Falls back to -1 when the extra is missing, so mId is never null after this, which the
        // mId!! in petClick relies on.
        mId = intent.getLongExtra("id", -1)
        mHead = intent.getStringExtra("head")
        mLngLat = intent.getSerializableExtra("latlng") as JMLatLng?
        mName = intent.getStringExtra("name")
        mMap = JMTextureMap()
        mMapView = findViewById(R.id.map)
        // The extras are read before this call because onMapReady, which follows map setup, uses
        // mId, mLngLat, mHead and mName.
        mMap.initMap(this, mMapView, this)

    }

    override fun getContentViewId(): Int = R.layout.activity_straight_track_layout

    override fun initData() {

    }

    override fun onMapReady() {

        findViewById<MapControlView>(R.id.control_view)
            .setMapOnCall(
                mMap,
                mMapView,
                object : MapControlCallbackImpl() {

                    // Opens FindPetActivity with the same id this screen was started with.
                    override fun petClick() {
                        Bundle().apply {
                            putLong("id", mId!!)
                            startActivity(
                                FindPetActivity::class.java,
                                this
                            )
                        }
                    }
                })

        //表示定位自己
        locationMe()
        // The marker is placed once at the intent position; later detail responses move the line's
        // end but not this marker.
        initMarker(
            mLngLat!!,
            mHead,
            mName
        )
    }

    private fun locationMe() {
        mMap.startLocation(
            object :
                ILocationListener {
                // The distance uses mLngLat as it stands: the intent position on the first fix,
                // then the last detail location; %.1f keeps one decimal, e.g. 1234.56 shows as
                // 1234.6.
                override fun onLocationResult(lng: JMLatLng, s: String?) {
                    // Stopping on the first result means each locationMe call gives a single round
                    // of distance update and detail request.
                    mMap.stopLoaction()
                    // Must be set before getDetail runs, since drawAllLine reads GlobalData.latLng
                    // with !!.
                    GlobalData.latLng = lng
                    //计算当前距离
                    findViewById<TextView>(R.id.total_distance).text =
                        String.format("%.1f", Util.getDistance(lng, mLngLat))
                    //获取轨迹详情
                    getDetail()
                }
            },
            5
        )
        // Scheduled right away, not after the fix; when it fires, locationMe runs and schedules
        // the next one, forming a loop of one call per 60000 ms.
        handler.sendEmptyMessageDelayed(0, 60000)

    }

    private fun getDetail() {
        NetwrokApiOpertesImpl.get().getTrackDetail(
            CommReq(mId, null, null, null, null),
            object : ResponseInterceListener<TrackDetailResp>(this) {
                override fun onResponseData(reponse: ResponseObject<TrackDetailResp>?) {
                    val data = reponse!!.result.data
                    // Only a response carrying data, a location and both coordinates updates the
                    // position and redraws; otherwise the previous mLngLat and line stay.
                    if (data != null && data.location != null && data.location.latitude != null && data.location.longitude != null) {
                        mLngLat = JMLatLng(data.location.latitude!!, data.location.longitude!!)
                        drawAllLine()
                    }
                }

                // Errors are ignored; the next attempt comes from the 60-second loop.
                override fun onErrorData(error: java.lang.Exception?) {
                }
            })
    }


    private fun initMarker(vLatLng: JMLatLng, url: String?, name: String?) {
        val headView = ImageTextHeadView(this)

        // An empty or null URL builds a text-only head at once and adds the marker synchronously.
        if (TextUtils.isEmpty(url)) {

            headView.setContent("", name)

            val descriptor = BaiduBitmapDescriptor(headView)
            mIconMarker =
                mMap.addMarker(MyMarkerOptions().position(vLatLng).icon(descriptor))
            val bundle = Bundle()
            mIconMarker.setToTop()
            // The same "marker" extra of -1, top ordering and anchor are applied in all three
            // branches.
            bundle.putLong("marker", -1)
            mIconMarker.setExtraInfo(bundle)
            //固定设置成这个值
            mIconMarker.setAnchor(0.5f, 0.5f)
            return
        }
        // With a URL, the marker is added only when Glide reports success or failure.
        headView.setContent(url!!, name, object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {

                // A failed load falls back to the same text-only head as the empty-URL branch.
                headView.setContent("", name)

                val descriptor = BaiduBitmapDescriptor(headView)
                mIconMarker =
                    mMap.addMarker(MyMarkerOptions().position(vLatLng).icon(descriptor))
                val bundle = Bundle()
                mIconMarker.setToTop()
                bundle.putLong("marker", -1)
                mIconMarker.setExtraInfo(bundle)
                //固定设置成这个值
                mIconMarker.setAnchor(0.5f, 0.5f)
                // Returning false lets Glide continue its normal handling of the target.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {

                // The drawable goes into the head view before the view becomes the descriptor, so
                // the icon shows the loaded image.
                headView.setImageDrawable(resource)

                val descriptor = BaiduBitmapDescriptor(headView)
                mIconMarker =
                    mMap.addMarker(MyMarkerOptions().position(vLatLng).icon(descriptor))
                val bundle = Bundle()
                mIconMarker.setToTop()
                bundle.putLong("marker", -1)
                mIconMarker.setExtraInfo(bundle)
                //固定设置成这个值
                mIconMarker.setAnchor(0.5f, 0.5f)
                return false
            }

        })


    }

    private fun setAllPointVisible() {
        mMap.getCenter(pointList)
        mMap.getLevel(pointList)
    }

    private fun drawAllLine() {
        // The list is rebuilt each call as [mLngLat, phone position].
        pointList.clear()

        pointList.add(mLngLat!!)
        //获取当前手机的经纬度
        pointList.add(GlobalData.latLng!!)

        // Removing the old polylines first leaves only the newest line on the map.
        if (mAllPolyLines.size > 0) {
            for (drawLine in mAllPolyLines) {
                drawLine.remove()
            }
            mAllPolyLines.clear()
        }

        val options = MyPolylineOptions()
        options.width(8)
        options.color(resources.getColor(R.color.color_enclo_line))
        options.addAll(pointList)

        mAllPolyLines.add(mMap.addPolyline(options))

        // Hands the freshly built two points to the map's getCenter and getLevel after each
        // redraw.
        setAllPointVisible()
    }

    override fun onMapLoaded() {
    }

    override fun onPause() {
        super.onPause()
        // Map lifecycle calls are forwarded alongside the activity's own.
        mMap.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMap.onDestroy()
        // Dropping the pending message stops the 60-second location loop.
        handler.removeMessages(0)
    }

    override fun onResume() {
        super.onResume()
        mMap.onResume()
    }
}

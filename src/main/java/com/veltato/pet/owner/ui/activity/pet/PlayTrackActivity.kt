/*
 * Shows a pet's recorded location track on a map and replays it. The pet comes from the "pet"
 * intent extra. initData loads today's points from midnight to now, and the time picker requests
 * other ranges once they pass the span, age and order checks. Responses with at least two points
 * go to refreshUI, which shows distance, last fix time and address, then hands the points to
 * MapTrackPointManager for playback. Shorter responses disable the play controls and reopen the
 * picker. The lazily built manager needs mMap, which initView assigns.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.view.View

import com.baidu.mapapi.map.TextureMapView
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.JMTextureMap
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.listener.IGetAddressCallback
import com.fennovel.map.sdk.listener.IMapInitCallback
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.MapControlCallbackImpl
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.PetTrackReq
import com.veltato.pet.owner.entitys.resp.MainPet
import com.veltato.pet.owner.entitys.resp.PetTrackResp
import com.veltato.pet.owner.entitys.resp.TrackBean
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.view.MapPointBottomView
import com.veltato.pet.owner.utils.MapTrackPointManager
import kotlinx.android.synthetic.main.activity_play_track.*

import java.text.SimpleDateFormat

/**
 * 回放轨迹
 */
class PlayTrackActivity : BaseActivity(), IMapInitCallback, View.OnClickListener {

    /**
     * True until the first track response arrives; an empty first result then gets the "today"
     * message and centres the map on the user instead of resetting playback.
     */
    private var isFirstGetData: Boolean = true
    /**
     * Read from the "pet" extra on first access; if the extra is missing, the cast fails.
     */
    private val mPet: MainPet by lazy {
        intent.extras?.getSerializable("pet") as MainPet
    }
    private lateinit var mMap: IBaseMap
    private lateinit var mMapView: TextureMapView

    /**
     * Overwritten with the pet device's imei in initData.
     */
    private var imei: String = "201911171234567"
    /**
     * Stays -1 until initData copies the pet id; this is the id sent in every track request.
     */
    private var mId: Long = -1

    /**
     * Built lazily so that mMap and the views passed in already exist; first touched by setPoints,
     * reset or pause.
     */
    private val manager: MapTrackPointManager by lazy {
        MapTrackPointManager(
            this@PlayTrackActivity,
            mMap,
            img_play,
            txt_time
        )
    }

    override fun initNavigationBar(): NavigationView? {
        return navbar
    }

    override fun initView() {
        mMap = JMTextureMap()
        mMapView = track_map_view
        // Passes this activity as the init callback, so onMapLoaded and onMapReady are called back
        // here.
        mMap.initMap(this, mMapView, this)

        choose_time_view.setEnventListener(object : MapPointBottomView.IEventListener {
            override fun selectTime(startTime: String?, endTime: String?) {
                // Picker values have no seconds, so start gets ":00" and end gets ":59", including
                // the whole end minute; for example, start 10:15 becomes 10:15:00 and end 10:20
                // becomes 10:20:59.
                var startLong = getTimeLong(startTime!! + ":00")
                var endLong = getTimeLong(endTime!! + ":59")
                var nowTime = DateUtils.longToDateFormat(System.currentTimeMillis())

                var offLaneDays =
                    DateUtils.daysBetween(startTime + ":00", endTime + ":59")

                // Both values give how many days ago the start and end lie; each must be at most
                // 180.
                var difDays = DateUtils.daysBetween(startTime + ":00", nowTime)
                var offEnd = DateUtils.daysBetween(endTime + ":59", nowTime)
                //判断是否超过6个月
                var is6Month = if (difDays <= 180 && offEnd <= 180) true else false
                //判断开始时间是否大于结束时间
                val isBigger = DateUtils.compareDate(startTime, endTime)
                // Checks run in this order: span of at most 10 days, then within 180 days, then
                // start not after end. A request is sent only when all three pass; otherwise a
                // toast names the first failed check.
                if (offLaneDays <= 10) {
                    if (is6Month) {
                        if (!isBigger) {
                            getPetTrackData(startLong, endLong)
                        } else {
                            showToast("开始时间不能大于结束时间")
                        }
                    } else {
                        showToast(getString(R.string.only_save_6_month_txt))
                    }
                } else {
                    showToast(getString(R.string.almost_10_days_xt))
                }
            }

            // Called when the picker hides itself; the detail panel and the picker are always
            // toggled as a pair.
            override fun onTimeViewGone() {
                rl_track_detail.visibility = View.VISIBLE
                choose_time_view.visibility = View.GONE

            }


        })
        tv_choose_time.setOnClickListener(this)
        tv_pet_name.text = mPet.name
        head_view.setContent(mPet.avatar, mPet.name)
        head_view.setOnClickListener {
            PetDetailActivity.toActivity(this@PlayTrackActivity, mPet.id)
        }
    }

    /**
     * The choose-time label hides the detail panel and opens the picker.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_choose_time -> {
                //重选时间
                rl_track_detail.visibility = View.GONE
                choose_time_view.visibility = View.VISIBLE
            }
        }
    }

    override fun initData() {
        mId = mPet.id
        imei = mPet.device.imei
        //默认起始时间为当天的0点0分；结束时间为当前系统时间
        var nowTime = DateUtils.longToDateFormat(System.currentTimeMillis(), "yyyy-MM-dd")
        var startDate =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("$nowTime 00:00:00")
        var endTimeLong = System.currentTimeMillis()
        getPetTrackData(startDate.time, endTimeLong)

    }

    /**
     * 把指定格式的时间装换为时间戳
     */
    private fun getTimeLong(timeStr: String): Long {
        // Expects "yyyy-MM-dd HH:mm:ss" in the default time zone; a string in any other shape
        // makes parse throw.
        val fm = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val d = fm.parse(timeStr)
        return d.time
    }

    override fun onMapLoaded() {

    }

    override fun onMapReady() {
        track_map_controlView.setMapOnCall(
            mMap,
            mMapView,
            object : MapControlCallbackImpl() {
            }
        )
        track_map_controlView.setLocationFlag(false)
        // Zooms to three levels below the map's maximum.
        mMap.zoomTo(mMap.maxZoomLevel - 3)
    }

    override fun onPause() {
        super.onPause()
        manager!!.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMap.onDestroy()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_play_track
    }

    /**
     * Builds parallel lists in which the i-th coordinate and the i-th formatted time belong to the
     * same point; setPoints receives both together.
     */
    private fun refreshUI(mDataList: List<TrackBean>) {
        var mAnimLatLngs = ArrayList<JMLatLng>()
        var mPointsTime = ArrayList<String>()
        mDataList.forEach {
            // Each point's latitude and longitude must be non-null, or the !! throws.
            var lat = it.latitude!!.toDouble()
            var lng = it.longitude!!.toDouble()
            mAnimLatLngs.add(JMLatLng(lat, lng))
            mPointsTime.add(DateUtils.longToDateFormat(it.time, "yyyy-MM-dd HH:mm:ss"))
        }
        if (!mDataList.isEmpty()) {
            rl_track_detail.visibility = View.VISIBLE
            choose_time_view.visibility = View.GONE
            //轨迹长度
            var distance = Util.getPerimeter(mAnimLatLngs, false)
            // Treats the perimeter as kilometres. Up to 0.1 it shows whole metres, so 0.0734
            // becomes "73m"; above that it shows one decimal, so 2.36 becomes "2.4km".
            var distanceStr = if (distance <= 0.1) {
                "${(distance * 1000).toInt()}m"
            } else {
                String.format("%.1f", distance) + "km"
            }

            tv_track_distance.text =
                "轨迹总长度：$distanceStr   定位：${mAnimLatLngs.size}个"
            txt_time.text =
                "定位时间：${DateUtils.longToDateFormat(
                    mDataList.get(mDataList.lastIndex).time,
                    "yyyy-MM-dd HH:mm:ss"
                )}"

            // Converts the last point from GCJ-02 to BD-09 before reverse geocoding, so the
            // address matches the fix time shown in txt_time.
            Util.getAddress(
                this,
                Util.gcj02covertToBd09(mAnimLatLngs[mAnimLatLngs.size - 1]),
                object : IGetAddressCallback {
                    override fun onGetAddress(pAddress: String?) {
                        txt_addr.text = pAddress
                    }

                    override fun onGetFail() {
                        txt_addr.text = "加载失败"
                    }
                })
            manager.setPoints(
                mAnimLatLngs,
                mPet.avatar,
                mPet.name,
                track_progress_bar,
                mPointsTime
            )
        } else {
            // Reached only for an empty list; getPetTrackData calls refreshUI only when there are
            // two or more points.
            tv_track_distance.text = "轨迹总长度：0km\t  定位：0个"
            txt_time.text = "定位时间：${getString(R.string.track_getting_time_fail)}"
            txt_addr.text = "获取失败"
        }

    }

    /**
     * Resets the summary texts to dashes after a request returns too few points.
     */
    private fun clearUI() {
        tv_track_distance.text = "轨迹总长度：-\t  定位：-"
        txt_time.text = "定位时间：-"
        txt_addr.text = "获取失败"
        txt_addr.text = "-"
    }

    private fun getPetTrackData(startTime: Long, endTime: Long) {
        showProgressDialog()
        var req = PetTrackReq(mId,  startTime, endTime)

        NetwrokApiOpertesImpl.get().getPetTrack(req, object : ResponseInterceListener<PetTrackResp>(this) {

            override fun onResponseData(reponse: ResponseObject<PetTrackResp>?) {
                // Fewer than two points counts as no track, so a single point is handled like
                // empty data.
                if (reponse!!.result.data != null && !reponse.result.data.isEmpty() && reponse.result.data.size >= 2) {
                    track_progress_bar.isEnabled = true
                    img_play.isEnabled = true
                    // The flag clears on the first non-empty response too, so later empty results
                    // get the time-range message.
                    if (isFirstGetData) {
                        isFirstGetData = false
                    }
                    refreshUI(reponse.result.data)
                } else {
                    track_progress_bar.isEnabled = false
                    img_play.isEnabled = false
                    if (isFirstGetData) {
                        showToast("今日没有行踪数据，请重新选择\n查询时间段")
                        isFirstGetData = false
                        track_map_controlView.locationMe(true)
                    } else {
                        showToast("该时间段内没有行踪数据")
                        // Clears earlier playback from the manager before the picker reopens.
                        manager.reset()
                    }
                    clearUI()
                    rl_track_detail.visibility = View.GONE
                    choose_time_view.visibility = View.VISIBLE
                }
            }

            override fun onErrorData(error: Exception?) {
            }

            // After the base class handles the error message, the picker reopens so the user can
            // choose another range.
            override fun onErrorMessage(reponse: ResponseObject<PetTrackResp>?) {
                super.onErrorMessage(reponse)
                rl_track_detail.visibility = View.GONE
                choose_time_view.visibility = View.VISIBLE
            }

        })

    }
}

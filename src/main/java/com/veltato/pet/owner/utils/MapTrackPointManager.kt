/*
 * Replays a recorded track on a map as a timed animation with a head marker, a seek bar and a time
 * label. setPoints clears the map, adds the marker, inserts interpolated points between the given
 * points, wires the play button and seek bar, and draws the full route. Playback is a loop:
 * updateProgress shows the point at playIndex, draws one segment ending there, advances playIndex
 * and posts message 1, and the handler calls updateProgress again after playSpeed milliseconds.
 * pointList and timeList stay index-aligned, and the seek bar works in those indices; play, pause,
 * seeking and reset all change mPlayState and playIndex, which control that loop.
 */
package com.veltato.pet.owner.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fennovel.basesevice.view.ImageTextHeadView
import com.fennovel.map.sdk.BaiduBitmapDescriptor
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.MyMarkerOptions
import com.fennovel.map.sdk.MyPolylineOptions
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.base.IBaseMarker
import com.fennovel.map.sdk.base.IBasePolyline
import com.veltato.pet.owner.R
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * The map, play image and time label passed in are held for the manager's whole life; setPoints
 * must be called before play, since play and updateProgress dereference mSeekBar.
 */
class MapTrackPointManager(
    context: Context, map: IBaseMap, img: ImageView,
    timeView: TextView
) {
    /**
     * mPlayState holds one of these; STOP is both the state before the first play and the state
     * after the last point is shown.
     */
    companion object {
        const val PLAYING = 1
        const val PAUSE = 2
        const val STOP = 3
    }

    private var mContext: Context = context
    private var mMap: IBaseMap = map
    private var mPlayImg: ImageView = img
    /**
     * Kept the same length as timeList so that seek bar progress, playIndex and timeList all index
     * the same point.
     */
    private var pointList = ArrayList<JMLatLng>()  //插值后的轨迹点

    /**
     * Played segments drawn during playback; they are removed from the map on seek and when play
     * starts from STOP or PAUSE.
     */
    private val mPolyLines = ArrayList<IBasePolyline>()
    private val mAllPolyLines = ArrayList<IBasePolyline>()
    private var mPlayState = STOP
    private lateinit var mIconMarker: IBaseMarker
    /**
     * Delay in milliseconds between two playback steps, passed to sendEmptyMessageDelayed.
     */
    private var playSpeed = 500L //播放速度。越小播放越快
    private var mSeekBar: SeekBar? = null
    /**
     * Index of the next point to show; after a step it points one past the shown point, so
     * reaching pointList.size means the track has ended.
     */
    private var playIndex = 0
    private var timeList = ArrayList<String>()
    private var mTimeView: TextView = timeView

    /**
     * Uses the looper of the thread that builds the manager; message 1 is the playback tick, and
     * returning false lets Handler's own no-op handleMessage run too.
     */
    private val handler: Handler = Handler(Handler.Callback {
        when (it.what) {
            1 -> updateProgress()
            else -> {
            }
        }
        false
    })

    private val DENSITY_MAX = 800.0
    /**
     * Upper bound on the points interpolated for one segment in calcContinuityPoint.
     */
    private val DENSITY = 600.0
    /**
     * Step length along a segment, in the same degree units as latitude and longitude.
     */
    private val DISTANCE =0.003

    /**
     *设置数据后会进行数据处理，然后开始显示进度条
     *
     * mPlayImg 播放动画
     * mSeekBar 进度条
     * headUrl 头像链接、
     * name deviceName
     */
    fun setPoints(points: List<JMLatLng>, headUrl: String?, name: String,seekBar:SeekBar,timeList: List<String>) {
        // Clears the previous track first so a second call does not append to old points; points
        // must not be empty, and timeList must have an entry for each point.
        reset()  //进来先复原
        initMarker(points[0], headUrl,name)
        initPoints(points,timeList)  //插入插值点
        mSeekBar = seekBar
        mPlayImg.setImageResource(R.drawable.map_ico_play)
        initProgress()
        drawAllLine()
        mMap.hideLocationIcon()
        // Keeps the starting zoom at least three levels below the maximum.
        if (this.mMap.zoom > this.mMap.maxZoomLevel - 3) { //缩放级别不超过最大级别减3
            this.mMap.zoomTo(this.mMap.maxZoomLevel - 3)
        }
    }

    /**
     * 数据分布不均匀是因为，真实的点之间需要又数据插值
     */
    private fun initPoints(points: List<JMLatLng>?,timeList: List<String>) {
        // With five or fewer points, or for the last point, the point is copied as is; otherwise
        // the segment to the next point is filled in, starting with this point but not the next,
        // which its own segment adds.
        points?.forEachIndexed { index, lng ->
            if (index == points.size - 1 || points.size <= 5)
                pointList.add(lng).also { this.timeList.add(timeList[index]) }
            else {
                val list = calcContinuityPoint(lng, points[index + 1],index)
                for (size in 1 .. list.size){
                    // One time entry per interpolated point keeps timeList the same length as
                    // pointList.
                    this.timeList.add(timeList[index])
                }
                pointList.addAll(list)
            }
        }//对数据进行处理，插入插值点，连续化，每个插值点沿用其起点的时间
    }

    private fun initProgress() {
        mPlayImg.setOnClickListener {
            if (mPlayState == STOP || mPlayState == PAUSE) {
                play()
            } else {
                pause()
            }
        }
        // Progress 0..size-1 maps directly to indices in pointList.
        mSeekBar!!.max = pointList.size - 1
        mSeekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { }
            override fun onStartTrackingTouch(seekBar: SeekBar?) { }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The position is applied only when the drag ends, not on every change.
                setProgress(seekBar!!.progress)
            }
        })//设置最大拖动数与点数相等
    }

    /**
     * 设置进度
     * @param progress Int
     */
    private fun setProgress(progress: Int) {
        playIndex = progress
        for (l in mPolyLines) {
            l.remove()  // 移除轨迹
        }
        // Redraws the played part as one polyline from the first point through playIndex, clamped
        // to the list end.
        if (playIndex != 0) {
            //画 播放到了哪个点的轨迹
            drawLine(pointList.subList(
                    0, if (playIndex + 1 > pointList.size) pointList.size else playIndex + 1
                ))
        }
        val lng = pointList[if (playIndex >= pointList.size) pointList.size - 1 else playIndex]
        if (::mIconMarker.isInitialized) mIconMarker.setPosition(lng)  //汽车小图标是从播放点开始
        // While playing, the pending tick is cancelled and the loop restarts from the next point,
        // since this point is already shown.
        if (mPlayState == PLAYING) {  //播放状态是播放小汽车动画
            handler.removeMessages(1)
            zoomInPlay(lng.latitude, lng.longitude)  //小车移出屏幕时移动地图
            playIndex++   //重头戏开始，里面有个叠加
            handler.sendEmptyMessageDelayed(1, playSpeed)
        } else {
            setAllPointVisible()
        }
    }

    //所有点的轨迹。
    private fun drawAllLine() {
        // A polyline needs two points; with fewer, only the camera is moved.
        if (pointList.size < 2) {
            setAllPointVisible()
            return
        }
        val options = MyPolylineOptions()
        options.width(8)
        options.color(mContext.resources.getColor(R.color.color_enclo_line))
        options.addAll(pointList)
        mAllPolyLines.add(mMap.addPolyline(options))
        setAllPointVisible()
    }

    /**
     * 让所有点都显示在一个屏幕中，只有一个点时移动到该点
     */
    private fun setAllPointVisible() {
        if (pointList.size >= 2) {
            mMap.getCenter(pointList)
            mMap.getLevel(pointList)
        } else {
            // Reached with zero or one point; with an empty list pointList[0] throws.
            mMap.animateCamera(pointList[0].latitude, pointList[0].longitude)
        }
    }

    /**
     * 如果没有url，默认会显示文字
     *
     */
    private fun initMarker(vLatLng: JMLatLng, url: String?,name: String) {
        // With a url, mIconMarker is assigned only when the image load succeeds or fails; until
        // then updateProgress and setProgress skip moving it.
        val headView = ImageTextHeadView(mContext)
        // With no url the text-only head is added at once; otherwise it is added inside the Glide
        // callbacks below.
        if (TextUtils.isEmpty(url)) {
            headView.setContent("", name)
            val descriptor = BaiduBitmapDescriptor(headView)
            mIconMarker = mMap.addMarker(MyMarkerOptions().position(vLatLng).icon(descriptor)
            )
            val bundle = Bundle()
            mIconMarker.setToTop()
            bundle.putLong("marker", -1)
            mIconMarker.setExtraInfo(bundle)
            mIconMarker.setAnchor(0.5f, 0.5f)  //显示文字时居中
            return
        }
        headView.setContent(url!!, name, object : RequestListener<Drawable> {
            // Falls back to the text head; returning false lets Glide continue its normal failure
            // handling.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                headView.setContent("", name)
                val descriptor = BaiduBitmapDescriptor(headView)
                mIconMarker = mMap.addMarker(MyMarkerOptions().position(vLatLng).icon(descriptor)
                )
                val bundle = Bundle()
                mIconMarker.setToTop()
                bundle.putLong("marker", -1)
                mIconMarker.setExtraInfo(bundle)
                mIconMarker.setAnchor(0.5f, 0.5f)  //显示文字时居中
                return false
            }

            // Returning false lets Glide also deliver the image to its target as usual.
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                headView.setImageDrawable(resource)
                val descriptor = BaiduBitmapDescriptor(headView)
                mIconMarker = mMap.addMarker(MyMarkerOptions().position(vLatLng).icon(descriptor)
                )
                val bundle = Bundle()
                mIconMarker.setToTop()
                bundle.putLong("marker", -1)
                mIconMarker.setExtraInfo(bundle)
                mIconMarker.setAnchor(0.5f, 0.5f)  //居中
                return false
            }

        })
    }

    fun play() {
        //已经播到最后一个点时，从头开始播放
        if (mPlayState == STOP || mPlayState == PAUSE) {
            // If the previous run ended (or sits on the last point), playback restarts at 0;
            // otherwise a paused run resumes at playIndex.
            if (playIndex + 1 >= pointList.size) {
                playIndex = 0
            }
            for (l in mPolyLines) {
                l.remove()
            }
            mPolyLines.clear()
            mPlayState = PLAYING
            mPlayImg.setImageResource(R.drawable.map_ico_stop)  //播放键变成暂停 监听也不一样
            if (pointList.size > 0) {
                // The camera goes to the first point even when resuming mid-track.
                mMap.animateCamera(  //放大地图
                    pointList[0].latitude,
                    pointList[0].longitude,
                    this.mMap.maxZoomLevel - 3
                )
            }
        }
        if (playIndex != 0) {
            // Redraws the already played part, up to but excluding playIndex; updateProgress then
            // draws the segment ending at playIndex.
            drawLine(pointList.subList(0, playIndex)) //显示部分轨迹
        }
        updateProgress()
    }

    private fun updateProgress() {
        // Setting STOP is what ends the handler loop, because no further tick is posted.
        if (pointList.size == 0 || mPlayState == STOP) { //先判断数据还有没有播放完
            return
        }
        // End of track: the label shows the last time, playIndex returns to 0 so the next play
        // restarts, and the whole route is fitted on screen.
        if (playIndex >= pointList.size) {//已经在最后播放的时候，进来再次初始化按钮，再次点击为重头再来
            mPlayState = STOP
            mPlayImg.setImageResource(R.drawable.map_ico_play)
            mSeekBar!!.progress = playIndex
            mTimeView.text = "定位时间："+this.timeList[this.timeList.lastIndex]
            playIndex = 0
            setAllPointVisible()
            return
        }
        val lng = pointList[playIndex]
        if (::mIconMarker.isInitialized) mIconMarker.setPosition(lng)  //汽车小图标是从播放点开始
        val mPoints = ArrayList<JMLatLng>()
        // Draws only the two-point segment from the previous point, so the trail grows one
        // polyline per step; for example at playIndex 3 it draws 2→3, sets progress 3, shows
        // timeList[3] and moves playIndex to 4.
        if (playIndex >= 1) {
            mPoints.add(pointList[playIndex-1])
            mPoints.add(lng)
            drawLine(mPoints)
        }
        zoomInPlay(lng.latitude, lng.longitude)
        mSeekBar!!.progress = playIndex
        mTimeView.text = "定位时间："+this.timeList[playIndex]
        playIndex++  //重头戏开始，里面有个叠加
        handler.sendEmptyMessageDelayed(1, playSpeed)
    }


    /**
     *  小车移出屏幕时把地图移到小车位置
     * @param lat Double
     * @param lng Double
     */
    fun zoomInPlay(lat: Double, lng: Double) {
        val center = mMap.map.mapStatus.targetScreen
        val currentLocation = mMap.map.projection.toScreenLocation(LatLng(lat, lng))
        // targetScreen is the screen point of the map centre, so twice its coordinates
        // approximates the view size; the camera follows only when the marker leaves that box,
        // keeping the zoom.
        if (currentLocation.x !in 0..(center.x * 2) || (currentLocation.y !in 0..(center.y * 2))) {
            mMap.animateCamera(lat, lng, mMap.getZoom())
        }
    }


    private fun drawLine(subList: List<JMLatLng>) {
        val options = MyPolylineOptions()
        options.width(8)
        options.color(mContext.resources.getColor(R.color.edit_blue_color))
        options.addAll(subList)
        // Added to mPolyLines so seek and play can remove it later.
        mPolyLines.add(mMap.addPolyline(options))
    }

    /**
     * 暂停播放
     */
    fun pause() {
        // playIndex is kept, so play continues from the same point.
        handler.removeMessages(1)
        mPlayState = PAUSE
        mPlayImg.setImageResource(R.drawable.map_ico_play)
    }

    fun reset() {
        // Removes markers and lines from the map; mSeekBar is only reset once setPoints has set
        // it.
        mMap.clearMap()
        pointList.clear()
        timeList.clear()
        handler.removeMessages(1)
        mPlayState = MapTrackPointManager.STOP
        playIndex = 0
        mSeekBar?.progress = 0
    }




    //--------------------------------------插值处理-----------------------------------------------

    private fun calcContinuityPoint(start: JMLatLng, end: JMLatLng,index: Int):List<JMLatLng>{
        val listPoint = ArrayList<JMLatLng>()
        var f: Double = getSlope(start,end)
        var b: Int
        // b is 1 when the track heads south (latitude falling) and 0 otherwise; it sets the sign
        // of the step and the stop test.
        if (start.latitude > end.latitude){b = 1}else{b = 0}
        val inter = getInterception(f,start)
        var move : Double
        // Makes dyPoint -= move always move toward the end latitude: move is positive going south
        // and negative going north.
        if (b==1){move = getYMoveDistance(f, DISTANCE)}else{move = -1*getYMoveDistance(f, DISTANCE)}
        logMyDensity(start,end,f, DISTANCE)  //计算插值点的个数
        // With equal latitudes the slope is a tiny nonzero value, so the target latitude is
        // shifted by that slope; without this dyPoint would already be past the end and only the
        // start would be emitted.
        val endLat = if (start.latitude == end.latitude && f != Double.MAX_VALUE) start.latitude + f * (end.longitude - start.longitude) else end.latitude
        var dyPoint = start.latitude; //从起点纬度开始插值
        do {
            // Stops once dyPoint crosses to the other side of endLat from where start was; endLat
            // follows the tiny slope when both latitudes are equal.
            if ((if (dyPoint > endLat) 1 else 0) != b){ break } //在两个真实的点之间插值
            // The size check runs before adding, so a segment yields at most DENSITY+1
            // interpolated points plus the end point.
            if (listPoint.size > DENSITY){    //两个点之间最多插入DENSITY个点，避免插值点太多
                listPoint.add(end)//超过上限时直接放入终点
                break
            }
            // Longitude comes from the line equation lat = f*lon + inter; e.g. start
            // (30.000,120.000), end (30.003,120.004): f=0.75, inter=-60, step 0.0018, giving
            // (30.000,120.000) and (30.0018,120.0024), then 30.0036 passes 30.003 and the loop
            // stops.
            var ass = if (f != Double.MAX_VALUE ) JMLatLng(dyPoint,(dyPoint-inter)/(f)) else{
                JMLatLng(dyPoint,start.longitude)  //起止点经度相等时，经度保持不变
            };
            // Tags each point with the index of the original point its segment starts from; -1
            // would skip the tag.
            if (index != -1) listPoint.add(ass.setTrackIndex(index)) else listPoint.add(ass)
            dyPoint -= move;  //纬度向终点方向移动
        }while (true)
        return listPoint
    }

    //取h=0.003后根据斜率计算，Y轴应该移动的距离。
    private fun getYMoveDistance(f: Double,h: Double): Double{   //点P的位置 相对于点P一定距离的点A，求点A坐标
        // The latitude part of a step of length h along a line of slope f; for f=0.75 and h=0.003
        // it is 0.0018; for a north–south line the whole step is latitude.
        return if (f != Double.MAX_VALUE) abs((h * f) / (sqrt(f * f + 1))) else h
    }

    //根据斜率和任意点计算截距
    private fun getInterception(f: Double, end: JMLatLng): Double{
        // Intercept for lat = f*lon + b; its value is not used when f is the Double.MAX_VALUE
        // marker.
        return end.latitude-f*end.longitude
    }

    //根据始终点经纬度计算两点之间的直线的斜率。 k = y2 - y1 / x2 - x1
    private fun getSlope(start: JMLatLng, end: JMLatLng): Double{
        var slope = 0.0
        if (end.longitude != start.longitude){
            if (end.latitude != start.latitude ){
                slope = (end.latitude - start.latitude)/(end.longitude- start.longitude)
            }else{
                // Equal latitudes get a tiny slope instead of 0 so that dividing by f when
                // computing longitude never divides by zero.
                slope = 0.0000001/(end.longitude- start.longitude)
            }
        } else{
            // Double.MAX_VALUE marks a north–south segment, which callers test for explicitly.
            slope = Double.MAX_VALUE
        }
        return slope
    }

    private fun logMyDensity(start: JMLatLng, end: JMLatLng, k: Double, h: Double) {
        if (end.longitude != start.longitude){
            if (end.latitude != start.latitude ){
                abs(((end.longitude - start.longitude) / h) / sqrt(k * k + 1));
            }else{
                abs(((end.longitude - start.longitude) / h))
            }
        } else{
            abs(((end.latitude - start.latitude) / h));
        }
    }
}

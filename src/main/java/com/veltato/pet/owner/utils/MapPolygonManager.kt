/*
 * Builds a fence outline from taps on the map: each tap adds a marker, two or more points draw a
 * connecting polyline, and three or more draw a filled polygon. The click listener, registered at
 * construction, appends to mIds and mLatLngMap in tap order. drawLine and drawPolygon rebuild
 * their shape from that order, replacing the previous one. revoke undoes the newest tap. The
 * context must be a NewFenceActivity, which is told whether at least three points exist;
 * getLatLngList exports the points as JSON.
 */
package com.veltato.pet.owner.utils

import android.content.Context
import com.google.gson.Gson
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.map.sdk.BaiduBitmapDescriptor
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.JMMapEventImpl
import com.fennovel.map.sdk.MyMarkerOptions
import com.fennovel.map.sdk.MyPolygonOptions
import com.fennovel.map.sdk.MyPolylineOptions
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.base.IBaseMarker
import com.fennovel.map.sdk.base.IBasePolygon
import com.fennovel.map.sdk.base.IBasePolyline
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.bean.LatLngBean
import com.veltato.pet.owner.ui.activity.fence.NewFenceActivity
import com.veltato.pet.owner.ui.view.MarkerView

class MapPolygonManager(
    context: Context,
    map: IBaseMap
) {

    private var mMap: IBaseMap = map
    private var mContext: Context = context
    /**
     * Holds marker ids in tap order, and each id keys its coordinate in mLatLngMap; the two must
     * stay in step, since getLatLngList force-unwraps every lookup.
     */
    private var mIds: MutableList<String> = mutableListOf()
    private var mLatLngMap: MutableMap<String, JMLatLng> = mutableMapOf()
    private val mMarkerList: MutableList<IBaseMarker> = mutableListOf()
    private var mPolyline: IBasePolyline? = null
    private var polygon: IBasePolygon? = null
    private var isPolygonMode = true

    /**
     * Leaving polygon mode empties the stored points and marker references, and the click listener
     * then ignores taps.
     */
    fun setPolygonMode(polygonMode: Boolean) {
        isPolygonMode = polygonMode
        if (!isPolygonMode) {
            mIds.clear()
            mLatLngMap.clear()
            mMarkerList.clear()
        }
    }

    init {
        initListener()
    }


    fun getPointSize(): Int {
        return mIds.size
    }


    /**
     * Wraps the point list in an outer list, so points A and B give a JSON array holding one array
     * [A, B]; each point is built with longitude first, then latitude.
     */
    fun getLatLngList(): String {
        val list: MutableList<LatLngBean> = mutableListOf()
        mIds.forEach {
            list.add(LatLngBean(mLatLngMap[it]!!.longitude, mLatLngMap[it]!!.latitude))
        }
        val all = mutableListOf<Any>()
        all.add(list)
        val json = Gson().toJson(all)
        LogUtil.e("json:" + json)
        return json
    }

    private fun initListener() {
        mMap.setMapEventListener(object : JMMapEventImpl() {


            override fun setOnMapClickListener(vLatLng: JMLatLng) {
                super.setOnMapClickListener(vLatLng)
                if (!isPolygonMode) {
                    return
                }
                val marker = addMarker(vLatLng)
                mIds.add(marker.id)
                mLatLngMap[marker.id] = vLatLng
                // The second tap draws the line, and the third draws the polygon and enables the
                // next step; with fewer than three points the step stays disabled.
                if (mIds.size > 1) {
                    drawLine()
                }
                if (mIds.size > 2) {
                    drawPolygon()
                } else {
                    (mContext as NewFenceActivity).changeNextStep(false)
                }
            }
        })
    }

    private fun drawPolygon() {
        // Removing the old polygon first keeps only one on the map, holding every current point.
        polygon?.remove()
        val latLngs: MutableList<JMLatLng?> = mutableListOf()
        for (i in mIds.indices) {
            latLngs.add(mLatLngMap[mIds[i]])
        }
        //构建 PolygonOptions，用于在地图上添加多边形
        val mPolygonOptions = MyPolygonOptions()
            .addAll(latLngs)
            .strokeWidth(8)
            .fillColor(mContext.resources.getColor(R.color.color_enclo_fill))
            .strokeColor(mContext.resources.getColor(R.color.color_enclo_line))
        polygon = mMap.addPolygon(mPolygonOptions)
        (mContext as NewFenceActivity).changeNextStep(true)
    }

    private fun drawLine() {
        mPolyline?.remove()
        val latLngs: MutableList<JMLatLng?> = mutableListOf()
        for (i in mIds.indices) {
            latLngs.add(mLatLngMap[mIds[i]])
        }
        val options = MyPolylineOptions().apply {
            width(8)
            color(mContext.resources.getColor(R.color.color_enclo_line))
            addAll(latLngs)
        }
        mPolyline = mMap.addPolyline(options)
    }

    private fun addMarker(vLatLng: JMLatLng): IBaseMarker {
        val markerView = MarkerView(mContext)
        markerView.setIcon(markerView.getPointNormalBitmap())
        //构建 MarkerOption，用于在地图上添加 Marker
        val mMarkerOptions = MyMarkerOptions()
            .position(vLatLng)
            .icon(BaiduBitmapDescriptor(markerView))

        //在地图上添加 Marker，并显示
        val marker = (mMap.addMarker(mMarkerOptions)).apply {
            // Centres the icon on the tapped coordinate.
            setAnchor(0.5f, 0.5f)
        }
        mMarkerList.add(marker)
        return marker
    }


    /**
     * Removes the last added point and redraws the line and polygon.
     */
    fun revoke() {
        // Does nothing when there are no points.
        if (mLatLngMap.isEmpty() || mIds.size == 0) {
            return
        }
        mLatLngMap.remove(mIds[mIds.size - 1])
        mIds.removeAt(mIds.size - 1)

        // The redraws below run only above these counts, so a shape that drops below its threshold
        // is removed here; going from 2 points to 1 removes the line.
        if (mIds.size < 2) {
            mPolyline?.remove()
        }

        if (mIds.size < 3) {
            polygon?.remove()
        }
        // Removes markers newest-first, like mIds, relying on mMarkerList having one marker per
        // stored id.
        mMarkerList[mMarkerList.size - 1].remove()
        mMarkerList.removeAt(mMarkerList.size - 1)

        if (mIds.size > 1) {
            drawLine()
        }
        if (mIds.size > 2) {
            drawPolygon()
        } else {
            (mContext as NewFenceActivity).changeNextStep(false)
        }


    }


}

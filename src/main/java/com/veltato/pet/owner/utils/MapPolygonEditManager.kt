/*
 * Lets the user reshape a map polygon by selecting markers and tapping the map. Vertex order lives
 * in mIds, and coordinates and marker objects are looked up by the same marker id; changes redraw
 * the shape from that list. A tap with one vertex selected replaces that vertex at the tap point,
 * and a tap with two adjacent vertices selected inserts a point between them. Each change is
 * pushed to mEditFenceHistory so revoke can undo changes last-first, and latLngList exports the
 * current order as JSON. The context must be an EditPolygonFenceActivity, because click handling
 * and revoke cast it to call changeSaveBtn.
 */
package com.veltato.pet.owner.utils

import android.content.Context
import android.view.View

import com.google.gson.Gson
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.utils.ToastUtil
import com.fennovel.map.sdk.BaiduBitmapDescriptor
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.JMMapEventImpl
import com.fennovel.map.sdk.MyMarkerOptions
import com.fennovel.map.sdk.MyPolygonOptions
import com.fennovel.map.sdk.MyPolylineOptions
import com.fennovel.map.sdk.base.IBaseBitmapDescriptor
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.base.IBaseMarker
import com.fennovel.map.sdk.base.IBasePolygon
import com.fennovel.map.sdk.base.IBasePolyline
import com.fennovel.map.sdk.listener.IMarkerClickListener
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.bean.FenceEditBean
import com.veltato.pet.owner.entitys.bean.LatLngBean
import com.veltato.pet.owner.ui.activity.fence.EditPolygonFenceActivity
import com.veltato.pet.owner.ui.view.MarkerView
import kotlin.math.abs

/**
 * Construction acts on the map: it registers this object as the marker click listener, installs a
 * map event listener and draws markers and a polygon for mLatLngList.
 */
class MapPolygonEditManager(context: Context, map: IBaseMap, mLatLngList: List<JMLatLng>) :
    IMarkerClickListener {
    /**
     * These holders are set once in init, and later code dereferences them with !!.
     */
    private var mMap: IBaseMap? = null
    private var mPolyline: IBasePolyline? = null
    private var polygon: IBasePolygon? = null
    private var mContext: Context? = null

    //所有点id
    private var mIds: MutableList<String> = ArrayList()

    //所有点数据
    private var mLatLngMap: MutableMap<String, JMLatLng> = HashMap()

    // 所有点
    private var mMarkerList: MutableMap<String, IBaseMarker> = HashMap()

    //选中点
    private var mStrEditIds: MutableList<String> = ArrayList()

    // 是否为相邻两个编辑点
    private var isEdit = false

    // 变更数据
    private var mEditFenceHistory: MutableList<FenceEditBean> = ArrayList<FenceEditBean>()

    /**
     * mContext and mMap are assigned before the listener and point setup because both steps
     * dereference them with !!.
     */
    init {
        mContext = context
        mMap = map
        initMapListener()
        initEditPoints(mLatLngList)
    }

    /**
     * Each initial point gets a marker whose id becomes its key in mLatLngMap and its slot in
     * mIds, so input order becomes vertex order; no history is recorded here, so isEdited stays
     * false.
     */
    private fun initEditPoints(latLngList: List<JMLatLng>) {
        for (line in latLngList) {
            val marker = addMarker(line)
            mLatLngMap[marker.id] = line
            mIds.add(marker.id)
        }
        drawPolygon()
        mMap!!.getCenter(latLngList)
        mMap!!.getLevel(latLngList)
    }

    /**
     * 地图监听
     */
    private fun initMapListener() {
        mMap!!.setOnMarkerClickListener(this)
        mMap!!.setMapEventListener(object : JMMapEventImpl() {
            override fun setOnMapClickListener(latLng: JMLatLng) {
                super.setOnMapClickListener(latLng)
                // Taps are ignored when no vertex is selected; otherwise the new marker is added
                // and stored before the code decides whether it inserts or replaces.
                if (mStrEditIds.size > 0) {
                    val marker = addMarker(latLng)
                    mLatLngMap[marker.id] = latLng
                    // An insert records a null old marker, which tells revoke to delete the point
                    // instead of restoring one.
                    if (isEdit) {
                        addMarkerAndId(marker.id)
                        val bean = FenceEditBean(
                            marker,
                            null,
                            latLng,
                            System.currentTimeMillis()
                        )
                        mEditFenceHistory.add(bean)
                    } else {
                        updateMarkerAndId(marker)
                    }
                    (mContext as EditPolygonFenceActivity).changeSaveBtn()
                    // With exactly two vertices only a line can be drawn; from three vertices up
                    // the line is removed and the polygon takes its place.
                    if (2 <= mIds.size && (2 >= mIds.size)) {
                        drawLine()
                    }
                    if (mIds.size > 2) {
                        if (mPolyline != null) {
                            mPolyline?.remove()
                        }
                        drawPolygon()
                    }
                }
            }
        })
    }


    /**
     * Rebuilds the polygon from scratch in mIds order; every id in mIds needs an entry in
     * mLatLngMap, or the !! throws.
     */
    private fun drawPolygon() {
        if (polygon != null) {
            polygon!!.remove()
        }
        val allList: MutableList<JMLatLng> = ArrayList()
        for (i in mIds.indices) {
            allList.add(mLatLngMap[mIds[i]]!!)
        }
        val polygonOpt = MyPolygonOptions()
            .addAll(allList)
            .strokeWidth(8)
            .fillColor(mContext!!.resources.getColor(R.color.color_enclo_fill))
            .strokeColor(mContext!!.resources.getColor(R.color.color_enclo_line))
        polygon = mMap!!.addPolygon(polygonOpt)
    }

    /**
     * Does the same rebuild as drawPolygon but as an open polyline, used while there are too few
     * vertices for an area.
     */
    private fun drawLine() {
        if (mPolyline != null) {
            mPolyline!!.remove()
        }
        //当前线途径点
        val allList: MutableList<JMLatLng> = ArrayList()
        for (i in mIds.indices) {
            allList.add(mLatLngMap[mIds[i]]!!)
        }
        //绘制线
        val polylineOpt = MyPolylineOptions()
        polylineOpt.width(8)
        polylineOpt.color(mContext!!.resources.getColor(R.color.color_enclo_line))
        polylineOpt.addAll(allList)
        mPolyline = mMap!!.addPolyline(polylineOpt)
    }

    /**
     * 添加标记点到地图
     */
    private fun addMarker(vLatLng: JMLatLng): IBaseMarker {
        // Callers must put the coordinate into mLatLngMap themselves; this method only creates the
        // map marker and registers it in mMarkerList under its id.
        val markerView = MarkerView(mContext)
        markerView.setIcon(markerView.getPointNormalBitmap())
        //创建MarkerOptions对象
        val bitmapDescriptor: IBaseBitmapDescriptor =
            BaiduBitmapDescriptor(markerView)
        val markerOptions = MyMarkerOptions()
        markerOptions.position(vLatLng)
        markerOptions.icon(bitmapDescriptor)
        val marker = mMap!!.addMarker(markerOptions)
        // Centres the icon on the coordinate.
        marker.setAnchor(0.5f, 0.5f)
        mMarkerList[marker.id] = marker
        return marker
    }

    /**
     * 新增点数据
     *
     * @param markerId 新增点的id
     */
    private fun addMarkerAndId(markerId: String) {
        // Expects two ids in mStrEditIds, which isEdit being true implies; -1 means an id is not
        // in mIds, and then nothing is inserted.
        var nSelect1 = -1
        var nSelect2 = -1
        if (mIds.contains(mStrEditIds[0])) {
            nSelect1 = mIds.indexOf(mStrEditIds[0])
        }
        if (mIds.contains(mStrEditIds[1])) {
            nSelect2 = mIds.indexOf(mStrEditIds[1])
        }
        if (nSelect1 >= 0 && nSelect2 >= 0) {
            // The first and last vertex form the closing edge, so the new point is appended after
            // the last one: for [a,b,c,d] with a and d selected, the result is [a,b,c,d,new].
            if (nSelect1 == 0 && nSelect2 == mIds.size - 1 || nSelect1 == mIds.size - 1 && nSelect2 == 0) {
                /**
                 * 第一个点和最后一个点
                 */
                mIds.add(markerId)
            } else {
                /**
                 * 首尾除开外相连的点
                 */
                if (nSelect1 > nSelect2) {
                    // In other cases the new point goes right after the lower index, so [a,b,c,d]
                    // with c and b selected (indices 2 and 1) becomes [a,b,new,c,d].
                    mIds.add(nSelect2 + 1, markerId)
                } else {
                    mIds.add(nSelect1 + 1, markerId)
                }
            }

            // Both selected vertices return to the normal icon and the selection is emptied, so
            // the next tap needs a fresh selection.
            setMarkerIcon(mMarkerList[mStrEditIds[0]], false)
            setMarkerIcon(mMarkerList[mStrEditIds[1]], false)
            mStrEditIds.clear()
        }
    }

    /**
     * 更新点数据
     *
     * @param marker 替换选中点的新点
     */
    private fun updateMarkerAndId(marker: IBaseMarker) {
        // Only the first selected id is used, because this path runs when exactly one vertex is
        // selected.
        val strEditId = mStrEditIds[0]
        var nSelect = -1
        if (mIds.contains(strEditId)) {
            nSelect = mIds.indexOf(strEditId)
        }
        if (nSelect >= 0) {
            // Adding after the old index and then removing the old index puts the new id in the
            // same slot: [a,b,c] with b at index 1 becomes [a,b,new,c] and then [a,new,c].
            mIds.add(nSelect + 1, marker.id)
            mIds.removeAt(nSelect)

            //移除选中效果
            val oldMarker = mMarkerList[strEditId]
            // The history entry keeps the old marker and its coordinate so that revoke can
            // recreate the point.
            val bean = FenceEditBean(
                marker,
                oldMarker,
                mLatLngMap[strEditId],
                System.currentTimeMillis()
            )
            mEditFenceHistory.add(bean)
            // The old vertex is dropped from the map and from both lookups, so its id now resolves
            // only through the history entry.
            oldMarker?.remove()
            mMarkerList.remove(strEditId)
            mLatLngMap.remove(strEditId)
            mStrEditIds.clear()
        }
    }

    /**
     * 设置点选中和普通样式
     *
     * @param myMarker
     * @param isSelect
     */
    private fun setMarkerIcon(myMarker: IBaseMarker?, isSelect: Boolean) {
        // Builds a fresh view and descriptor on each call instead of caching icons; a null marker
        // is skipped.
        val markerView = MarkerView(mContext)
        markerView.setIcon(
            if (isSelect) markerView.getPointSelectedBitmap() else markerView.getPointNormalBitmap()
        )
        val bitmapDescriptor = BaiduBitmapDescriptor(markerView as View)
        myMarker?.setIcon(bitmapDescriptor as IBaseBitmapDescriptor)
    }

    /**
     * 选中，取消选中点
     *
     * @param marker
     */
    override fun onMarkerClick(marker: IBaseMarker) {
        // Clicking a selected vertex deselects it; any other vertex is selected only if it is
        // adjacent to the most recently selected one.
        if (mStrEditIds.contains(marker.id)) {
            setMarkerIcon(marker, false)
            mStrEditIds.remove(marker.id)
        } else {
            if (checkSelMarker(marker.id)) {
                setMarkerIcon(marker, true)
                mStrEditIds.add(marker.id)
                // Selection is capped at two: a third pick drops the oldest, so with b and c
                // selected, clicking d (adjacent to c) leaves c and d.
                if (mStrEditIds.size > 2) {
                    setMarkerIcon(mMarkerList[mStrEditIds[0]], false)
                    mStrEditIds.removeAt(0)
                }
            }
        }
        // Two selected vertices switch map taps from replace to insert.
        isEdit = mStrEditIds.size > 1
    }

    /**
     * 判断点击的点是否与已选点相邻
     *
     * @param currentId 点击的id
     */
    private fun checkSelMarker(currentId: String): Boolean {
        // With nothing selected, any vertex may be picked.
        var isEnable = true
        if (mStrEditIds.size > 0) {
            //获取点击的点在线途径点中的位置
            val indexOf = mIds.indexOf(currentId)
            //获取已选择最后一个点
            val indexOfLast = mIds.indexOf(mStrEditIds[mStrEditIds.size - 1])
            // Adjacency means neighbours in mIds plus the wrap from last to first: in [a,b,c,d], d
            // and a are adjacent, while b and d are not and trigger the toast.
            if ((indexOf == 0 && indexOfLast == mIds.size - 1) ||
                (indexOfLast == 0 && indexOf == mIds.size - 1) ||
                abs(indexOf - indexOfLast) == 1
            ) {
                //首尾相连和除开首位相邻的点
            } else {
                isEnable = false
                ToastUtil.showToast(mContext, "必须选择相邻的两个点")
            }
        }
        return isEnable
    }

    /**
     * 获取点坐标
     */
    val latLngList: String
        get() {
            // Builds one ring in vertex order, passing longitude before latitude to each
            // LatLngBean, then wraps it in an outer list so the JSON is an array of rings.
            val polygon: MutableList<LatLngBean> = ArrayList()
            for (id in mIds) {
                polygon.add(
                    LatLngBean(
                        mLatLngMap[id]!!.longitude,
                        mLatLngMap[id]!!.latitude
                    )
                )
            }
            val list: MutableList<List<LatLngBean>> =
                ArrayList()
            list.add(polygon)
            val json = Gson().toJson(list)
            LogUtil.e("json:$json")
            return json
        }

    /**
     * 撤回
     */
    fun revoke() {
        // Returns early when there is nothing to undo.
        if (mEditFenceHistory.size == 0) {
            return
        }
        val pos = mEditFenceHistory.size - 1
        val bean = mEditFenceHistory[pos]
        val newId = bean.newMarker.id
        // A non-null old marker means the entry was a replacement; the old coordinate is restored
        // as a new marker because the old marker was removed from the map.
        if (bean.oldMarker != null) {
            if (mIds.contains(newId)) {
                val idIndex = mIds.indexOf(newId)
                if (idIndex >= 0) {
                    val marker = addMarker(bean.mLatLng!!)
                    // Earlier history entries that created the old marker are repointed to the
                    // recreated one, so undoing them later finds its id in mIds.
                    for (value in mEditFenceHistory) {
                        val id = value.newMarker.id
                        if (id == bean.oldMarker?.id) {
                            value.newMarker = marker
                        }
                    }
                    mLatLngMap[marker.id] = bean.mLatLng!!
                    // The restored id goes after the replacement, and removeHistory then deletes
                    // the replacement: [a,new,c] becomes [a,new,old,c] and then [a,old,c].
                    mIds.add(idIndex + 1, marker.id)
                    removeHistory(idIndex, newId, pos)
                }
            }
        } else {
            // An insert entry is undone by deleting the inserted point.
            if (mIds.contains(newId)) {
                val idIndex = mIds.indexOf(newId)
                if (idIndex > 0) {
                    removeHistory(idIndex, newId, pos)
                }
            }
        }
        // Redraws with the same thresholds as a tap: a line from two vertices and a polygon from
        // three.
        if (mIds.size > 1) {
            drawLine()
        }
        if (mIds.size > 2) {
            drawPolygon()
        }
        (mContext as EditPolygonFenceActivity).changeSaveBtn()
    }

    /**
     * Removes the vertex at idIndex from mIds, the map and both lookups, clears any selection with
     * all icons reset to normal, and pops the history entry at lastIndex, which revoke passes as
     * the last one.
     */
    private fun removeHistory(idIndex: Int, newId: String, lastIndex: Int) {
        mIds.removeAt(idIndex)
        val marker: IBaseMarker? = mMarkerList.get(newId)
        if (marker != null) {
            marker.remove()
        }
        mMarkerList.remove(newId)
        mLatLngMap.remove(newId)

        // 让mStrEditIds为空
        mStrEditIds.clear()
        resetAllPoints()
        mEditFenceHistory.removeAt(lastIndex)
    }


    /**
     * Resets every marker in mMarkerList to the normal icon, not only the ones that were selected.
     */
    private fun resetAllPoints() {
        for (value in mMarkerList.values) {
            setMarkerIcon(value, false)
        }
    }


    /**
     * @return 点是否改变
     */
    val isEdited: Boolean
        get() = mEditFenceHistory.size > 0
}

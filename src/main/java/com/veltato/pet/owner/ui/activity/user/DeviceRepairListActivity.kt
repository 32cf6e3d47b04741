/*
 * Shows the user's device repair records as a paged list whose refresh and load-more callbacks
 * both fetch a page through getDeviceRepairList and hand the result to the list with fillData.
 * Each row shows the IMEI, an unread marker, the update time and a state label whose text and
 * color come from the numeric state. Tapping an unread row marks it read locally first, then on
 * the server, and undoes the change by id if the request fails. Every tap opens
 * RepairScheduleActivity with the record. The "read all" action in the navigation bar asks the
 * server to mark everything read and reloads the list once the progress dialog is dismissed.
 */
package com.veltato.pet.owner.ui.activity.user

import android.os.Bundle
import android.view.View

import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.resp.DeviceRepair
import com.veltato.pet.owner.entitys.resp.DeviceRepairListResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity

import kotlinx.android.synthetic.main.activity_device_repair_list.*

class DeviceRepairListActivity : BaseActivity() {

    // Set in initView before any callback can run. Its data list is shared by the click handler
    // and readDeviceRepair, which both change the ownerRead flags in place and redraw.
    private lateinit var mRefreshListView: RefreshListViewAnim<DeviceRepair>

    override fun getContentViewId(): Int{
        return  R.layout.activity_device_repair_list
    }

    override fun initNavigationBar(): NavigationView? {
        // Adds a "read all" text button on the right of the navigation bar.
        nav_bar.addRightTextBar(this, R.string.read_all, R.color.comm_send_vericode, View.OnClickListener {
            readAllDeviceRepair()
        })
        return  nav_bar
    }

    override fun initData() {
    }

    override fun initView() {
        mRefreshListView = findViewById(R.id.refresh_list_view)

        mRefreshListView.setAdapter(R.layout.item_device_repair_list, RefreshListView.OnListConvert<DeviceRepair> {
            holder, data, position ->
            if (holder != null && data != null) holder.apply {
                setText(R.id.tv_imei, "IMEI："+ CommonUtils.checkStr(data.device.imei))
                // The marker's visibility follows ownerRead, so it changes whenever the click
                // handler or readDeviceRepair flips that flag and redraws.
                setGone(R.id.img_news, !data.ownerRead)
                // The top divider depends on whether the row is first.
                setGone(R.id.line_top, position == 0)
                // updateTime is a long, shown as year-month-day hour:minute.
                setText(R.id.tv_repair_date, DateUtils.longToDateFormat(data.updateTime, "yyyy-MM-dd HH:mm"))

                // Codes 0 to 5 each set their own label and color. For any other value this block
                // sets nothing on tv_state.
                when(data.state){
                    0->{
                        setText(R.id.tv_state, "提交申请")
                        setTextColor(R.id.tv_state, resources.getColor(R.color.edit_blue_color))
                    }
                    1->{
                        setText(R.id.tv_state, "处理中")
                        setTextColor(R.id.tv_state, resources.getColor(R.color.common_text_2))
                    }
                    2->{
                        setText(R.id.tv_state, "维修成功")
                        setTextColor(R.id.tv_state, resources.getColor(R.color.comm_send_vericode))
                    }
                    3->{
                        setText(R.id.tv_state, "返厂维修")
                        setTextColor(R.id.tv_state, resources.getColor(R.color.color_active_text))
                    }
                    4->{
                        setText(R.id.tv_state, "设备损坏")
                        setTextColor(R.id.tv_state, resources.getColor(R.color.color_active_text))
                    }
                    5->{
                        setText(R.id.tv_state, "已重置")
                        setTextColor(R.id.tv_state, resources.getColor(R.color.common_text_2))
                    }
                }
            }
        }).setLoadingViewEmptyState(R.drawable.comm_new_norecord, "暂无维修记录")
            .setOnRefreshListener(RefreshListView.OnRefreshData { pageNumber, pageSize ->
                getDeviceRepairList(pageNumber, pageSize)
            })
            .setOnLoadMoreListener(RefreshListView.OnLoadMoreData { pageNumber, pageSize ->
                getDeviceRepairList(pageNumber, pageSize)
            })
            .setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener { view, position ->
                val data = mRefreshListView.data[position]
                // Only unread items are changed: the row is marked read and the list redrawn
                // before the request is sent, so the marker changes at once. If the request fails,
                // the row goes back to unread.
                if(!data.ownerRead) {
                    // Only unread rows reach this line, so ownerRead becomes true.
                    mRefreshListView.data[position].ownerRead = !data.ownerRead
                    mRefreshListView.adapter.notifyDataSetChanged()
                    // The id is passed on so a failed request can find this record again and set
                    // it back to unread.
                    readDeviceRepair(data.id.toLong())
                }
                val bundle = Bundle()
                // The whole record goes to the next screen under the key "deviceRepair", so
                // DeviceRepair has to be Serializable.
                bundle.putSerializable("deviceRepair", data)
                // The next screen opens for read and unread rows alike.
                startActivity(RepairScheduleActivity::class.java, bundle)

            }).addItemDecorationDefault().setAutoRetry(true).build()
    }

    //已读状态改变
    private fun readDeviceRepair(id: Long) {
        // Nothing is done on success, because the row was already changed before the request.
        NetwrokApiOpertesImpl.get().readDeviceRepair(CommReq(id = id), object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
            }

            override fun onErrorData(error: java.lang.Exception?) {
                // The row is found by id in the current data, not by position. If no record
                // matches, nothing changes.
                mRefreshListView.data.find { it.id.toLong() == id }?.ownerRead = false
                mRefreshListView.adapter.notifyDataSetChanged()
            }
        })
    }

    private fun readAllDeviceRepair() {
        NetwrokApiOpertesImpl.get().readAllDeviceRepair(object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showToast(getString(R.string.operate_success_str))
                // The reload waits until the progress dialog is dismissed. The listener then
                // clears itself, so later dismissals do not reload the list again.
                mProgressDialog.setOnDismissListener {
                    mRefreshListView.retry()
                    mProgressDialog.setOnDismissListener(null)
                }
            }

            override fun onErrorData(error: java.lang.Exception?) {
            }
        })
    }

    // pageNumber and pageSize come from the list view's refresh and load-more callbacks, and id is
    // left null in the request.
    private fun getDeviceRepairList(pageNumber: Int, pageSize: Int) {
        NetwrokApiOpertesImpl.get().getDeviceRepairList(CommReq(id = null, pageNum = pageNumber, pageSize = pageSize), object : ResponseInterceListener<DeviceRepairListResp>(this) {
            override fun onResponseData(reponse: ResponseObject<DeviceRepairListResp>?) {
                // The response is non-null asserted, so a null response throws
                // NullPointerException instead of filling the list.
                mRefreshListView.fillData(reponse!!.result.data)
            }

            override fun onErrorData(error: java.lang.Exception?) {
                // Puts the list into its network error state.
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }
        })
    }


}

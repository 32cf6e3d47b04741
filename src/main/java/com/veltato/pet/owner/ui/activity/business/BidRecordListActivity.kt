/*
 * Shows the user's bid records as a paged, pull-to-refresh list and opens the matching detail
 * screen when a row is tapped. The list view supplies pageIndex and pageSize for both refresh and
 * load-more. Both go through getBidRecordList, which passes results back with fillData or switches
 * the list to its network-error state. Tapping an unread row first reports the read to the server.
 * The nav bar action asks the server to mark all records read and then reloads the list with
 * retry.
 */
package com.veltato.pet.owner.ui.activity.business

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.resp.BidRecord
import com.veltato.pet.owner.entitys.resp.BidRecordResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.adapter.BidRecordAdapter

class BidRecordListActivity : BaseActivity() {
    private lateinit var mRefreshListView: RefreshListViewAnim<BidRecord>

    private lateinit var mAdapter: BidRecordAdapter

    override fun getContentViewId(): Int {
        return R.layout.activity_bid_record_list
    }

    override fun initNavigationBar(): NavigationView? {
        // The right-hand nav text triggers readAllBidRecord, and the same NavigationView is then
        // returned to the base class.
        findViewById<NavigationView>(R.id.nav_bar).addRightTextBar(this, R.string.read_all, R.color.comm_send_vericode,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        readAllBidRecord()
                    }
                })
        return findViewById<NavigationView>(R.id.nav_bar)
    }

    override fun initData() {

    }

    override fun initView() {
        mRefreshListView = findViewById<View>(R.id.refresh_listView) as RefreshListViewAnim<BidRecord>
        mAdapter = BidRecordAdapter(this)
        mRefreshListView.setAdapter(mAdapter)
                .addItemDecorationDefault()
                .setLoadingViewEmptyState(
                        R.drawable.comm_new_norecord,
                        getString(R.string.no_bid_record_list_str)
                )
                .setOnRefreshListener(object : RefreshListView.OnRefreshData {
                    override fun onRefreshListener(pageIndex: Int, pageSize: Int) {
                        getBidRecordList(pageIndex, pageSize)
                    }
                })
                .setOnLoadMoreListener(object : RefreshListView.OnLoadMoreData {
                    override fun onLoadMoreListener(pageIndex: Int, pageSize: Int) {
                        getBidRecordList(pageIndex, pageSize)
                    }
                })
                .setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                    override fun onItemClick(v: View?, position: Int) {
                        // mData is the same object held in the adapter list, so the later reset in
                        // onErrorData also changes the row on screen.
                        var mData = mAdapter.dataList[position] as BidRecord
                        // Unread: the read flag is flipped locally at once and the detail opens
                        // only after the server call succeeds. If that call fails, the local flag
                        // goes back to unread.
                        if(!mData.ownerRead){
                            (mAdapter.dataList[position] as BidRecord).ownerRead = !mData.ownerRead
                            mAdapter.notifyDataSetChanged()
                            readBidRecord(mData.id.toLong(),mData)
                        }else{
                            var bundle = Bundle()
                            bundle.putSerializable("detail",mData)
                            // type 0 opens BidDetailActivity and any other value opens
                            // YearBusinessBidDetailActivity. The record is passed as a
                            // Serializable under the key detail.
                            if(mData.type == 0){
                                startActivity(BidDetailActivity::class.java, bundle)
                            }else{
                                startActivity(YearBusinessBidDetailActivity::class.java, bundle)
                            }
                        }
                    }
                })
                .setAutoRetry(true)
                .build()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // When a new intent reaches an existing instance, the list reloads through retry.
        mRefreshListView.retry()
    }

    private fun readBidRecord(id:Long,mData:BidRecord) {
        // The request carries only the record id. The detail screen opens only from the success
        // callback, chosen by type the same way as for a row that was already read.
        var req = CommReq(id = id)
        NetwrokApiOpertesImpl.get().readBidRecord(req,object: ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                var bundle = Bundle()
                bundle.putSerializable("detail",mData)
                if(mData.type == 0){
                    startActivity(BidDetailActivity::class.java, bundle)
                }else{
                    startActivity(YearBusinessBidDetailActivity::class.java, bundle)
                }
            }
            override fun onErrorData(err: Exception?) {
                mData.ownerRead = false
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun readAllBidRecord(){
        // A progress dialog is shown before the request. On success a toast confirms the operation
        // and retry reloads the list, so the read flags are fetched again.
        showProgressDialog()
        NetwrokApiOpertesImpl.get().readAllBidRecord(object: ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showToast(getString(R.string.operate_success_str))
                mRefreshListView.retry()
            }
            override fun onErrorData(err: Exception?) {
            }
        })
    }

    private fun getBidRecordList(pageIndex: Int, pageSize: Int) {
        // The first argument is null here; only the page numbers from the list view are filled in.
        val requestData = CommReq(null, pageIndex, pageSize)
        NetwrokApiOpertesImpl.get().getBidRecord(requestData, object : ResponseInterceListener<BidRecordResp>(this) {
            override fun onResponseData(response: ResponseObject<BidRecordResp>?) {
                mRefreshListView.fillData(response!!.result.data)
            }

            override fun onErrorMessage(response: ResponseObject<BidRecordResp>?) {
                // A failure reported by the server runs the base handling first. Then, like a
                // thrown exception in onErrorData, it puts the list in the TYPE_NET_ERROR state.
                super.onErrorMessage(response)
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }

            override fun onErrorData(err: Exception?) {
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }
        })
    }
}

package com.veltato.pet.owner.ui.fragment.msg

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.req.MsgReq
import com.veltato.pet.owner.entitys.resp.UnReadResp
import com.veltato.pet.owner.entitys.resp.WaringResp
import com.veltato.pet.owner.entitys.resp.WarningMessageBean
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.adapter.MsgAdapter
import com.veltato.pet.owner.ui.fragment.BaseFragment

/**
 * Paged list of warning messages. Opening it marks every message read on the server and refreshes
 * the app-wide unread count.
 */
class WaringMsgFragment : BaseFragment() {

    private lateinit var mRefreshListView: RefreshListViewAnim<WarningMessageBean>
    private lateinit var mAdapter: MsgAdapter
    override fun initNavigationBar() {
    }

    override fun getContentViewId(): Int = R.layout.fragment_waring_msg_layout

    /**
     * initView dereferences view!!, so it must run only after the content view exists.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun loadData() {
    }

    fun initView() {
        // The cast fixes the row type to WarningMessageBean, which the click handler relies on
        // when reading readed and id.
        mRefreshListView = view!!.findViewById<View>(R.id.refresh_listView) as RefreshListViewAnim<WarningMessageBean>
        mAdapter = MsgAdapter(mContext)
        mRefreshListView.setAdapter(mAdapter)
        mRefreshListView.setLayoutManager(LinearLayoutManager(mContext))
        mRefreshListView.addItemDecoration(R.drawable.divider_list_comm)
        mRefreshListView.setLoadingViewEmptyState(
            R.drawable.ico_nomessage, getString(
                R.string.no_msg_data
            )
        )
        // Pull-to-refresh and load-more both go through getData. The list view supplies pageIndex
        // and pageSize.
        mRefreshListView.setOnRefreshListener(object : RefreshListView.OnRefreshData {
            override fun onRefreshListener(pageIndex: Int, pageSize: Int) {
                getData(pageIndex, pageSize)
            }
        })
        mRefreshListView.setOnLoadMoreListener(object : RefreshListView.OnLoadMoreData {
            override fun onLoadMoreListener(pageIndex: Int, pageSize: Int) {
                getData(pageIndex, pageSize)
            }

        })
        mRefreshListView.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // position indexes the list view's own data. Already-read rows make no request.
                if (!mRefreshListView.getData()[position].readed) {
                    readMsgById(mRefreshListView.getData()[position].id)
                }
            }

        })
        mRefreshListView.build()
        // readAllMsg and getUnReadCount are not chained, so the count request does not wait for
        // the mark-all response.
        readAllMsg()
        getUnReadCount()
    }

    private fun getData(pageIndex: Int, pageSize: Int) {
        NetwrokApiOpertesImpl.get().getWaringData(
            CommReq(null, pageIndex, pageSize),
            object : ResponseInterceListener<WaringResp>(mContext) {

                override fun onResponseData(reponse: ResponseObject<WaringResp>?) {
                    // A null response throws here instead of showing the error state.
                    mRefreshListView.putData(reponse!!.result.data)
                }

                override fun onErrorData(error: Exception?) {
                    mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                }

            })
    }

    private fun readMsgById(id: String) {
        NetwrokApiOpertesImpl.get().readMsgById(
            MsgReq(id), object : ResponseInterceListener<Any>(mContext) {
                override fun onResponseData(reponse: ResponseObject<Any>?) {
                    // On success the cached row is flipped locally instead of refetching the page.
                    // The count is then reloaded so the global badge matches.
                    mRefreshListView.getData()!!.forEach {
                        if (it.id == id) {
                            it.readed = true
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                    getUnReadCount()
                }

                // Failures are dropped. The row stays unread locally, so tapping it again retries.
                override fun onErrorData(error: Exception?) {
                }

            }
        )
    }

    fun getUnReadCount() {
        NetwrokApiOpertesImpl.get().getUnReadCount(
            object : ResponseListener<UnReadResp> {

                override fun onError(error: Exception?) {
                }

                override fun onResponse(reponse: ResponseObject<UnReadResp>?) {
                    // Only OK responses update the global count. Failures keep the previous value.
                    if (ResponseObject.isOk(reponse)) {
                        MainApplication.get().unReadCount = reponse!!.result.data
                    }
                }

            }
        )
    }

    private fun readAllMsg() {
        NetwrokApiOpertesImpl.get().readAllMsg(object : ResponseInterceListener<Any>(mContext) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
            }

            override fun onErrorData(error: Exception?) {
            }

        })
    }
}

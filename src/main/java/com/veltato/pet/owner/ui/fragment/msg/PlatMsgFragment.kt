package com.veltato.pet.owner.ui.fragment.msg

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.req.MsgReq
import com.veltato.pet.owner.entitys.resp.PlatFormBean
import com.veltato.pet.owner.entitys.resp.PlatFormMsgListResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.user.MsgDetailActivity
import com.veltato.pet.owner.ui.activity.user.MyMsgActivity
import com.veltato.pet.owner.ui.adapter.PlatMsgAdapter
import com.veltato.pet.owner.ui.fragment.BaseFragment
import java.io.Serializable

/**
 * desc 平台推送消息
 */
class PlatMsgFragment : BaseFragment() {

    private lateinit var mRefreshListView: RefreshListViewAnim<PlatFormBean>
    private lateinit var mAdapter: PlatMsgAdapter

    /**
     * The view is looked up in initView, so it must run after onCreateView has built it, which
     * holds by onActivityCreated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    fun initView() {
        mRefreshListView = view.findViewById(R.id.refresh_listView) as RefreshListViewAnim<PlatFormBean>
        mAdapter = PlatMsgAdapter(mContext)
        mRefreshListView!!.setAdapter(mAdapter)
        mRefreshListView!!.setLayoutManager(LinearLayoutManager(mContext))
        mRefreshListView!!.addItemDecoration(R.drawable.divider_list_comm)
        mRefreshListView!!.setLoadingViewEmptyState(R.drawable.ico_nomessage, getString(R.string.no_msg_data))
        // Refresh and load-more both call getData with the page index and size supplied by the
        // list, and putData receives each page.
        mRefreshListView!!.setOnRefreshListener { pageIndex, pageSize -> getData(pageIndex, pageSize) }
        mRefreshListView!!.setOnLoadMoreListener { pageIndex, pageSize -> getData(pageIndex, pageSize) }
        mRefreshListView!!.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Only unread items (isRead == 0) send a read request. The detail screen opens at
                // once either way, without waiting for that request.
                if (mRefreshListView!!.data[position].isRead == 0) {
                    getReadAllMsg(mRefreshListView!!.data[position].id)
                }
                //跳转到Msg详情
                val bundle = Bundle()
                // The bean goes under the key "data". The cast throws ClassCastException if
                // PlatFormBean is not Serializable.
                bundle.putSerializable("data", (mRefreshListView!!.data[position] as Serializable))
                startActivity(MsgDetailActivity::class.java, bundle)
            }
        })
        mRefreshListView!!.build()
    }

    private fun getData(pageIndex: Int, pageSize: Int) {
        NetwrokApiOpertesImpl.get().getPlatFormMsgList(CommReq(null, pageIndex, pageSize), object : ResponseInterceListener<PlatFormMsgListResp>(mContext) {

            override fun onResponseData(reponse: ResponseObject<PlatFormMsgListResp>?) {
                mRefreshListView!!.putData(reponse!!.result.data)
            }

            override fun onErrorData(error: Exception?) {
                mRefreshListView!!.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }
        })
    }

    /**
     * An empty id marks everything: it shows a toast, clears the activity's platform flag and sets
     * every loaded bean read. A non-empty id updates only matching beans and leaves the flag
     * alone. Local state changes only on success, and errors are ignored, so a failed item stays
     * unread.
     */
    fun getReadAllMsg(id: String) {
        NetwrokApiOpertesImpl.get().readPlatMsgById(MsgReq(id), object : ResponseInterceListener<Any>(mContext) {

            override fun onResponseData(reponse: ResponseObject<Any>?) {
                if (TextUtils.isEmpty(id)) {
                    showToast(getString(R.string.operate_success_str))
                    setMsgRed()
                    for (bean in mRefreshListView!!.data) {
                        bean.isRead = 1
                    }
                } else {
                    for (bean in mRefreshListView!!.data) {
                        if (bean.id == id) {
                            bean.isRead = 1
                        }
                    }
                }
                mAdapter.notifyDataSetChanged()
            }

            override fun onErrorData(error: Exception?) {

            }
        })
    }

    /**
     * Throws ClassCastException if this fragment is hosted by any activity other than
     * MyMsgActivity.
     */
    fun setMsgRed() {
        (mContext as MyMsgActivity).setPlatMsgFlag(false)
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_palt_msg_layout
    }

    override fun initNavigationBar() {
    }

    override fun loadData() {
    }
}

package com.veltato.pet.owner.ui.fragment.msg

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.fennovel.basesevice.http.response.ResponseObject
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.resp.UnReadSystemResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.business.BidRecordListActivity
import com.veltato.pet.owner.ui.activity.user.DeviceRepairListActivity
import com.veltato.pet.owner.ui.activity.user.MyMsgActivity
import com.veltato.pet.owner.ui.fragment.BaseFragment

/**
 * desc 系统消息 维修申请 & 竟标
 */
class SystemMsgFragment : BaseFragment() {

    /**
     * Each flag tracks one unread source. The activity's system tab dot shows their OR.
     */
    private var mMsgFlag1 = false
    private var mMsgFlag2 = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    fun initView() {
        val fixLayout = view.findViewById(R.id.fix_layout) as RelativeLayout
        fixLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(DeviceRepairListActivity::class.java)
            }
        })
        val applyLayout = view.findViewById(R.id.apply_layout) as RelativeLayout
        applyLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(BidRecordListActivity::class.java)
            }
        })
    }

    /**
     * These run on every resume, so the dots update after returning from the repair or bid
     * screens.
     */
    override fun onResume() {
        super.onResume()
        getDeviceRepairCount()
        getApplyCount()
    }

    private fun getDeviceRepairCount() {
        NetwrokApiOpertesImpl.get().getDeviceRepairUnRead(object : ResponseInterceListener<UnReadSystemResp>(mContext) {
            override fun onResponseData(reponse: ResponseObject<UnReadSystemResp>?) {
                // Stored before setMsgRed runs, so the tab dot reflects this response.
                mMsgFlag1 = reponse!!.result.data
                if (reponse.result.data) {
                    val img = view.findViewById(R.id.img_news_fix) as ImageView
                    img.visibility = View.VISIBLE
                } else {
                    val img = view.findViewById(R.id.img_news_fix) as ImageView
                    img.visibility = View.GONE
                }
                setMsgRed()
            }

            override fun onErrorData(error: Exception?) {

            }

        })
    }

    /**
     * Both flags and both dots clear only after the server confirms. On error the current state is
     * kept.
     */
    fun getReadAllMsg() {
        NetwrokApiOpertesImpl.get().readAllSystemMsg(object : ResponseInterceListener<Any>(mContext) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                showToast(getString(R.string.operate_success_str))
                mMsgFlag1 = false
                mMsgFlag2 = false
                var img2 = view.findViewById(R.id.img_news_apply) as ImageView
                img2.visibility = View.GONE
                var img1 = view.findViewById(R.id.img_news_fix) as ImageView
                img1.visibility = View.GONE
                setMsgRed()
            }

            override fun onErrorData(error: Exception?) {

            }
        })
    }

    /**
     * Throws ClassCastException unless the host activity is MyMsgActivity.
     */
    fun setMsgRed() {
        (mContext as MyMsgActivity).setSystemMsgFlag(mMsgFlag1 || mMsgFlag2)
    }

    private fun getApplyCount() {
        NetwrokApiOpertesImpl.get().getApplyUnRead(object : ResponseInterceListener<UnReadSystemResp>(mContext) {
            override fun onResponseData(reponse: ResponseObject<UnReadSystemResp>?) {
                mMsgFlag2 = reponse!!.result.data
                val img = view.findViewById(R.id.img_news_apply) as ImageView
                img.visibility = if (mMsgFlag2) View.VISIBLE else View.GONE
                setMsgRed()
            }

            override fun onErrorData(error: Exception?) {

            }
        })
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_system_msg_layout
    }

    override fun initNavigationBar() {
    }

    override fun loadData() {
    }
}

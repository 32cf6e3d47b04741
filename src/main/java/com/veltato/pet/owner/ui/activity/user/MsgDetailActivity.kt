/*
 * Shows one platform message passed in the serializable "data" extra, filling its time, title,
 * body and a type label once in initView.
 */
package com.veltato.pet.owner.ui.activity.user

import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.PlatFormBean
import com.veltato.pet.owner.ui.activity.BaseActivity

import kotlinx.android.synthetic.main.msg_detail_layout.*

/**
 * 消息详情页面
 */
class MsgDetailActivity : BaseActivity() {
    override fun initNavigationBar(): NavigationView? {
        return nav_bar
    }

    private lateinit var mData : PlatFormBean
    override fun initView() {
        // The extra is required: a missing or differently typed value makes this cast throw.
        mData = intent.getSerializableExtra("data") as PlatFormBean
        msg_time.text = DateUtils.longToDateFormat(mData.createDate, "yyyy-MM-dd HH:mm")
        msg_title.text = mData.title
        msg_content.text = mData.content
        // Only the system update type gets the system label; any other type, including null, shows
        // the other-message label.
        if ("system_update_notification" == mData.type) {
            msg_type.text = getString(R.string.msg_type_str, getString(R.string.system_msg_str))
        } else {
            msg_type.text = getString(R.string.msg_type_str, getString(R.string.other_msg_str))
        }
    }

    override fun initData() {

    }

    override fun getContentViewId(): Int {
        return R.layout.msg_detail_layout
    }
}

/*
 * Shows the progress of a device repair that arrives in the intent extras under "deviceRepair".
 * Its log entries fill a list with refreshing turned off, in reverse of their stored order. The
 * repair worker's name and phone are shown unless the log holds a single entry with state 0.
 * Tapping the call icon asks for the call permission and starts a direct call only if it is
 * granted. initData fills mRefreshListView, so it depends on initView having run first.
 */
package com.veltato.pet.owner.ui.activity.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.view.ImageTextHeadView
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.DeviceRepair
import com.veltato.pet.owner.entitys.resp.Log
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.adapter.RepairScheduleAdapter
import com.tbruyelle.rxpermissions.RxPermissions

class RepairScheduleActivity : BaseActivity() {

    /**
     * Read once, on first access in initData; the !! throws if the intent has no extras, and the
     * cast fails if the extra is absent or is not a DeviceRepair.
     */
    private val mDeviceRepair by lazy {
        intent.extras!!.get("deviceRepair") as DeviceRepair
    }

    override fun initNavigationBar(): NavigationView? {
        return findViewById(R.id.nav_bar)

    }

    /**
     * Assigned in initView; any access before that throws.
     */
    private lateinit var mRefreshListView: RefreshListViewAnim<Log>

    override fun initView() {
        mRefreshListView = findViewById<View>(R.id.refresh_list_view) as RefreshListViewAnim<Log>
        mRefreshListView.setAdapter(RepairScheduleAdapter(this@RepairScheduleActivity))
                .setRefreshDisable()
                .setOnRetry {
                    // nothing to retry, refreshing is disabled
                }
                .build()
    }

    override fun initData() {
        mDeviceRepair?.let {
            // Example: a log of one entry with state 0 hides the worker block. Any other log,
            // including an empty one, takes the else branch and reads repairUser.
            if (it.logList.size ==1 && it.logList[0].state ==0 ){
                val  llRepairUserInfoTv = findViewById<LinearLayout>(R.id.ll_repair_user_info);
                llRepairUserInfoTv.visibility = View.GONE;
            }else{
                val llRepairUserInfoHead = findViewById<ImageTextHeadView>(R.id.head_view);
                llRepairUserInfoHead.setContent(it.repairUser.name,false);

                val  tvRepairUserInfoTv = findViewById<TextView>(R.id.tv_repair_user_name);
                tvRepairUserInfoTv.text  = it.repairUser.name;

                val  tvRepairMobileTv = findViewById<TextView>(R.id.tv_phone);
                tvRepairMobileTv.text = "联系方式：" + it.repairUser.phone;

                val imgCall  = findViewById<ImageView>(R.id.img_call)
                // The phone is read when the icon is tapped; a null or empty phone does nothing.
                imgCall.setOnClickListener { _ ->
                    val phone: String? = it.repairUser.phone;
                    if(!phone.isNullOrEmpty()){
                        getPermissions(phone);
                    }
                }

            }
            // 倒序展示
            var   logList = it.logList;
            // reversed() returns a new list, so [a, b, c] is shown as [c, b, a] and the entity's
            // own list keeps its order.
            logList = logList.reversed();
            mRefreshListView.fillData(logList)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_repair_schedule
    }

    /**
     * @Description 电话功能
     * @params phone
     */
    fun getPermissions(phone: String?) {
        // The result arrives asynchronously; a denial ends here without any message.
        RxPermissions.getInstance(this)
            .request(*BasePermissionConfig.CALL_PHONE)
            .subscribe { aBoolean ->
                if (aBoolean) {
                    if (!TextUtils.isEmpty(phone)) //拨打电话
                        callPhone(this@RepairScheduleActivity, phone);
                }
            }

    }

    @SuppressLint("MissingPermission")
    private fun callPhone(mContext: Context, newPhone: String?) {
        // ACTION_CALL places the call at once instead of opening the dialer.
        mContext.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + newPhone)));
    }
}

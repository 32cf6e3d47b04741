/*
 * Lets the user switch each of the three alarm type codes on or off and keeps a select-all box in
 * step with the rows. initData builds the three rows unchecked, and getWarnSetting marks the ones
 * the server reports before handing the list to the list view. A row tap or a select-all tap first
 * changes the local flags. setWarnSetting then sends the complete set of checked codes. On success
 * the select-all box is recomputed; on failure every flag is cleared and the stored state is
 * loaded again.
 */
package com.veltato.pet.owner.ui.activity.user

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CheckBox
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.bean.WarnType
import com.veltato.pet.owner.entitys.req.WarnSettingReq
import com.veltato.pet.owner.entitys.resp.WarnSettingBean
import com.veltato.pet.owner.entitys.resp.WarnSettingResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.adapter.AlarmSettingAdapter

class AlarmSettingActivity : BaseActivity() {

    /**
     * A fixed row list; server responses only flip its checked flags and never add rows.
     */
    private var mWarnData = ArrayList<WarnSettingBean>()
    private lateinit var mRefreshListView: RefreshListViewAnim<WarnSettingBean>
    private lateinit var mAdapter: AlarmSettingAdapter

    override fun initNavigationBar(): NavigationView? {
        return findViewById<NavigationView>(com.veltato.pet.owner.R.id.nav_bar)
    }

    override fun getContentViewId(): Int {
        return com.veltato.pet.owner.R.layout.activity_alarm_setting_layout
    }

    override fun initView() {
        mRefreshListView = findViewById(com.veltato.pet.owner.R.id.refresh_listView)

        mAdapter = AlarmSettingAdapter(this, object : View.OnClickListener {
            override fun onClick(v: View) {
                // The adapter must tag each clickable view with its row index, which is cast
                // straight to Int here.
                val position = v.tag as Int

                // The flag is flipped locally before the request, so the row shows the new state
                // at once.
                mRefreshListView.getData()[position].checked = !mRefreshListView.getData()[position].checked
                mAdapter.notifyDataSetChanged()

                // The whole checked set is sent, not just the change: with rows one and three
                // checked, two codes go out.
                val list = arrayListOf<String>()
                mRefreshListView.getData().forEach {
                    if (it.checked) {
                        list.add(it.warningTypeCode)
                    }
                }

                setWarnSetting(list)
            }
        })

        mRefreshListView.setAdapter(mAdapter)
        mRefreshListView.setLayoutManager(LinearLayoutManager(this))
        mRefreshListView.addItemDecoration(R.drawable.divider_list_comm2)
        // Paging and pull-to-refresh are off because the rows are the fixed set built in initData.
        mRefreshListView.setLoadMoreEnable(false)
        mRefreshListView.setRefreshEnable(false)
        mRefreshListView.build()

        //全选
        (findViewById<CheckBox>(com.veltato.pet.owner.R.id.all_check)).setOnClickListener {
            // By the time this click listener runs, isChecked already holds the box's new state.
            if ((findViewById<CheckBox>(com.veltato.pet.owner.R.id.all_check)).isChecked) {
                val list = arrayListOf<String>()
                mRefreshListView.getData().forEach {
                    it.checked = true
                    list.add(it.warningTypeCode)
                }

                setWarnSetting(list)
            } else {
                mRefreshListView.getData().forEach {
                    it.checked = false
                }
                // Unchecking select-all sends an empty list, which switches every alarm off.
                setWarnSetting(arrayListOf<String>())
            }

            mAdapter.notifyDataSetChanged()
        }

        (findViewById<CheckBox>(com.veltato.pet.owner.R.id.all_check)).setOnCheckedChangeListener { _, _ ->

        }
    }

    override fun initData() {
        // Rows start unchecked; a row is turned on only when its code comes back from the server.
        mWarnData.add(WarnSettingBean("FULL_CHARGE", WarnType.getWaringType(this, "FULL_CHARGE"), false))
        mWarnData.add(WarnSettingBean("LOW_ELEC", WarnType.getWaringType(this, "LOW_ELEC"), false))
        mWarnData.add(WarnSettingBean("OUT_FENCE", WarnType.getWaringType(this, "OUT_FENCE"), false))

        // Must run after the adds above, because the response handler matches codes against
        // mWarnData.
        getWarnSetting()
    }

    private fun getWarnSetting() {
        NetwrokApiOpertesImpl.get().getWarnSetting(object : ResponseListener<WarnSettingResp> {
            override fun onResponse(reponse: ResponseObject<WarnSettingResp>?) {
                // Server codes that match none of the three rows are ignored.
                if (ResponseObject.isOk(reponse)) {
                    reponse!!.getResult().data.forEach {
                        mWarnData.forEach { m ->
                            if (m.warningTypeCode == it.warningTypeCode) {
                                m.checked = true
                            }
                        }
                    }

                    // Select-all is ticked only when the server returned exactly three codes,
                    // matching the row count; duplicate codes in the response are counted too.
                    mRefreshListView.setData(mWarnData)
                   (findViewById<CheckBox>(com.veltato.pet.owner.R.id.all_check)).isChecked = reponse.getResult().data.size == 3
                }
            }

            override fun onError(error: Exception?) {
                // After a failed load the data is never set, so the list shows the network-error
                // state instead of rows.
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                showToast(R.string.common_network_error1)
            }
        })
    }

    private fun setWarnSetting(warningTypeCodes: ArrayList<String>) {
        showProgressDialog("")
        NetwrokApiOpertesImpl.get().setWarnSetting(WarnSettingReq(warningTypeCodes),
            object : ResponseInterceListener<Any>(this) {
                override fun onErrorData(error: Exception?) {
                    // Not stored on the server: reload the stored flags so the rows match it again.
                    mWarnData.forEach { it.checked = false }
                    getWarnSetting()
                }

                override fun onResponseData(reponse: ResponseObject<Any>?) {
                    // Counts the rows after the change: two of three checked leaves select-all
                    // unticked, three of three ticks it.
                    val totalCheck = mRefreshListView.getData().count {
                        it.checked
                    }

                  (findViewById<CheckBox>(com.veltato.pet.owner.R.id.all_check)).isChecked = totalCheck == mRefreshListView.getDataSize()
                }
            })
    }
}

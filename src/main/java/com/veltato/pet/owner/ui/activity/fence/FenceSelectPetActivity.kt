/*
 * Shows a network-loaded list of pets and lets the user tick which ones a fence applies to, with a
 * keyword filter and a check-all box. Selection is tracked as a list of device IMEIs in
 * mSelectedList, while each PetListBean's check flag drives the row state. Pets passed in through
 * the "petList" extra are preselected once the list arrives. On confirm, the chosen beans either
 * go forward to CompleteFenceInfoActivity for a new fence or are returned to the caller with
 * result code 22.
 */
package com.veltato.pet.owner.ui.activity.fence

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.basesevice.view.TopSearchView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.OnCheckedChange
import com.veltato.pet.owner.entitys.req.PetReq
import com.veltato.pet.owner.entitys.resp.PetListBean
import com.veltato.pet.owner.entitys.resp.PetListResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.adapter.FenceSelectPetAdapter
import java.io.Serializable

class FenceSelectPetActivity : BaseActivity() {

    private lateinit var mAdapter: FenceSelectPetAdapter
    private lateinit var mRefreshListView: RefreshListViewAnim<PetListBean>
    /**
     * The full list from the last successful load; replaced wholesale in getData, and the source
     * for both searching and the final selection.
     */
    private lateinit var mPetList: MutableList<PetListBean>
    private lateinit var mSearchList: MutableList<PetListBean>
    /**
     * Holds device IMEIs rather than beans, so a selection survives filtering and reloading of the
     * displayed list.
     */
    private lateinit var mSelectedList: MutableList<String>
    private var mKeyword: String? = null
    /**
     * True while a keyword filter is shown; it changes how the check-all state is computed.
     */
    private var isSearch = false
    private var isNewFence = true

    override fun getContentViewId(): Int {
        return R.layout.activity_fence_select_pet
    }

    override fun initNavigationBar(): NavigationView? {
        return findViewById(R.id.nav_bar)

    }

    override fun initView() {
        // Row toggle handler: adds the row's IMEI if it is absent, or removes it, then recomputes
        // check-all. While filtering, it counts checked filtered rows against the adapter size;
        // otherwise it compares the selected-IMEI count, e.g. 3 selected of 3 shown ticks
        // check-all.
        mAdapter = FenceSelectPetAdapter(this, object : OnCheckedChange {
            override fun isChecked(isCheck: Boolean, position: Int) {
                if (isCheck) {
                    if (!mSelectedList.contains(mAdapter.getItem(position).device.imei)) {
                        mSelectedList.add(mAdapter.getItem(position).device.imei)
                    }
                } else
                    mSelectedList.remove(mAdapter.getItem(position).device.imei)
                if (isSearch)
                    findViewById<CheckBox>(R.id.check_all).isChecked =
                            mSearchList.filter { it.check }.size == mAdapter.getDataSize()
                else findViewById<CheckBox>(R.id.check_all).isChecked =
                        mSelectedList.size == mAdapter.getDataSize()
                initSelectLayout()
                mAdapter.notifyDataSetChanged()
            }
        })
        mRefreshListView = findViewById<RefreshListViewAnim<PetListBean>>(R.id.refresh_listView)
        mRefreshListView.setAdapter(mAdapter)
                .addItemDecoration(R.drawable.divider_list_comm)
                .setLoadingViewEmptyState(R.drawable.comm_new_norecord, "暂无宠物")
                .setOnRetry(object : RefreshListView.OnRetry {
                    // Reloads from the network if nothing was loaded yet; with data and a
                    // non-empty keyword it re-filters locally instead.
                    override fun onRetry() {
                        if (mPetList.isEmpty()) getData()
                        else if (!mPetList.isEmpty() && !mKeyword.isNullOrEmpty()) searchKeyWord(mKeyword) else getData()
                    }
                })
                .setRefreshDisable()
                .setAutoRetry(false)
                .build()

        findViewById<CheckBox>(R.id.check_all).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Copies the check-all box state onto every row currently displayed, so while
                // filtering only the matching pets change and hidden selections are kept.
                mRefreshListView.data.forEach {
                   findViewById<CheckBox>(R.id.check_all).isChecked.let { b -> it.check= b }

                    if (findViewById<CheckBox>(R.id.check_all).isChecked) {
                        if (!mSelectedList.contains(it.device.imei)) {
                            mSelectedList.add(it.device.imei)
                        }
                    } else {
                        mSelectedList.remove(it.device.imei)
                    }
                }
                initSelectLayout()

                mAdapter.notifyDataSetChanged()
            }

        })

        findViewById<TopSearchView>(R.id.top_search).listenEditText()
        findViewById<TopSearchView>(R.id.top_search).setEditTextHint(getString(R.string.input_pet_imei_txt))
        findViewById<TopSearchView>(R.id.top_search).setOnSearchListener(object : TopSearchView.OnSearchListener {
            override fun onReset() {
                // Restores the full list and recomputes check-all from the selected-IMEI count
                // against the full list size.
                mRefreshListView.setData(mPetList)
                findViewById<CheckBox>(R.id.check_all).isChecked = mSelectedList.size == mAdapter.getDataSize()
                isSearch = false
            }


            override fun onSearch(keyword: String?) {
                mKeyword = keyword
                isSearch = true
                searchKeyWord(keyword)
            }
        })
        findViewById<TextView>(R.id.btn_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Walks mPetList, not the filtered list, so pets hidden by an active search are
                // still returned, in loaded order.
                val selectPetList: MutableList<PetListBean> = ArrayList()
                mPetList.forEach {
                    if (mSelectedList.contains(it.device.imei)) {
                        selectPetList.add(it)
                    }
                }
                if (isNewFence) {
                    startActivity(Intent(this@FenceSelectPetActivity, CompleteFenceInfoActivity::class.java)
                            .apply {
                                this.putExtra("petList", selectPetList as Serializable)
                                // type defaults to 1; types 1 and 2 forward "layout", type 9
                                // forwards "wifiName" and "mac", and any other type forwards only
                                // petList and type. The !! throws if this screen was opened
                                // without extras.
                                when (intent.extras!!.getInt("type", 1)) {
                                    1, 2 -> {
                                        putExtra("layout", intent.extras!!.getString("layout"))

                                    }
                                    9 -> {
                                        putExtra("wifiName", intent.extras!!.getString("wifiName"))
                                        putExtra("mac", intent.extras!!.getString("mac"))
                                    }
                                }
                                putExtra("type", intent.extras!!.getInt("type", 1))
                            })
                } else {
                    // The caller sees result code 22 with the selected beans under "petList".
                    setResult(22, Intent().apply {
                        putExtra("petList", selectPetList as Serializable)
                    })
                    finish()
                }
            }

        })
    }

    private fun searchKeyWord(keyword: String?) {
        mSearchList.clear()
        // A pet matches when its name or IMEI contains the keyword as a case-sensitive substring,
        // e.g. "ab" matches "Tabby" but not "ABBY".
        mPetList.filter { it.name.contains(keyword!!) || it.device.imei.contains(keyword) }.forEach {
            mSearchList.add(it)
        }
        mRefreshListView.fillData(mSearchList)
        // Ticks check-all only when every filtered row is already checked.
        findViewById<CheckBox>(R.id.check_all).isChecked = mSearchList.filter { it.check }.size == mAdapter.getDataSize()
    }

    private fun initSelectLayout() {
        // Updates the count label and enables confirm only when at least one IMEI is selected.
        findViewById<TextView>(R.id.tv_select).text = "已选择：" + mSelectedList.size
        findViewById<TextView>(R.id.btn_sure).isEnabled = mSelectedList.size > 0
    }

    override fun initData() {
        // The lists are created here, and the click and search handlers above read them, so they
        // rely on this having run first.
        mPetList = ArrayList()
        mSearchList = ArrayList()
        mSelectedList = ArrayList()
        getData()
        if (null != intent.extras) {
            // A missing "isNew" extra, or no extras at all, leaves the new-fence flow in place.
            isNewFence = intent.extras!!.getBoolean("isNew", true)
        }
        initSelectLayout()
    }

    private fun getData() {
        // Requests the pet list with a status list of 1 and 4 and the other filters null; the
        // response is handled asynchronously.
        NetwrokApiOpertesImpl.get().getPetList(PetReq(null, null, null,
                arrayListOf(1, 4)), object : ResponseListener<PetListResp> {
            override fun onResponse(reponse: ResponseObject<PetListResp>?) {
                if (ResponseObject.isOk(reponse)) {
                    // Replaces the list outright and applies any preselection; a failed or non-ok
                    // response shows the network-error state instead.
                    mPetList = reponse!!.result.data
                    checkSelectPet(mPetList)
                } else {
                    mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                }
            }

            override fun onError(error: java.lang.Exception?) {
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }
        })
    }

    /**
     * The parameter shadows the field, but the only caller passes the field itself.
     */
    private fun checkSelectPet(mPetList: List<PetListBean>) {
        // Preselection is matched by IMEI against the beans passed in, since those are different
        // objects from the freshly loaded ones.
        if (null != intent && null != intent.extras && null != intent.extras!!.getSerializable("petList")) {
            val petListTemp: ArrayList<PetListBean>? = intent.extras!!.getSerializable("petList") as ArrayList<PetListBean>
            mPetList.forEach {
                petListTemp?.forEach { p ->
                    if (it.device.imei.equals(p.device.imei)) {
                        mSelectedList.add(it.device.imei)
                        it.check = true
                    }
                }
            }
        }
        mRefreshListView.fillData(mPetList)
        initSelectLayout()
        // Check-all starts ticked when every loaded pet was preselected.
        findViewById<CheckBox>(R.id.check_all).isChecked = mSelectedList.size == mAdapter.getDataSize()
    }
}

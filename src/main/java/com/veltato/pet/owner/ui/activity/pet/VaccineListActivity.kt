/*
 * Shows a pet's vaccine records for one chosen year as a paged list, loading each page from the
 * network. initView sets the year to the current one, labels it, and wires the RefreshListViewAnim
 * so its refresh and load-more callbacks both call getVaccineList with the page index and size.
 * Tapping the year label opens a year-only DateSelectDialog. Choosing a year updates mCurrenYear
 * and the label, then retry() reloads the list. Each request pairs the pet read from the launching
 * intent with mCurrenYear, and each response either fills the list or shows a toast.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.fennovel.basesevice.refresh.RefreshListView
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.view.NavigationView
import com.veltato.comm.date.DateSelectDialog
import com.veltato.comm.date.TimeZoneUtil
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.req.VaccineListReq
import com.veltato.pet.owner.entitys.resp.MainPet
import com.veltato.pet.owner.entitys.resp.Vaccine
import com.veltato.pet.owner.entitys.resp.VaccineListResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.adapter.VaccListAdapter

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class VaccineListActivity : BaseActivity() {

    /**
     * Read on first use, so the intent must carry a MainPet under the key "pet"; otherwise the
     * cast fails when the first page is requested.
     */
    private val mPet: MainPet by lazy {
        intent.extras?.getSerializable("pet") as MainPet
    }

    override fun initStatusBar(view: View?) {
        ImmersionBar.with(this)
            .statusBarColor(R.color.common_white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_vaccine_list_layout
    }

    override fun initNavigationBar(): NavigationView? {
        return null
    }

    override fun initView() {
        setListener()
        // Set before the list is built, so any page request already carries a numeric year that
        // getVaccineList can convert with toLong.
        mCurrenYear = getYear().toString()
        val find = findViewById<TextView>(R.id.select_year)
        find.text = getString(R.string.vacc_year_str, mCurrenYear)
        mRefreshListView = findViewById(R.id.refresh_listView)
        mAdapter = VaccListAdapter(this)
        mRefreshListView.setAdapter(mAdapter)
        mRefreshListView.setOnRefreshListener { pageIndex, pageSize ->
            getVaccineList(pageIndex, pageSize)
        }
        mRefreshListView.setOnLoadMoreListener { pageIndex, pageSize ->
            getVaccineList(pageIndex, pageSize)
        }
        mRefreshListView.setRefreshEnable(false)
        mRefreshListView.setLoadingViewEmptyState(R.drawable.comm_new_norecord, getString(R.string.no_vaccine_data_str))
        mRefreshListView.build()
        val mutableListOf = arrayListOf<String>()
        for (i in 1..10) {
            mutableListOf.add(i.toString())
        }
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        val select = findViewById<TextView>(R.id.select_year)
        select.setOnClickListener {
            val timeDlg = DateSelectDialog(this, true)
            timeDlg.setStyleY()
            // Only the year argument is used; the month and date passed by the dialog are ignored.
            timeDlg.setDateChooseListener { year, month, date ->
                mCurrenYear = year
                val select = findViewById<TextView>(R.id.select_year)
                select.text = getString(R.string.vacc_year_str, mCurrenYear)
                // Reloads the list so its pages come from the newly chosen year.
                mRefreshListView.retry()
                timeDlg.dismiss()
            }
            timeDlg.show()
        }
    }

    override fun initData() {
    }

    private lateinit var mAdapter: VaccListAdapter

    private lateinit var mRefreshListView: RefreshListViewAnim<Vaccine>

    var mCurrenYear: String = ""

    private fun getVaccineList(pageIndex: Int, pageSize: Int) {
        showProgressDialog()
        // Page size comes before page index in the request: pageIndex 3 with pageSize 20 becomes
        // VaccineListReq(id, year, 20, 3).
        val queryVaccineListReq = VaccineListReq(mPet.id, mCurrenYear.toLong(), pageSize.toLong(), pageIndex.toLong())
        NetwrokApiOpertesImpl.get().getVaccineList(queryVaccineListReq, object : ResponseListener<VaccineListResp> {
            override fun onResponse(reponse: ResponseObject<VaccineListResp>?) {
                // Both the response path and the error path close the progress dialog first,
                // balancing the showProgressDialog call made before the request.
                closeProgressDialog()
                if (ResponseObject.isOk(reponse)) {
                    // On success the returned page's data goes to the list; otherwise the server
                    // message is shown as a toast and the list is left as it is.
                    mRefreshListView.fillData(reponse!!.result.data)
                } else {
                    val message = reponse!!.message
                    showToast(message)
                }
            }

            override fun onError(error: Exception?) {
                closeProgressDialog()
                showToast(R.string.error_no_network)
                // Switches the list to its network-error state, so the user sees the failure in
                // place of the records.
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }
        })
    }

    /**
     * Gives the calendar year in the zone from TimeZoneUtil.getCurrentTimeZone(), used as the
     * starting filter; near the turn of a year it can differ from the year in other zones.
     */
    private fun getYear(): Int {
        return Calendar.getInstance(
            TimeZone.getTimeZone(
                TimeZoneUtil.getCurrentTimeZone()
            ), Locale.getDefault()
        ).get(Calendar.YEAR)
    }


}

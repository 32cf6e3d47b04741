/*
 * Shows the home screen for the owner's current pet: profile and avatar, the bound device's IMEI,
 * the latest alarms and vaccine records, a step chart and the local weather. getPetData fetches
 * the pet by mId, and a successful result goes to refreshPetUI, which stores mMainPet and mId and
 * then requests alarms, vaccines and steps, all of which need those two fields set. The chart's
 * selected range is kept in mCurrentStepType and the custom range fields, so every reload asks for
 * the same range. Device binding runs QR scan, IMEI check, optional activation, a confirmation
 * dialog and the bind call, chained through onActivityResult request codes 115 to 117.
 */
package com.veltato.pet.owner.ui.fragment.main

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.ConstantN
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.utils.GlideCircleTransform
import com.fennovel.basesevice.utils.LogUtil
import com.fennovel.basesevice.view.LoadingView
import com.fennovel.map.sdk.BaiduLocation
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.listener.ILocationCityListener
import com.veltato.comm.date.DateSelectSprotDialog
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.comm.popupwindow.CommBottmPop
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.BindImeiReq
import com.veltato.pet.owner.entitys.req.PetReq
import com.veltato.pet.owner.entitys.req.PetStepReq
import com.veltato.pet.owner.entitys.req.ReqImei
import com.veltato.pet.owner.entitys.req.VaccineListReq
import com.veltato.pet.owner.entitys.req.WarnDetailReq
import com.veltato.pet.owner.entitys.req.WeatherReq
import com.veltato.pet.owner.entitys.resp.MainPet
import com.veltato.pet.owner.entitys.resp.MainPetBeanResp
import com.veltato.pet.owner.entitys.resp.PetStepResp
import com.veltato.pet.owner.entitys.resp.Vaccine
import com.veltato.pet.owner.entitys.resp.VaccineListResp
import com.veltato.pet.owner.entitys.resp.WarnDetailBean
import com.veltato.pet.owner.entitys.resp.WarnDetailResp
import com.veltato.pet.owner.entitys.resp.WeatherResp
import com.veltato.pet.owner.events.RefreshPet
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.DeviceActivationActivity
import com.veltato.pet.owner.ui.activity.pet.AddPetActivity
import com.veltato.pet.owner.ui.activity.pet.PetDetailActivity
import com.veltato.pet.owner.ui.activity.pet.PetTrackActivity
import com.veltato.pet.owner.ui.activity.pet.PlayTrackActivity
import com.veltato.pet.owner.ui.activity.pet.QRScannerActivity
import com.veltato.pet.owner.ui.activity.pet.VaccineListActivity
import com.veltato.pet.owner.ui.activity.pet.WarnDetailActivity
import com.veltato.pet.owner.ui.activity.user.MyMsgActivity
import com.veltato.pet.owner.ui.activity.user.SelectPetDeviceActivity
import com.veltato.pet.owner.ui.adapter.AlarmAdapter
import com.veltato.pet.owner.ui.adapter.VaccListAdapter
import com.veltato.pet.owner.ui.fragment.BaseFragment
import com.veltato.pet.owner.ui.view.SportChartView
import com.tbruyelle.rxpermissions.RxPermissions

import java.util.Date

import org.greenrobot.eventbus.EventBus

/**
 * Handles clicks on its own header and shortcut views through onClick. Views are looked up with
 * requireView, which throws when there is no view, so the network callbacks check isAdded before
 * touching the UI.
 */
class PetFragment : BaseFragment(), View.OnClickListener {
    /**
     * Pet currently shown. It is null until refreshPetUI receives data, and it is reset to null
     * when the server returns no pet. Every shortcut in onClick except the message entry and the
     * pet switch checks it first.
     */
    private var mMainPet: MainPet? = null
    /**
     * IMEI of the shown pet's device, copied in refreshPetUI and passed to the track screen.
     */
    private var mImei: String? = null
    /**
     * Id of the pet to load. Null or -1 means no pet, and the list retry callbacks then show the
     * empty state instead of reloading. getPetData sends it unchanged, and refreshPetUI overwrites
     * it with the returned pet's id.
     */
    private var mId: Long? = null
    /**
     * Alarm list, assigned in initView; onHiddenChanged checks isInitialized before it reloads.
     */
    internal lateinit var mRefreshListView: RefreshListViewAnim<WarnDetailBean>
    private lateinit var mAdapter: AlarmAdapter
    private lateinit var mVaccRefreshListView: RefreshListViewAnim<Vaccine>
    private lateinit var mVaccAdapter: VaccListAdapter
    /**
     * Step chart range: 1 today, 2 yesterday, 3 this week, 4 custom. When no custom label is
     * given, this value minus one indexes the label array in getPetStep. It survives reloads so
     * that refreshPetUI asks for the same range again.
     */
    private var mCurrentStepType = 1
    /**
     * Label of the custom range in the form 'MM月dd日 ~ MM月dd日'. It is only sent when the type is 4.
     */
    private var mStepTimeStr = ""
    /**
     * Bounds of the custom range in milliseconds, -1 until the user accepts a range in the date
     * dialog.
     */
    private var mStepStartTime: Long = -1L
    private var mStepEndTime: Long = -1L
    /**
     * Sets up the status bar, then builds the views and starts the first location request through
     * initView, then creates the dialogs. The dialogs are only reached from click handlers, so
     * creating them after initView is enough.
     */
    override fun initNavigationBar() {
        ImmersionBar.with(this).statusBarView(requireView().findViewById(R.id.status_bar)).statusBarDarkFont(true).init()
        initView()
        initDialog()
    }

    /**
     * A single confirmation dialog serves every bind; showBindDialog replaces its message and
     * button action on each use.
     */
    private lateinit var mBindDialog: MyAlertDialog
    private lateinit var mDateSportDialog: DateSelectSprotDialog
    /**
     * Creates the bind dialog and the year-month-day range picker. The picker checks the chosen
     * range and, if the range passes, stores it as the custom step range and loads steps with type
     * 4.
     */
    private fun initDialog() {
        mBindDialog = MyAlertDialog(mContext)
        mDateSportDialog = DateSelectSprotDialog(mContext)
            .setStyleYMD()
        mDateSportDialog.setDateChooseListener(object :
            DateSelectSprotDialog.OnDateChooseListener {
            override fun onChoose(startTime: String, endTime: String) {
                LogUtil.e("$startTime : $endTime")
                // The picker returns bare dates, so midnight is appended to let both ends parse
                // with the date-time helpers; ':00' or ':59' adds seconds where a full timestamp
                // is expected.
                val formatStartTime = "$startTime 00:00"
                val formatEndTime = "$endTime 00:00"

                val betweenDaySize = DateUtils.daysBetween("$formatStartTime:00", "$formatEndTime:00")
                val isEndBeforeStart = DateUtils.compareDate(formatStartTime, formatEndTime)
                val nowTime = DateUtils.longToDateFormat(System.currentTimeMillis())
                val nowEndBetweenDaySize = DateUtils.daysBetween("$formatStartTime:00", nowTime)
                val endBetweenNowDaySize = DateUtils.daysBetween("$formatEndTime:59", nowTime)
                // A range whose start or end lies more than 180 days before now is rejected before
                // any other check.
                if (nowEndBetweenDaySize > 180 || endBetweenNowDaySize > 180) {
                    showToast(getString(R.string.only_save_6_month_step_txt))
                    return
                }
                // After the 180-day check, the range passes only if its span is under 10 days,
                // compareDate does not flag the pair, and the day counts from start to now and
                // from end to now are both positive. Each failure shows its own toast and leaves
                // the dialog open.
                if (betweenDaySize < 10) {
                    if (!isEndBeforeStart) {
                        if (nowEndBetweenDaySize > 0 && endBetweenNowDaySize > 0) {
                            // For an accepted range, the code builds the 'MM月dd日 ~ MM月dd日' label
                            // and stores the label and the millisecond bounds so that reloads keep
                            // the range. It then requests type 4 steps and closes the dialog. Both
                            // bounds are midnight, so picking a single day gives equal start and
                            // end.
                            val formatStartTime1 =
                                DateUtils.longToDateFormat(
                                    DateUtils.dateStr2LongNos(formatStartTime),
                                    "MM月dd日"
                                )
                            val formatEndTime1 =
                                DateUtils.longToDateFormat(
                                    DateUtils.dateStr2LongNos(formatEndTime),
                                    "MM月dd日"
                                )
                            mStepTimeStr = "$formatStartTime1 ~ $formatEndTime1"
                            mStepStartTime = DateUtils.dateStr2LongNos(formatStartTime)
                            mStepEndTime = DateUtils.dateStr2LongNos(formatEndTime)
                            getPetStep(4, mStepTimeStr, mStepStartTime, mStepEndTime)
                            mDateSportDialog.dismiss()
                        } else {
                            showToast(R.string.date_end_cant_after_today)
                        }
                    } else {
                        showToast("开始时间不能大于结束时间")
                    }
                } else {
                    showToast(getString(R.string.almost_10_days_xt))
                }
            }
        })
    }

    /**
     * Sets up the alarm and vaccine lists and shows the full-screen loading view in network-error
     * mode until a successful getPetData hides it. It also wires the clicks, asks for location,
     * and links the chart's date label to the range menu.
     */
    fun initView() {
        val msgSize = requireView().findViewById<TextView>(R.id.msg_size)
        msgSize.visibility = View.GONE
        mRefreshListView = requireView().findViewById(R.id.refresh_listView)
        mAdapter = AlarmAdapter(mContext)
        mRefreshListView.setAdapter(mAdapter)
        mRefreshListView.setLayoutManager(LinearLayoutManager(mContext))
        mRefreshListView.addItemDecoration(R.drawable.divider_list_comm)
        mRefreshListView.setLoadingViewEmptyState(
            R.drawable.ico_noalarm,
            mRefreshListView.context.getString(R.string.no_warn_data_txt)
        )
        // Retry reloads only when a pet id is known; without one, the list just shows its empty
        // state.
        mRefreshListView.setOnRetry(object : RefreshListView.OnRetry {
            override fun onRetry() {
                if (mId == null || mId == -1L) {
                    mRefreshListView.setLoadingStatus(RefreshListView.TYPE_EMPTY)
                } else {
                    getPetData()
                }
            }
        })
        // The list sits inside the page's own scrolling layout, so nested scrolling, paging, pull
        // refresh and auto retry are off, and content arrives only through fillData.
        mRefreshListView.setNestedScrollingDisabled()
        mRefreshListView.setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener { itemData, position -> })
        mRefreshListView.setLoadMoreEnable(false)
        mRefreshListView.isShowBuildLoading(false)
        mRefreshListView.setRefreshEnable(false)
        mRefreshListView.setAutoRetry(false)
        mRefreshListView.build()
        initVaccView()
        // The loading view starts visible in its network-error state with a retry that calls
        // getPetData; only the success path of getPetData hides it.
        requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
        requireView().findViewById<LoadingView>(R.id.loading_view).setCurrentMode(101)
        requireView().findViewById<LoadingView>(R.id.loading_view).showNetworkError()
        requireView().findViewById<LoadingView>(R.id.loading_view)
            .setNetworkRetryListener(object : LoadingView.onNetworkRetryListener {
                override fun onNetworkRetryEvent() {
                    getPetData()
                }
            })

        requireView().findViewById<LinearLayout>(R.id.location_layout).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.change_pet).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.head_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.sprot_layout).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.share_layout).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_message).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.vaccine_more).setOnClickListener(this)
        // Location is requested on each initView, and the city it returns drives the weather
        // request.
        requestLocation()
        requireView().findViewById<SportChartView>(R.id.sport_chart_view)
            .setOnDataClick(object : SportChartView.OnDataClick {
                override fun onDateClick() {
                    showSelectPop()
                }
            })
    }

    /**
     * Sets up the vaccine list the same way as the alarm list, with its own empty-state image and
     * text, and the same rule of showing the empty state when there is no pet id.
     */
    private fun initVaccView() {
        mVaccRefreshListView = requireView().findViewById(R.id.vaccine_refresh_listView)
        mVaccAdapter = VaccListAdapter(mContext)
        mVaccRefreshListView.setAdapter(mVaccAdapter)
        mVaccRefreshListView.setLoadingViewEmptyState(
            R.drawable.comm_new_norecord,
            mContext.getString(R.string.no_vaccine_data_str)
        )
        mVaccRefreshListView.setOnRetry(object : RefreshListView.OnRetry {
            override fun onRetry() {
                if (mId == null || mId == -1L) {
                    mVaccRefreshListView.setLoadingStatus(RefreshListView.TYPE_EMPTY)
                } else {
                    getPetData()
                }
            }
        })
        mVaccRefreshListView.setNestedScrollingDisabled()
        mVaccRefreshListView.setLoadMoreEnable(false)
        mVaccRefreshListView.isShowBuildLoading(false)
        mVaccRefreshListView.setRefreshEnable(false)
        mVaccRefreshListView.setAutoRetry(false)
        mVaccRefreshListView.build()
    }

    /**
     * Opens the bottom menu for the chart range. Positions 1 to 3 go straight to getPetStep as the
     * step type, matching mCurrentStepType. Position 4 opens the date dialog, which loads type 4
     * itself once a range is accepted.
     */
    private fun showSelectPop() {
        val data = arrayOf(
            "今天",
            "昨天",
            "本周",
            "自定义"
        )
        val click = object : CommBottmPop.OnClickListener {
            override fun Click(position: Int) {
                when (position) {
                    1, 2, 3 -> getPetStep(position)
                    4 -> mDateSportDialog.show()
                    else -> {

                    }
                }
            }
        }
        // The popup is anchored to the chart view and needs the host context as a BaseActivity.
        CommBottmPop(mContext as BaseActivity, requireView().findViewById<SportChartView>(R.id.sport_chart_view), data, click).show()
    }

    /**
     * Reloads the pet each time the fragment becomes visible again, but only after initView has
     * built the lists that the load callbacks fill.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtil.i("onHiddenChanged 左右刷新  hidden $hidden")
        if (!hidden) {
            if (::mRefreshListView.isInitialized) {
                loadData()
            }
        }
    }

    override fun loadData() {
        getPetData()
    }

    /**
     * Shortcuts that open pet screens first need a loaded pet. All of them except the profile
     * header also need a device with a non-empty IMEI. If something is missing, a toast says what
     * and nothing opens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.more -> {
                val pet = mMainPet
                if (pet == null) {
                    showToast("请先添加宠物")
                    return
                }
                if (pet.device == null || pet.device.imei.isNullOrEmpty()) {
                    showToast("宠物暂未绑定设备")
                    return
                }
                startActivity(WarnDetailActivity::class.java,
                    Bundle().also { it.putSerializable("pet", pet) })
            }
            R.id.vaccine_more -> {
                //疫苗记录查看更多
                val pet = mMainPet
                if (pet == null) {
                    showToast("请先添加宠物")
                    return
                }
                if (pet.device == null || pet.device.imei.isNullOrEmpty()) {
                    showToast("宠物暂未绑定设备")
                    return
                }
                startActivity(VaccineListActivity::class.java,
                    Bundle().also { it.putSerializable("pet", pet) })
            }
            R.id.share_layout -> {
                val pet = mMainPet
                if (pet == null) {
                    showToast("请先添加宠物")
                    return
                }
                if (pet.device == null || pet.device.imei.isNullOrEmpty()) {
                    showToast("宠物暂未绑定设备")
                    return
                }
                // Shares plain text: a fixed heading line followed by the H5 URL built from the
                // pet's device IMEI and name.
                CommonUtils.shareText(
                    context,
                    "智宠\n" + ConstantN.getH5Url(
                        pet.deviceImei,
                        pet.name,
                        true
                    )
                )
            }
            R.id.change_pet -> {
                // Passes the current mId, which is null when no pet is loaded.
                SelectPetDeviceActivity.toActivity(
                    7,
                    mContext as BaseActivity,
                    mId
                )
            }
            R.id.head_layout -> {
                if (mMainPet == null) {
                    showToast("请先添加宠物")
                    return
                }
                PetDetailActivity.toActivity(mContext as BaseActivity, mId)
            }
            R.id.location_layout -> {
                val pet = mMainPet
                if (pet == null) {
                    showToast("请先添加宠物")
                    return
                }
                if (pet.device == null || pet.device.imei.isNullOrEmpty()) {
                    showToast("宠物暂未绑定设备")
                    return
                }
                val bundle = Bundle()
                bundle.putString("imei", mImei)
                // mId is non-null here because refreshPetUI sets it together with mMainPet, and
                // the no-pet branch of getPetData clears both.
                bundle.putLong("id", mId!!)
                (mContext as BaseActivity).startActivity(PetTrackActivity::class.java, bundle)
            }
            R.id.sprot_layout -> {
                val pet = mMainPet
                if (pet == null) {
                    showToast("请先添加宠物")
                    return
                }
                if (pet.device == null || pet.device.imei.isNullOrEmpty()) {
                    showToast("宠物暂未绑定设备")
                    return
                }
                val bundle = Bundle()
                bundle.putSerializable("pet", pet)
                startActivity(PlayTrackActivity::class.java, bundle)
            }
            R.id.rl_message -> {
                startActivity(MyMsgActivity::class.java)
            }
        }
    }

    /**
     * Asks for location permission. If it is granted, a loading label appears and is then replaced
     * by the located city, whose weather is fetched; a null city leaves the label empty and skips
     * the weather. If it is denied, the label asks the user to allow location.
     */
    private fun requestLocation() {
        RxPermissions.getInstance(mContext).request(*BasePermissionConfig.LOCATION_PERMISSION).subscribe { aBoolean ->
            if (aBoolean) {
                requireView().findViewById<TextView>(R.id.location_address).text =
                    getString(R.string.location_loading)
                BaiduLocation(
                    mContext,
                    object : ILocationCityListener {
                        override fun onLocationResult(
                            latlng: JMLatLng?,
                            address: String?,
                            city: String?
                        ) {
                            requireView().findViewById<TextView>(R.id.location_address).text =
                                city
                            if (city != null) getWeather(city)
                        }
                    }).onLocation()
            } else {
                requireView().findViewById<TextView>(R.id.location_address).text =
                    getString(R.string.open_lcation_perssion)
            }
        }
    }

    /**
     * Loads the first page of alarms for mMainPet, which must be set, so it is called from
     * refreshPetUI. The list shows at most five entries; for example, seven returned items show
     * the first five. A server error shows its message, and a network error puts the list in its
     * error state.
     */
    private fun getWarnList(pageSize: Long = 5L, pageNum: Long = 1L) {
        val pet = mMainPet!!
        val req = WarnDetailReq(
            pet.id,
            pageSize,
            pageNum
        )
        NetwrokApiOpertesImpl.get().getWarnDetail(req, object : ResponseListener<WarnDetailResp> {
            override fun onResponse(reponse: ResponseObject<WarnDetailResp>?) {
                // Drops responses that arrive once the fragment is no longer added, because the
                // handler touches the view.
                if (!isAdded) {
                    return
                }
                closeProgressDialog()
                if (ResponseObject.isOk(reponse)) {
                    val max = 5
                    var changeData = mutableListOf<WarnDetailBean>()
                    var index = 0
                    while (index < reponse!!.result.data.size) {
                        if (index >= max) {
                            mRefreshListView.fillData(changeData)
                            return
                        }
                        changeData.add(reponse.result.data[index])
                        ++index
                    }
                    // The 'more' link is hidden when the server returned no alarms and shown when
                    // it returned one to five.
                    requireView().findViewById<TextView>(R.id.more).visibility =
                        if (changeData.isEmpty()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    mRefreshListView.fillData(changeData)
                } else {
                    showToast(reponse!!.message)
                }
            }

            override fun onError(error: java.lang.Exception?) {
                closeProgressDialog()
                showToast(R.string.error_no_network)
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }
        })
    }

    /**
     * Loads the first five vaccine records for mMainPet, trimmed and linked the same way as
     * getWarnList. On a failed response, the message is used as a key into the application's error
     * message map. An unmapped key shows a generic failure, and an empty message shows nothing.
     */
    private fun getVaccineList() {
        val pet = mMainPet!!
        NetwrokApiOpertesImpl.get()
            .getVaccineList(
                VaccineListReq(
                    pet.id,
                    null,
                    5,
                    1
                ), object : ResponseListener<VaccineListResp> {
                    override fun onResponse(reponse: ResponseObject<VaccineListResp>?) {
                        if (!isAdded) {
                            return
                        }
                        closeProgressDialog()
                        if (ResponseObject.isOk(reponse)) {
                            val max = 5
                            var changeData = mutableListOf<Vaccine>()
                            var index = 0
                            while (index < reponse!!.result.data.size) {
                                if (index >= max) {
                                    mVaccRefreshListView.fillData(changeData)
                                    return
                                }
                                changeData.add(reponse.result.data[index])
                                ++index
                            }
                            requireView().findViewById<TextView>(R.id.vaccine_more).visibility =
                                if (changeData.isEmpty()) {
                                    View.GONE
                                } else {
                                    View.VISIBLE
                                }
                            mVaccRefreshListView.fillData(changeData)
                        } else {
                            if (!TextUtils.isEmpty(reponse!!.message)) {
                                val errorS =
                                    MainApplication.get()
                                        .getErrorMsg()
                                        .get(reponse.message)
                                if (errorS == null || errorS.isEmpty()) {
                                    showToast(getString(R.string.operate_fail))
                                } else {
                                    showFailMessage(errorS)
                                }
                            }
                        }
                    }

                    override fun onError(error: Exception?) {
                        closeProgressDialog()
                        showToast(R.string.error_no_network)
                        mVaccRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                    }
                })
    }

    /**
     * Fetches the pet identified by mId. A successful response hides the loading view. With data
     * it shows the content panels; without data it clears mMainPet and mId and shows an add-pet
     * prompt whose button opens AddPetActivity for result 115. A non-OK response changes nothing,
     * and a network error shows the loading view again and hides all panels.
     */
    fun getPetData() {
        NetwrokApiOpertesImpl.get().getMainPet(
            PetReq(mId),
            object : ResponseListener<MainPetBeanResp> {
                override fun onResponse(reponse: ResponseObject<MainPetBeanResp>?) {
                    if (!isAdded) {
                        return
                    }
                    if (ResponseObject.isOk(reponse)) {
                        requireView().findViewById<LoadingView>(R.id.loading_view).visibility =
                            View.GONE
                        requireView().findViewById<LoadingView>(R.id.loading_view).dismissDialog()
                        if (reponse != null && reponse.result.data != null) {
                            requireView().findViewById<LinearLayout>(R.id.ll_function).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ll_content).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility =
                                View.GONE
                        } else {
                            mMainPet = null
                            mId = null
                            requireView().findViewById<LinearLayout>(R.id.ll_function).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_content).visibility =
                                View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility =
                                View.VISIBLE
                            requireView().findViewById<TextView>(R.id.change_pet).visibility =
                                View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_empty_txt).text =
                                "请添加宠物"
                            requireView().findViewById<TextView>(R.id.btn_action).text =
                                "添加宠物"
                            requireView().findViewById<TextView>(R.id.txt_imei_pet).text =
                                ""
                            // The launcher icon replaces any earlier pet's avatar in the head
                            // image.
                            Glide.with(mContext).load(R.drawable.ic_launcher).apply(
                                RequestOptions().transform(
                                    GlideCircleTransform(
                                        mContext,
                                        2,
                                        R.color.common_white_50
                                    )
                                )
                            ).into(requireView().findViewById(R.id.image_head))
                            requireView().findViewById<TextView>(R.id.btn_action)
                                .setOnClickListener(View.OnClickListener {
                                    startActivity(
                                        AddPetActivity::class.java,
                                        115
                                    )
                                })
                        }
                        // Called in both branches; refreshPetUI returns at once when data is null,
                        // so the empty state set above stays.
                        refreshPetUI(reponse!!.result)
                    }
                }

                override fun onError(error: java.lang.Exception?) {
                    if (!isAdded) {
                        return
                    }
                    requireView().findViewById<LoadingView>(R.id.loading_view).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_function).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_content).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility =
                        View.GONE
                    requireView().findViewById<LoadingView>(R.id.loading_view).dismissDialog()
                    showToast(R.string.error_no_network)
                    mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                }
            })
    }

    /**
     * Fetches the weather for the located city and renders it; failures are ignored and the old
     * values stay on screen.
     */
    internal fun getWeather(cityName: String) {
        NetwrokApiOpertesImpl.get().getWeather(
            WeatherReq(
                cityName
            ), object : ResponseListener<WeatherResp> {
                override fun onResponse(reponse: ResponseObject<WeatherResp>?) {
                    if (ResponseObject.isOk(reponse)) {
                        refreshWeatherUI(reponse!!.result)
                    }
                }

                override fun onError(error: java.lang.Exception?) {

                }
            })
    }

    /**
     * Loads step data for a range type and draws it in the chart. The type is stored before the
     * request so that later reloads repeat it, and mId must be set. Type 4 uses the label and
     * millisecond bounds; the other types send null bounds.
     */
    private fun getPetStep(
        type: Int,
        dateString: String? = null,
        startTime: Long? = null,
        endTime: Long? = null
    ) {
        mCurrentStepType = type
        NetwrokApiOpertesImpl.get().getPetSteps(
            PetStepReq(mId!!, type, startTime, endTime),
            object : ResponseListener<PetStepResp> {
                override fun onResponse(reponse: ResponseObject<PetStepResp>?) {
                    if (!isAdded) {
                        return
                    }
                    if (ResponseObject.isOk(reponse)) {
                        var changeType = type
                        var changeDateString = dateString
                        // A one-day custom range is relabelled: today becomes type 1 and yesterday
                        // type 2, each with its standard label. Any other single day is also drawn
                        // as type 2 but keeps its own 'MM月dd日 ~ MM月dd日' label, for example a day
                        // picked five days back.
                        if (type == 4 && startTime == endTime) {
                            val startTimeString =
                                DateUtils.longToDateFormat(startTime!!, "yyyy-MM-dd")
                            val nowTimeString =
                                DateUtils.longToDateFormat(System.currentTimeMillis(), "yyyy-MM-dd")
                            if (startTimeString == nowTimeString) {
                                changeType = 1
                                changeDateString = null
                            }

                            val isYesterday = DateUtils.isYesterday(Date(startTime!!))
                            if (isYesterday) {
                                changeType = 2
                                changeDateString = null
                            }

                            if (startTimeString != nowTimeString && !isYesterday) {
                                changeType = 2
                            }
                        }

                        // Labels are indexed by type minus one unless a custom label is present;
                        // for example, type 3 without a label shows the third entry.
                        val data = arrayOf(
                            "今天",
                            "昨天",
                            "本周",
                            "自定义"
                        )
                        val sportView =
                            requireView().findViewById<SportChartView>(R.id.sport_chart_view)
                        sportView.setData(
                            changeDateString ?: data[changeType - 1],
                            changeType,
                            reponse!!.result.data
                        )
                    }
                }

                override fun onError(error: java.lang.Exception?) {

                }
            })
    }

    /**
     * Makes the given pet the main pet on the server and reloads through getPetData once the
     * server confirms. Errors are ignored, but mId already holds the new id, so the next reload
     * uses it.
     */
    fun setMainPet(id: Long) {
        mId = id
        NetwrokApiOpertesImpl.get().setMainPet(
            PetReq(mId),
            object : ResponseListener<Any> {
                override fun onResponse(reponse: ResponseObject<Any>?) {
                    if (!isAdded) {
                        return
                    }
                    if (ResponseObject.isOk(reponse)) {
                        getPetData()
                    }
                }

                override fun onError(error: java.lang.Exception?) {

                }
            })
    }

    /**
     * Puts a loaded pet on screen. mMainPet is set first because getWarnList and getVaccineList
     * read it, and mId is set before getPetStep because that call needs it. The chart is requested
     * again with the kept range, custom bounds included.
     */
    fun refreshPetUI(beanData: MainPetBeanResp) {
        val bean = beanData.data
        bean ?: return
        mMainPet = bean
        //获取报警
        getWarnList()
        //获取疫苗列表
        getVaccineList()
        mId = bean.id
        if (mCurrentStepType != 4) {
            getPetStep(mCurrentStepType)
        } else {
            getPetStep(mCurrentStepType, mStepTimeStr, mStepStartTime, mStepEndTime)
        }
        // The IMEI label shows '-' when the device exists but has no IMEI.
        if (bean.device != null) {
            mImei = bean.device.imei
            val imei =
                if (bean.device.imei.isNullOrEmpty()) "-" else bean.device.imei
            requireView().findViewById<TextView>(R.id.txt_imei_pet).text =
                getString(R.string.imei_value, imei)
        }
        // A missing device or an empty deviceImei switches to the unbound state. The content
        // panels are hidden, and the action button asks for camera and album permissions before
        // opening the QR scanner for result 116.
        if (bean.device == null || bean.deviceImei.isEmpty()) {
            requireView().findViewById<TextView>(R.id.txt_imei_pet).text =
                getString(R.string.imei_value, "-")
            requireView().findViewById<LinearLayout>(R.id.ll_function).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_content).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_empty_txt).text =
                "宠物未绑定设备"
            requireView().findViewById<TextView>(R.id.btn_action).text =
                "绑定设备"
            requireView().findViewById<TextView>(R.id.btn_action)
                .setOnClickListener(View.OnClickListener {
                    RxPermissions.getInstance(mContext)
                        .request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA).subscribe { aBoolean ->
                            if (aBoolean) {
                                startActivity(
                                    QRScannerActivity::class.java,
                                    116
                                )
                            }
                        }
                })
        }
        // The pet switch is visible whenever the server reports a non-zero owned pet count.
        if (bean.ownerPetCount != 0) {
            requireView().findViewById<TextView>(R.id.change_pet).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.change_pet).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.txt_yak_name).text = bean.name
        requireView().findViewById<TextView>(R.id.tv_name).text = bean.name
        // Text avatar fallback made of the first two characters of the name; for example, 'Lucky'
        // becomes 'Lu'.
        requireView().findViewById<TextView>(R.id.tv_name).text =
            if (bean.name.length > 2) bean!!.name.substring(0, 2) else bean.name
        // With no avatar URL, the text fallback is shown. Otherwise the image is cleared and
        // loaded as a circle, and the listener shows the image on success or the text fallback on
        // failure. Returning false lets Glide still apply its own result or error handling to the
        // target.
        if (TextUtils.isEmpty(bean.avatar)) {
            requireView().findViewById<ImageView>(R.id.image_head).setImageResource(0)
            requireView().findViewById<ImageView>(R.id.image_head).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.image_head).setImageResource(0)
            if (!TextUtils.isEmpty(bean.avatar)) {
                Glide.with(mContext)
                    .load(bean.avatar)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            requireView().findViewById<TextView>(R.id.tv_name).visibility =
                                View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.image_head).visibility =
                                View.GONE
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            requireView().findViewById<TextView>(R.id.tv_name).visibility =
                                View.GONE
                            requireView().findViewById<ImageView>(R.id.image_head).visibility =
                                View.VISIBLE
                            return false
                        }
                    })
                    .apply(RequestOptions().transform(CircleCrop())).into(
                        requireView().findViewById(R.id.image_head)
                    )
            }
        }
    }

    /**
     * Renders temperature, air quality and wind power. A comfort index of -1, 0 or 1 marks the
     * weather as suitable for walking the dog; any other value shows the unsuitable text in the
     * red colour.
     */
    fun refreshWeatherUI(data: WeatherResp) {
        requireView().findViewById<TextView>(R.id.temperature).text =
            data.data.weather.temperature.toString() + "℃"
        requireView().findViewById<TextView>(R.id.air_quality).text =
            mContext.getString(R.string.air_quality_value, data.data.airQuality)
        requireView().findViewById<TextView>(R.id.wind_level).text = data.data.wind.power
        val icomfort = data.data.weather.icomfort
        when (icomfort) {
            0, 1, -1 -> {
                requireView().findViewById<TextView>(R.id.pet_state).text = "适合遛狗"
                requireView().findViewById<TextView>(R.id.pet_state).setTextColor(
                    mContext.resources.getColor(R.color.comm_send_vericode)
                );
            }
            else -> {
                requireView().findViewById<TextView>(R.id.pet_state).text = "不宜遛狗"
                requireView().findViewById<TextView>(R.id.pet_state).setTextColor(
                    mContext.resources.getColor(R.color.common_new_red)
                )
            }
        }

        // The icon comes from the first keyword found, checked in this order: rain, snow, sunny,
        // cloud, overcast, hail, fog, haze. With no match it falls back to the sun icon. For
        // example, a description containing both rain and snow gets the rain icon because rain is
        // checked first.
        val info = data.data.weather.info
        if (info.contains("雨")) {
            requireView().findViewById<ImageView>(R.id.weather_icon)
                .setImageResource(R.drawable.pet_ico_rain)
        } else if (info.contains("雪")) {
            requireView().findViewById<ImageView>(R.id.weather_icon)
                .setImageResource(R.drawable.pet_ico_snow)
        } else if (info.contains("晴")) {
            requireView().findViewById<ImageView>(R.id.weather_icon)
                .setImageResource(R.drawable.pet_ico_sun)
        } else if (info.contains("云")) {
            requireView().findViewById<ImageView>(R.id.weather_icon)
                .setImageResource(R.drawable.pet_ico_cloudy)
        } else if (info.contains("阴")) {
            requireView().findViewById<ImageView>(R.id.weather_icon)
                .setImageResource(R.drawable.pet_ico_cloud)
        } else if (info.contains("冰雹")) {
            requireView().findViewById<ImageView>(R.id.weather_icon)
                .setImageResource(R.drawable.pet_ico_hail)
        } else if (info.contains("雾")) {
            requireView().findViewById<ImageView>(R.id.weather_icon)
                .setImageResource(R.drawable.pet_ico_fog)
        } else if (info.contains("霾")) {
            requireView().findViewById<ImageView>(R.id.weather_icon)
                .setImageResource(R.drawable.pet_ico_haze)
        } else {
            requireView().findViewById<ImageView>(R.id.weather_icon)
                .setImageResource(R.drawable.pet_ico_sun)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_pet
    }

    /**
     * Same status bar setup as initNavigationBar, which can be applied again without rebuilding
     * the views.
     */
    fun setStatusBar() {
        ImmersionBar.with(this).statusBarView(requireView().findViewById(R.id.status_bar)).statusBarDarkFont(true).init()
    }

    /**
     * Refreshes the unread badge each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        refreshMsg()
    }

    /**
     * Shows the application's unread message count on the badge and hides the badge when the count
     * is zero or less.
     */
    fun refreshMsg() {
        val msgSize = requireView().findViewById<TextView>(R.id.msg_size)
        msgSize?.let {
            it.text = "${MainApplication.get().unReadCount}"
            it.visibility =
                if (MainApplication.get().unReadCount > 0) View.VISIBLE else View.GONE
        }
    }

    /*************************************************
     * ***********************************************
     * ***************************************綁定定位器*/

    private fun bindImei(imei: String) {
        // Binds the IMEI to mMainPet, which must be loaded. On success it posts a RefreshPet
        // event, confirms, and updates the IMEI label and content panels directly; a failure shows
        // the error's message.
        val pet = mMainPet!!
        NetwrokApiOpertesImpl.get().bindImei(
            BindImeiReq(
                pet.id,
                imei,
                null
            ), object : ResponseInterceListener<Any>(mContext) {
                override fun onResponseData(reponse: ResponseObject<Any>?) {
                    EventBus.getDefault().post(RefreshPet())
                    showSuccessMessage("绑定设备成功")
                    requireView().findViewById<TextView>(R.id.txt_imei_pet).text =
                        getString(R.string.imei_value, imei)
                    requireView().findViewById<LinearLayout>(R.id.ll_function).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_content).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility =
                        View.GONE
                }
                override fun onErrorData(error: java.lang.Exception?) {
                    showFailMessage("${error?.message}")
                }
            })
    }

    /**
     * Result codes chain the flows. 115 comes back from adding a pet and reloads. 116 brings a
     * scanned code under 'codedContent', which is checked as an IMEI. 117 comes back from device
     * activation with the IMEI under 'EXTRA_ACTIVITY' and goes straight to the bind confirmation.
     * Results other than OK do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //添加宠物回调->是
        if (requestCode == 115 && resultCode == Activity.RESULT_OK) {
            getPetData()
        } else if (requestCode == 116 && resultCode == Activity.RESULT_OK) {
            //扫描二维码的返回
            val bundle = data?.getStringExtra("codedContent")
            if (bundle != null && bundle.isNotEmpty()) {
                checkImei(bundle)
            }
        } else if (requestCode == 117 && resultCode == Activity.RESULT_OK) {
            val imei = data?.getStringExtra("EXTRA_ACTIVITY")
            if (null != imei) {
                showBindDialog(imei)
            }
        }
    }

    /**
     * Shows a progress dialog while the server checks the scanned IMEI; the response code handled
     * below decides the next step.
     */
    private fun checkImei(imei: String) {
        showProgressDialog()
        NetwrokApiOpertesImpl.get()
            .checkImeiActive(ReqImei(imei), object : ResponseListener<Any> {
                override fun onResponse(reponse: ResponseObject<Any>?) {
                    closeProgressDialog()
                    // Code 1000 shows a mapped error message, code 0 (not yet activated) opens the
                    // activation screen, whose result (117) leads to binding, and code 1 allows
                    // binding. Any other code only closes the progress dialog.
                    when (reponse?.code) {
                        1000 -> {
                            val message = reponse!!.message
                            // The server message is a key into the application's error message
                            // map; an unmapped or empty entry shows a generic failure.
                            val errorS = MainApplication.get().getErrorMsg().get(message)
                            if (errorS == null || errorS.isEmpty())
                                showFailMessage(getString(R.string.operate_fail))
                            else
                                showFailMessage(errorS)
                        }
                        0 -> DeviceActivationActivity.start(this@PetFragment, imei, 117)
                        1 -> showBindDialog(imei)
                    }
                }

                override fun onError(error: Exception?) {
                    closeProgressDialog()
                    showToast(R.string.error_no_network)
                }
            })
    }

    /**
     * Each call replaces the message and the confirm action, so the shared dialog always binds the
     * IMEI it shows. Confirming starts the bind and closes the dialog.
     */
    private fun showBindDialog(imei: String) {
        mBindDialog.setTxtMsg("确定绑定设备：$imei")
        mBindDialog.setOnRightClickListener {
            bindImei(imei)
            mBindDialog.dismiss()
        }
        mBindDialog.show()
    }
}

/*
 * Shows the owner's pets and their devices as a pull-to-refresh list. The list reloads from the
 * server on every resume, after an unbind and after a bind. Each server load replaces the kept pet
 * list and, while a search keyword is set, shows only the pets whose name or device IMEI contains
 * it. Tapping a pet without a device asks for camera permission and opens a QR scanner; the
 * scanned code is checked on the server, may pass through an activation screen, and ends in a
 * confirmation that binds the code to the tapped pet. Tapping a pet with a device opens its web
 * page; a long press offers editing and, for bound pets, unbinding once the pet's name is typed.
 */
package com.veltato.pet.owner.ui.fragment.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.comm.BasePermissionConfig
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.ConstantN
import com.fennovel.basesevice.view.ClearEditText
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.basesevice.view.TopSearchView
import com.fennovel.basesevice.view.dialog.BaseDialog
import com.fennovel.basesevice.view.dialog.StringListDialog
import com.fennovel.basesevice.view.round.RoundTextView
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.BindImeiReq
import com.veltato.pet.owner.entitys.req.PetReq
import com.veltato.pet.owner.entitys.req.ReqImei
import com.veltato.pet.owner.entitys.resp.PetDetailResp
import com.veltato.pet.owner.entitys.resp.PetListBean
import com.veltato.pet.owner.entitys.resp.PetListResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.DeviceActivationActivity
import com.veltato.pet.owner.ui.activity.MainActivity
import com.veltato.pet.owner.ui.activity.WebActivity
import com.veltato.pet.owner.ui.activity.pet.EditPetActivity
import com.veltato.pet.owner.ui.activity.pet.QRScannerActivity
import com.veltato.pet.owner.ui.adapter.DeviceListAdapter
import com.veltato.pet.owner.ui.fragment.BaseFragment
import com.tbruyelle.rxpermissions.RxPermissions

class TabDeviceListFragment : BaseFragment() {

    /**
     * Built once in onViewCreated; every load, search and reset pushes its list through this view.
     */
    private lateinit var mRefreshListView: RefreshListViewAnim<PetListBean>
    lateinit var mAdapter: DeviceListAdapter
    private var mId: Long? = null//主宠ID
    /**
     * Latest server list, replaced on each load; the search filters it and a search reset shows it
     * again.
     */
    private lateinit var mPetList: MutableList<PetListBean>
    /**
     * Holds the current search hits. It is cleared and refilled in place on each search, so it
     * never shares entries with an older search.
     */
    private lateinit var mSearchList: MutableList<PetListBean>
    private var isSearched: Boolean = false
    /**
     * Sent as the state filter, except that -1 is sent as null.
     */
    private var mState: Int? = 1
    private var mStateArray: List<Int>? = null
    /**
     * Kept after a search so that each later reload is filtered by the same text until the search
     * is reset.
     */
    private var   mKeyword: String = ""
    /**
     * Stays -1 until a pet without a device is tapped; bindImei sends it as the pet to bind, after
     * the scan and any activation have finished.
     */
    var bindPetId:Long = -1
    /**
     * Lazy, so one dialog instance is created on first use and reused for every bind confirmation.
     */
    private val mBindDialog: MyAlertDialog by lazy {
        MyAlertDialog(mContext)
    }
    override fun initNavigationBar() {
        setStatusBar()
        (view!!.findViewById<NavigationView>(R.id.nav_bar)).showBackButton(false)
    }
    /**
     * Makes the navigation bar act as the title bar below the status bar, with dark status bar
     * icons.
     */
    fun setStatusBar() {
        ImmersionBar.with(this)
            .titleBar(view!!.findViewById<View>(R.id.nav_bar))
            .statusBarDarkFont(true)
            .init()

    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is cast unchecked to the PetListBean list type, because the layout cannot
        // declare a generic type.
        mRefreshListView = view.findViewById<View>(R.id.refresh_listView) as RefreshListViewAnim<PetListBean>
        mAdapter = DeviceListAdapter(context)

        // Load-more is off and a pull refresh reloads the whole list, so paging never applies to
        // this screen.
        mRefreshListView.setAdapter(mAdapter).addItemDecoration(R.drawable.divider_list_comm)
            .setLoadingViewEmptyState(
                R.drawable.comm_new_norecord,
                getString(R.string.no_device_data_txt)
            )
            .setOnRetry(object : RefreshListView.OnRetry {
                override fun onRetry() {
                    // isSearched is cleared after every successful load, so a retry reloads from
                    // the server.
                    if (isSearched) {
                        searchKeyWord(mKeyword)
                    } else {
                        getData()
                    }
                }
            })
            .setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {


                    // Any tap first makes this pet the main pet in the host activity, whether it
                    // has a device or not.
                    val bean = mAdapter.getItem(position) as PetListBean
                    (activity as MainActivity).setMainPet(bean.id)
                    if (bean.deviceImei.isEmpty()) {
                        // Scanning needs the camera, so the scanner opens only when the permission
                        // request succeeds; a refusal does nothing.
                        RxPermissions.getInstance(mContext)
                            .request(*BasePermissionConfig.PERMISSIONS_ALBUM_CAMERA)
                            .subscribe { aBoolean ->
                                if (aBoolean) {
                                    // The pet is recorded before scanning because the scan result
                                    // arrives later in onActivityResult, which does not say which
                                    // pet was tapped.
                                    bindPetId = bean.id!!
                                    // Request code 116 must match the check in onActivityResult
                                    // that reads the scanned code.
                                    startActivity(QRScannerActivity::class.java, 116)
                                }
                            }
                        return;
                    }
                    WebActivity.start(requireContext(), ConstantN.getH5Url(bean.deviceImei,bean.name,false))


                }
            }).setOnItemLongClickListener(object: BaseRecyclerAdapter.OnItemLongClickListener{

                override fun onItemLongClick(view: View, position: Int) {

                    //长按编辑，解除
                    CommonUtils.vibrator(context,100)
                    val bean = mAdapter.getItem(position) as PetListBean

                    // A pet without an IMEI has only one option, so the second option (unbind)
                    // appears only for pets that have a device.
                    val list = if(bean.deviceImei.isEmpty()) arrayListOf( "编辑")
                    else arrayListOf( "编辑", "解绑")
                    StringListDialog(requireContext()).init(
                        list,object:BaseRecyclerAdapter.OnItemClickListener{
                            // This position is the option's index in the dialog and hides the list
                            // position of the outer callback.
                            override fun onItemClick(view: View, position: Int) {
                                if (position == 0){
                                    getDetail(bean.id!!)
                                }else{
                                //        解绑
                                    showUnbindDialog(bean)
                                }

                            }

                        }
                    ).show()

                }
            })
            .setOnRefreshListener(object : RefreshListView.OnRefreshData {
                override fun onRefreshListener(currentPage: Int, pageSize: Int) {
                    getData()
                }
            })
            .setLoadMoreEnable(false)
            .setAutoRetry(false)
            .build()

        // All three calls look up the same search view again by its id.
        view.findViewById<TopSearchView>(R.id.top_search).listenEditText()
        view.findViewById<TopSearchView>(R.id.top_search).setEditTextHint(getString(R.string.input_pet_imei_txt))
        view.findViewById<TopSearchView>(R.id.top_search).setOnSearchListener(object :
            TopSearchView.OnSearchListener {


            override fun onSearch(keyword: String?) {
                // Stored before searching so that handleData filters by it again after the next
                // reload.
                mKeyword = keyword!!
                searchKeyWord(mKeyword)
            }

            override fun onReset() {
                mKeyword = ""
                // Restores the unfiltered list that is kept locally, with no server call.
                mRefreshListView.setData(mPetList)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to this tab, so edits and binds made on other screens show up.
        getData()
    }

    fun showUnbindDialog(bean:PetListBean){
        object :BaseDialog(requireActivity(),R.layout.dialog_unbind_pet){
            override fun initView(view: View) {
                // The dialog cannot be cancelled, so it closes only through the cancel button or
                // after a successful unbind.
                setCancelable(false)
                view.findViewById<RoundTextView>(R.id.btn_left).setOnClickListener {
                    dismiss()
                }
                view.findViewById<RoundTextView>(R.id.btn_right).setOnClickListener {
                    val et = view.findViewById<ClearEditText>(R.id.dialogEt)
                    //输入的宠物姓名必须和宠物列表中的姓名完全一致
                    if(!TextUtils.equals(et.text.toString().trim(),bean.name)){
                        showToast("请输入正确的宠物名称")
                        return@setOnClickListener
                    }

                    showProgressDialog()
                    // The unbind request sends both the pet id and its current IMEI.
                    NetwrokApiOpertesImpl.get().unbindPet(bean.id!!,bean.deviceImei,object : ResponseInterceListener<Any>(view.context){
                        override fun onResponseData(response: ResponseObject<Any>?) {
                            showToast("解绑成功")
                            closeProgressDialog()
                            // Closes the unbind dialog only on success; on failure it stays open
                            // so the user can try again.
                            getDialog().dismiss()
                            getData()
                        }

                        override fun onErrorMessage(response: ResponseObject<Any>?) {
                            super.onErrorMessage(response)
                            // Calls the base handler first so it can report the server message,
                            // then hides the progress dialog.
                            closeProgressDialog()
                        }
                        override fun onErrorData(error: Exception?) {
                            closeProgressDialog()
                        }
                    })
                }
            }
        }.show()
    }

    /**
     * 获取宠物详情
     */
    fun getDetail(id:Long){
        showProgressDialog(R.string.loading_str)
        // Opens the edit screen only when the response is OK; any other response or error just
        // hides the progress dialog.
        NetwrokApiOpertesImpl.get().getPetDetail(PetReq(id), object : ResponseListener<PetDetailResp> {
            override fun onResponse(response: ResponseObject<PetDetailResp>?) {
                closeProgressDialog()
                if (ResponseObject.isOk(response)) {
                    val result = response!!.result
                    EditPetActivity.start(requireContext(), result.data)
                }
            }

            override fun onError(error: Exception?) {
                closeProgressDialog()
            }

        })
    }
    /**
     * The match is case-sensitive and uses substrings. For example, keyword "12" matches a pet
     * named "Bo12" or a device IMEI "861200". An empty keyword matches every pet. Pets without a
     * device are matched on name alone.
     */
    private fun searchKeyWord(name: String) {
        mSearchList.clear()
        val filteredList = mPetList.filter { petListBean ->
            petListBean.name.contains(name) ||
                    (petListBean.device != null && petListBean.device.imei.contains(name))
        }
        for (petListBean in filteredList) {
            mSearchList.add(petListBean)
        }
        mRefreshListView.fillData(mSearchList)
    }

    /**
     * Sets up both lateinit lists, so it must run before any load, search or reset reads them. It
     * also clears the state filter, so requests send null.
     */
    override fun loadData() {
        mPetList = mutableListOf<PetListBean>()
        mSearchList = mutableListOf<PetListBean>()
        mState = null

    }




    fun getData() {


        // A state of -1 is sent as null, which sends no state filter; the state array is sent as
        // it stands.
        NetwrokApiOpertesImpl.get().getHomePetList(PetReq(null, if (mState == -1) null else mState,
            null, mStateArray
        ),object : ResponseInterceListener<PetListResp>(context) {
            override fun onResponseData(response: ResponseObject<PetListResp>?) {
                closeProgressDialog()
                handleData(response!!.result)
            }

            override fun onErrorMessage(response: ResponseObject<PetListResp>?) {
                super.onErrorMessage(response)
                // On a server error or a network failure the list shows its network-error status
                // instead of the data.
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }

            override fun onErrorData(error: java.lang.Exception?) {
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }
        })

    }

    private fun handleData(data: PetListResp) {
        // Every successful load clears the search flag, which makes a retry reload from the server
        // instead of re-filtering.
        isSearched = false
        mPetList = data.data
        for (petListBean in mPetList) {
            // Marks the pet whose id equals mId as checked; while mId is null, no pet is marked.
            if (mId != null && petListBean.id == mId){
                petListBean.check = true
            }
        }
        if (mKeyword.isNotEmpty()){
            searchKeyWord(mKeyword)
        }else
            mRefreshListView.fillData(mPetList)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful scan (116) returns the code under "codedContent", and an empty code is
        // ignored. A finished activation (117) returns the IMEI under "EXTRA_ACTIVITY", which goes
        // straight to the bind confirmation.
        if (requestCode == 116 && resultCode == Activity.RESULT_OK) {
            val stringExtra = data?.getStringExtra("codedContent")
            if (stringExtra != null && stringExtra.isNotEmpty()) {
                checkImei(stringExtra)
            }
        } else if (requestCode ==117 &&  resultCode == Activity.RESULT_OK){
                val activityExtra = data?.getStringExtra("EXTRA_ACTIVITY")
                if (activityExtra != null){
                    showBindDialog(activityExtra)
                }
        }
    }

    private fun checkImei(imei:String){
        showProgressDialog()
        NetwrokApiOpertesImpl.get().checkImeiActive(ReqImei(imei),object :ResponseListener<Any>{
            override fun onResponse(response: ResponseObject<Any>?) {
                closeProgressDialog()
                val code = response?.code
                // Code 0 (not yet activated) opens the activation screen, whose result (117) leads
                // to the bind confirmation; code 1 leads there at once. Code 1000 shows a localized
                // message looked up by the server message, or a generic failure text when none is
                // found. Any other code is ignored.
                if (code == 0){
                    // Started with this fragment, so the activation result comes back to this
                    // onActivityResult with request code 117.
                    DeviceActivationActivity.start(this@TabDeviceListFragment, imei, 117)
                }else if (code == 1){
                    showBindDialog(imei)
                }else if (code == 1000){
                    //提示错误信息

                    val errorMsg = MainApplication.get().getErrorMsg().get(response!!.message)
                    if (!errorMsg.isNullOrEmpty()) {
                        showFailMessage(errorMsg)
                    } else {
                        val message = getString(R.string.operate_fail)
                        showFailMessage(message)
                    }


                }
            }

            override fun onError(error: java.lang.Exception?) {
                // Any transport error is shown as no network, whatever the cause.
                closeProgressDialog()
                showToast(R.string.error_no_network)
            }

        })
    }

    private fun showBindDialog(imei: String) {
        mBindDialog.txtMsg = "确定绑定设备：" + imei;
        // Replaces the earlier click listener each time, so the reused dialog always binds the
        // IMEI it currently shows.
        mBindDialog.setOnRightClickListener {
            bindImei(imei);
            mBindDialog.dismiss();
        }

        mBindDialog.show();

    }

    /**
     * 绑定设备
     * @param deviceImei
     */
    private fun bindImei(deviceImei: String) {
        // Binds the scanned IMEI to the pet recorded in bindPetId when its row was tapped.
        val bindImeiReq = BindImeiReq(bindPetId!!, deviceImei, null)
        NetwrokApiOpertesImpl.get().bindImei(bindImeiReq, object : ResponseInterceListener<Any>(mContext) {
            override fun onResponseData(response: ResponseObject<Any>?) {
                showSuccessMessage("绑定设备成功");
                // Reloads after a successful bind so the pet's row now shows the bound device.
                getData()

            }

            override fun onErrorData(error: Exception?) {
                // Only exceptions are shown here; server error responses go to the base listener's
                // default handling.
                showFailMessage(error?.message.toString())
            }
        })

    }
    fun refresh(){
    }
    /**
     * Layout inflated by the base fragment; it must contain nav_bar, refresh_listView and
     * top_search, which this fragment looks up by id.
     */
    override fun getContentViewId(): Int {
        return R.layout.fragment_device_list
    }
}

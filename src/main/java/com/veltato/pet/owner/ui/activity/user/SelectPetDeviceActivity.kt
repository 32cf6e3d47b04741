/*
 * Loads a list of the user's pets from the server and shows it. The user can filter the list by
 * pet name or device IMEI, and tapping a row either returns that pet to the caller as an activity
 * result or, in one mode, opens the pet's detail screen. The caller picks a mode through
 * toActivity. initView uses the mode to set the adapter style and search bar, initData sets the
 * title and the state filter, and getData sends one of four list requests. Every successful
 * response goes through handleData, which keeps the full list, marks the pet matching the passed
 * id as checked and re-applies any active keyword. A RefreshPet event on EventBus reloads the list
 * while the screen is alive.
 */
package com.veltato.pet.owner.ui.activity.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.basesevice.view.TopSearchView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.req.PetReq
import com.veltato.pet.owner.entitys.resp.PetListBean
import com.veltato.pet.owner.entitys.resp.PetListResp
import com.veltato.pet.owner.events.RefreshPet
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.pet.AddPetActivity
import com.veltato.pet.owner.ui.activity.pet.PetDetailActivity
import com.veltato.pet.owner.ui.adapter.SelectPetDeviceAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectPetDeviceActivity : BaseActivity() {
    /**
     * Replaced in initView by the "type" extra, which decides adapter style, title, state filter
     * and which request getData sends.
     */
    private var mType = CHANGE_PET
    private lateinit var mRefreshListView : RefreshListViewAnim<PetListBean>
    private lateinit var mAdapter: SelectPetDeviceAdapter
    /**
     * Holds the last full list from the server; onReset and searchKeyWord read it, so it must be
     * assigned in initData before either runs.
     */
    private lateinit var mPetList : List<PetListBean>
    /**
     * Reused buffer for filtered rows: it is cleared and refilled on each search rather than
     * reallocated.
     */
    private lateinit var  mSearchList : MutableList<PetListBean>
    /**
     * Chooses what the retry action does: re-filter with mKeyword when true, reload from the
     * server when false.
     */
    private var isSearched = false
    /**
     * An empty keyword means no filter, so handleData shows the whole list; any other value is
     * re-applied after each reload.
     */
    private var mKeyword = ""
    /**
     * Comes from the "id" extra, which toActivity writes as -1 when the caller passes null, so no
     * row is marked unless a pet has id -1.
     */
    private var mId : Long? = null
    /**
     * Device state sent to getPetList, where -1 becomes null (no filter); initData may override
     * the value from the extras depending on the mode.
     */
    private var mState : Int? = 1

    /**
     * Only set in CHANGE_DEVICE mode, where it replaces the single state with the list [1, 4].
     */
    private var mStateArray : MutableList<Int>? = null

    companion object {
        const val CHANGE_PET = 1  //切换宠物
        const val CHANGE_DEVICE = 2  //离线绑定
        const val CHOOSE_PET = 3  //选择宠物
        const val REGISTER_PET = 4   //登记宠物
        const val REGISTER_YEAR = 5  //登记年限
        const val OWN_PET = 6  //我有宠物
        const val CHANGE_PET_ALL = 7  //更换宠物
        const val DEVICE_REPAIR = 8

        /**
         * 跳转显示宠物、设备
         * @param type  // 类型
         * @param activity
         * @param mId // 宠物id
         * @param state // 设备状态
         */
        fun toActivity(type: Int, activity: Activity?, mId: Long?, state: Int = -1) {
            // The bundle keys "id", "type" and "state" must match those read back in initView and
            // initData; the state defaults to -1, which means no state filter.
            val intent = Intent(activity, SelectPetDeviceActivity::class.java)
            intent.putExtras(Bundle().apply { putLong("id", mId ?: -1); putInt("type", type); putInt("state", state) })
            // The caller receives the chosen pet in onActivityResult under request code 102; with
            // a null activity nothing is started.
            activity?.startActivityForResult(intent,102)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_select_pet_device
    }

    override fun initNavigationBar(): NavigationView? {
        return findViewById<NavigationView>(R.id.nav_bar)
    }

    override fun onDestroy() {
        // Pairs with the register call in initView so the event handler stops firing once the
        // screen is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(pet : RefreshPet){
       // Runs on the main thread and reloads with the current mode and state, so the list picks up
       // pet changes made elsewhere.
       getData()
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        mType = intent.extras?.getInt("type")!!
        mRefreshListView = findViewById(R.id.refresh_listView)
        mAdapter = SelectPetDeviceAdapter(this)
        // Adapter style per mode: CHANGE_PET and OWN_PET use 1 and hide the search bar, the two
        // register modes use 2, the remaining known modes use 3, and an unknown mode leaves the
        // adapter unchanged.
        when(mType){
            CHANGE_PET->{
                mAdapter.setType(1)
                findViewById<TopSearchView>(R.id.top_search).visibility = View.GONE
            }
            CHANGE_DEVICE->{
                mAdapter.setType(3)
            }
            CHOOSE_PET->{
                mAdapter.setType(3)
            }
            REGISTER_PET,REGISTER_YEAR->{
                mAdapter.setType(2)
            }
            OWN_PET ->{
                mAdapter.setType(1)
                findViewById<TopSearchView>(R.id.top_search).visibility = View.GONE
            }
            CHANGE_PET_ALL->{
                mAdapter.setType(3)
            }
            DEVICE_REPAIR->{
                mAdapter.setType(3)
            }
            else ->{

            }
        }
        mRefreshListView
            .setAdapter(mAdapter)
            .addItemDecoration(R.drawable.divider_list_comm)
            .setLoadingViewEmptyState(R.drawable.comm_new_norecord,getString(if(intent.extras?.getInt("type") == CHANGE_DEVICE) R.string.no_device_data_txt else if(intent.extras?.getInt("type") == DEVICE_REPAIR) R.string.no_device_data_txt else R.string.no_pet_data_txt))
            .setOnRetry(object : RefreshListView.OnRetry {
                override fun onRetry() {
                    if(isSearched){
                        searchKeyWord(mKeyword)
                    }else{
                        getData()
                    }
                }
            })
            .setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    val petBean = mAdapter.getItem(position) as PetListBean
                    // In OWN_PET mode this screen stays open and shows the pet's details; every
                    // other mode ends the screen with the pet as its result.
                    if(mType == OWN_PET){ //我有宠物
                        PetDetailActivity.toActivity(this@SelectPetDeviceActivity,petBean.id,false)
                    }else{
                        // name, id and avatar are always set, while the device, breed, use, birth
                        // and organization keys are added only when that part of the pet is
                        // present, so the caller must handle keys that are missing.
                        val intent = Intent()
                        intent.putExtra("name",petBean.name)
                        intent.putExtra("id",petBean.id)
                        intent.putExtra("avatar",petBean.avatar)
                        if(petBean.device != null) {
                            // A null IMEI on an existing device is returned as "-".
                            intent.putExtra("imei",petBean.device?.imei ?: "-")
                            intent.putExtra("deviceId",petBean.device.id)
                        }
                        if(petBean.breed != null) {
                            intent.putExtra("breed",petBean.breed.name)
                        }
                        if(petBean.use != null) {
                            intent.putExtra("use",petBean.use.id)
                        }
                        if(petBean.birth != null) {
                            intent.putExtra("birth",petBean.birth)
                        }
                        if(petBean.organization != null){ //机构ID
                            // The organization id is widened to Long, so the caller must read it
                            // with a Long getter.
                            intent.putExtra("organizationId",petBean.organization.id.toLong())
                            intent.putExtra("organizationName",petBean.organization.name)
                        }
                        setResult(RESULT_OK,intent)
                        finish()
                    }
                }
            })
            .setRefreshDisable()
            .setLoadMoreEnable(false)
            .setAutoRetry(false)
            .build()

        findViewById<TopSearchView>(R.id.top_search).listenEditText()
        // The hint mentions IMEI, and searchKeyWord matches both the pet name and the device IMEI.
        findViewById<TopSearchView>(R.id.top_search).setEditTextHint(getString(R.string.input_pet_imei_txt))
        findViewById<TopSearchView>(R.id.top_search).setOnSearchListener(object : TopSearchView.OnSearchListener {
            override fun onSearch(keyword: String?) {
                // Storing the keyword lets handleData re-apply the filter after a RefreshPet
                // reload.
                mKeyword = keyword!!
                searchKeyWord(keyword)
            }

            override fun onReset() {
                // This restores the full list and clears mKeyword.
                mKeyword = ""
                mRefreshListView.setData(mPetList)
            }
        })
    }

    private fun searchKeyWord(keyword: String) {
        // Case-sensitive substring match on name or IMEI. With "Milo" (no device) and "Bella"
        // (IMEI 860012), the keyword "60" keeps only Bella, "Mi" keeps only Milo and "mi" keeps
        // neither.
        mSearchList.clear()
        (mPetList.filter { it.name.contains(keyword) || (it.device != null && it.device.imei.contains(keyword)) }).forEach { keyListBean -> mSearchList.add(keyListBean) }
        mRefreshListView.fillData(mSearchList)
    }

    override fun initData() {
        mPetList = ArrayList()
        mSearchList = ArrayList()
        // Read here, so handleData's check marking and getData's state filter both depend on
        // initData running before the first load.
        mId = intent.extras?.getLong("id")
        mState = intent.extras?.getInt("state")
        when(mType){
            CHANGE_PET ->{
                findViewById<NavigationView>(R.id.nav_bar).setNavTitle(getString(R.string.choose_pet_txt))
            }
            CHANGE_DEVICE->{
                findViewById<NavigationView>(R.id.nav_bar).setNavTitle(getString(R.string.select_device_txt))
            }
            CHOOSE_PET->{
                findViewById<NavigationView>(R.id.nav_bar).setNavTitle(getString(R.string.choose_pet_txt))
            }
            REGISTER_PET,REGISTER_YEAR->{
                findViewById<NavigationView>(R.id.nav_bar).setNavTitle(getString(R.string.choose_pet_txt))
            }
            OWN_PET->{
                findViewById<NavigationView>(R.id.nav_bar).setNavTitle(getString(R.string.have_pet))
            }
            CHANGE_PET_ALL->{
                findViewById<NavigationView>(R.id.nav_bar).setNavTitle(getString(R.string.change_pet))
                findViewById<NavigationView>(R.id.nav_bar).addRightTextBar(this,R.string.add_pet,R.color.comm_send_vericode,View.OnClickListener {
                    startActivity(AddPetActivity::class.java)
                })
            }
            DEVICE_REPAIR->{
                findViewById<NavigationView>(R.id.nav_bar).setNavTitle(getString(R.string.select_device_txt))
            }
            else ->{
                findViewById<NavigationView>(R.id.nav_bar).setNavTitle(getString(R.string.choose_pet_txt))
            }
        }
        // Must run before getData: CHANGE_DEVICE swaps the single state for the list [1, 4],
        // OWN_PET and CHANGE_PET_ALL drop the state filter, DEVICE_REPAIR forces state 1, and
        // other modes keep the state from the extras.
        when(mType){
            CHANGE_DEVICE->{
                setBindRepair()
            }
            OWN_PET, CHANGE_PET_ALL->{
                mState = null
            }
            DEVICE_REPAIR->{
                mState = 1
            }
        }
        getData()
    }

    private fun setBindRepair() {
        // Replaces the single state with a set of states; getPetList receives it as its last
        // argument while the state stays null.
        mStateArray = arrayListOf(1, 4)
        mState = null
    }

    private fun getData() {
        // CHANGE_PET uses the bound-pet request, five modes share the state-filtered request, and
        // each register mode has its own request. Any other mode sends nothing.
        when (mType) {
            CHANGE_PET -> { //查询绑定成功的宠物列表
                NetwrokApiOpertesImpl.get().getLocationPetList(CommReq(), object : ResponseInterceListener<PetListResp>(this) {
                    override fun onResponseData(reponse: ResponseObject<PetListResp>?) {
                        // In every branch, a network exception and a server error message both put
                        // the list in its network-error state, which offers the retry that calls
                        // getData or searchKeyWord.
                        handleData(reponse!!.result)
                    }

                    override fun onErrorData(error: Exception?) {
                        mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                    }

                    override fun onErrorMessage(e: ResponseObject<PetListResp>?) {
                        mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                    }
                })
            }
            CHANGE_DEVICE, CHOOSE_PET, OWN_PET, CHANGE_PET_ALL, DEVICE_REPAIR->{  //根据状态查询宠物列表
                // Traced: DEVICE_REPAIR sends state 1 with no array, CHANGE_DEVICE sends null with
                // [1, 4], and CHOOSE_PET opened with the default state -1 sends null with no
                // array.
                NetwrokApiOpertesImpl.get().getPetList(PetReq(null, if(-1 == mState) null else mState, null, mStateArray), object : ResponseInterceListener<PetListResp>(this) {
                    override fun onResponseData(reponse: ResponseObject<PetListResp>?) {
                        handleData(reponse!!.result)
                    }

                    override fun onErrorData(error: Exception?) {
                        mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                    }

                    override fun onErrorMessage(e: ResponseObject<PetListResp>?) {
                        mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                    }
                })
            }
            REGISTER_PET->{ //宠物保险登记
                NetwrokApiOpertesImpl.get().getRegisterPetList(CommReq(), object : ResponseInterceListener<PetListResp>(this) {
                    override fun onResponseData(reponse: ResponseObject<PetListResp>?) {
                        handleData(reponse!!.result)
                    }

                    override fun onErrorData(error: Exception?) {
                        mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                    }

                    override fun onErrorMessage(e: ResponseObject<PetListResp>?) {
                        mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                    }
                })
            }
            REGISTER_YEAR->{ //宠物年份选择
                NetwrokApiOpertesImpl.get().getRegisterYearPetList(CommReq(), object : ResponseInterceListener<PetListResp>(this) {
                    override fun onResponseData(reponse: ResponseObject<PetListResp>?) {
                        handleData(reponse!!.result)
                    }

                    override fun onErrorData(error: Exception?) {
                        mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                    }

                    override fun onErrorMessage(e: ResponseObject<PetListResp>?) {
                        mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                    }
                })
            }
        }
    }

    private fun handleData(data: PetListResp) {
        // Cleared after every successful load, so a retry calls the server again
        // instead of filtering the cached list.
        isSearched = false
        // The previous list is dropped, so check flags set on it do not carry over; they are
        // recomputed below.
        mPetList = data.data
        for (pet in mPetList) {
            val bindDeviceId = pet.id
            // Only sets flags, never clears them. With mId 42, the pet whose id is 42 is marked
            // checked and all others keep the value from the server.
            if (mId != null && bindDeviceId == mId) {
                pet.check = true
            }
        }
        // Keeps an active search in effect across reloads, so the user sees the filtered rows
        // instead of the full list after a RefreshPet event.
        if(mKeyword.isEmpty()){
            mRefreshListView.fillData(mPetList)
        }else{
            searchKeyWord(mKeyword)
        }
    }
}

/*
 * Lets the user review the pets handed over by the previous screen, drop any of them, name the
 * fence and submit it. initData reads the "petList" extra into the list and sets the name hint
 * from the stored fence count. It uses mRefreshListView, which only initView assigns, so initView
 * must have run first. On submit, the "type" extra picks how the layout string is built, and
 * saveFence posts the request, opening FenceListActivity once the progress dialog is dismissed.
 */
package com.veltato.pet.owner.ui.activity.fence

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.CommViewHolder
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.view.ImageTextHeadView
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.BaiduLocation
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.listener.ILocationCityListener
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.bean.LatLngBean
import com.veltato.pet.owner.entitys.bean.WifiBean
import com.veltato.pet.owner.entitys.req.AddFenceReq
import com.veltato.pet.owner.entitys.resp.PetListBean
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.utils.SharedPre
import kotlinx.android.synthetic.main.activity_complete_fence_info.*

class CompleteFenceInfoActivity : BaseActivity() {
    // Built in initView and filled in initData; the delete buttons and the submit button's enabled
    // state both read its data size.
    private  lateinit var mRefreshListView: RefreshListViewAnim<PetListBean>
    // Set in initData from the "petList" extra; the submit handler takes the pet ids from this
    // list.
    private lateinit var mPetList: List<PetListBean>
    override fun getContentViewId(): Int = R.layout.activity_complete_fence_info
    override fun initNavigationBar(): NavigationView? = findViewById(R.id.nav_bar)
    override fun initView() {
        mRefreshListView=findViewById(R.id.refresh_listView)
        mRefreshListView.setAdapter(R.layout.item_fence_pet,object : RefreshListView.OnListConvert<PetListBean>{
            override fun convert(holder: CommViewHolder?, bean: PetListBean?, i: Int) {
                // A row with no holder or bean is left unbound.
                if (holder==null||bean==null) return
                holder.setText(R.id.petname,bean.name)
                holder.setText(R.id.petIMEI,bean.device.imei)
                val itvHead=holder.getView<ImageTextHeadView>(R.id.itv_head)
                itvHead.setContent(bean.avatar,bean.name)
                holder.setOnClickListener(R.id.tv_delete,object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        // i is the position captured when the row was bound. notifyDataSetChanged
                        // rebinds every row, so each delete button then holds its new position.
                        mRefreshListView.adapter.removeData(i)
                        mRefreshListView.adapter.notifyDataSetChanged()
                        val btnSubmit=findViewById<TextView>(R.id.btn_submit)
                        // Submit stays enabled only while a pet remains; deleting the last of one
                        // pet gives size 0, which disables it and shows the empty state.
                        btnSubmit.isEnabled=mRefreshListView.dataSize!=0
                        if (mRefreshListView.dataSize==0){
                            // Once the last pet is removed, the list switches to the empty status instead
                            // of showing an empty adapter.
                            mRefreshListView.setLoadingStatus(RefreshListView.TYPE_EMPTY)
                        }
                    }
                })
            }
        }).setRefreshDisable()
            .addItemDecoration(R.drawable.divider_list_comm)
            .setLoadingViewEmptyState(R.drawable.comm_new_norecord,"可返回上一页添加宠物",false)
            .setOnRetry(object : RefreshListView.OnRetry{
                // Refresh is disabled, so a retry reloads nothing and only shows the empty status
                // again.
                override fun onRetry() {
                    apply {
                        mRefreshListView.setLoadingStatus(RefreshListView.TYPE_EMPTY)
                    }
                }
            })
            .build()
        val btnSubmit=findViewById<TextView>(R.id.btn_submit)
        btnSubmit.setOnClickListener {
            // With no extra the type is 1; a type other than 1, 2 or 9 matches no branch and sends
            // nothing.
            val type=intent.getIntExtra("type",1)
            mPetList?.apply {
                val petIdList=ArrayList<Long>()
                mPetList.forEach {
                    petIdList.add(it.id)
                }
                val sharedPre=SharedPre.getInstance(this@CompleteFenceInfoActivity)
                // Stored count plus one; a stored 3 makes the default name the prefix followed by
                // 4, matching the hint set in initData.
                val fenceNum=sharedPre.fenceNum+1
                var layout=""
                when(type){
                    1,2->{
                        layout=intent.getStringExtra("layout")
                        // A name that is empty after right-trimming falls back to the numbered
                        // default.
                        val fenceName = if(TextUtils.isEmpty(et_fence_name.getRightTrimText())) "围栏" + fenceNum else et_fence_name.getRightTrimText()
                        val addFenceReq=AddFenceReq(fenceName,type,layout,petIdList)
                        saveFence(addFenceReq)
                    }
                    9->{
                        // For type 9 the request is built inside the location callback, so nothing
                        // is sent until a location result arrives.
                        val baiduLocal=BaiduLocation(this@CompleteFenceInfoActivity,object : ILocationCityListener{
                            override fun onLocationResult(lng: JMLatLng, province: String?, city: String?) {
                                // LatLngBean takes longitude before latitude.
                                val latLng=LatLngBean(lng.longitude,lng.latitude)
                                val wifiName=intent.getStringExtra("wifiName")
                                val mac=intent.getStringExtra("mac")
                                val wifiObject=WifiBean(wifiName,mac,latLng,200f)
                                // For type 9 the layout is the JSON of the Wi-Fi name, MAC,
                                // position and the fixed value 200f.
                                layout= Gson().toJson(wifiObject)
                                val fenceName = if(TextUtils.isEmpty(et_fence_name.getRightTrimText())) "围栏" + fenceNum else et_fence_name.getRightTrimText()
                                val addFenceReq=AddFenceReq(fenceName,type,layout,petIdList)
                                saveFence(addFenceReq)
                            }
                        })
                        baiduLocal.onLocation()
                    }
                }
            }

        }
    }
    override fun initData() {
        // The cast assumes the extra is an ArrayList of PetListBean.
        mPetList=intent.getSerializableExtra("petList") as ArrayList<PetListBean>
        val sharedPre=SharedPre.getInstance(this)
        val fenceNum=sharedPre.fenceNum
        et_fence_name.tvRight.setHint("围栏"+(fenceNum+1))
        et_fence_name.tvRight.setEditMaxLength(20)
        // The name field blocks spaces and holds at most 20 characters.
        setEditTextInhibitInputSpace(et_fence_name.tvRight as EditText)
        mRefreshListView.fillData(mPetList)
        val btnSubmit=findViewById<TextView>(R.id.btn_submit)
        // An empty pet list from the previous screen leaves submit disabled from the start.
        btnSubmit.isEnabled=mRefreshListView.dataSize!=0
    }
    private fun saveFence(addFenceReq:AddFenceReq){
        showProgressDialog(R.string.loading_str)
        NetwrokApiOpertesImpl.get().addFence(addFenceReq,object : ResponseInterceListener<Any>(this){
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                val message = getString(R.string.add_new_fence_success)
                showSuccessMessage(message)
                // The fence list opens only when the progress dialog is dismissed, not as soon as
                // the response arrives.
                mProgressDialog.setOnDismissListener {
                    val intent=Intent(this@CompleteFenceInfoActivity, FenceListActivity::class.java)
                    // If FenceListActivity is already in the back stack, CLEAR_TOP finishes the
                    // activities above it, this one included.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                }

            }

            // Errors trigger no action in this override.
            override fun onErrorData(error: Exception?) {
            }
        })
    }
}

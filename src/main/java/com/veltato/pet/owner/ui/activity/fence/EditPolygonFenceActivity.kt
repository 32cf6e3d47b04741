/*
 * Lets the user change an existing fence's polygon, name and linked pets on a map, then sends the
 * changes as one edit request. The fence detail comes in through the intent in initNavigationBar,
 * and initView reads it, so it relies on that method having run first. The map's ready callback
 * builds a MapPolygonEditManager that handles the drawing and undo. The manager's isEdited flag,
 * isEditName and isSelectPet together decide through changeSaveBtn whether saving is allowed. A
 * two-step guide overlay appears until the user has gone through both steps once.
 */
package com.veltato.pet.owner.ui.activity.fence

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.mapapi.map.TextureMapView
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.view.ClearEditText
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.map.sdk.JMTextureMap
import com.fennovel.map.sdk.base.IBaseMap
import com.fennovel.map.sdk.listener.IMapInitCallback
import com.veltato.comm.popupwindow.CommonPopupWindow
import com.veltato.comm.popupwindow.MyCommonPop
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.MapControlCallbackImpl
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.AddFenceReq
import com.veltato.pet.owner.entitys.resp.FenceDetailBean
import com.veltato.pet.owner.entitys.resp.PetListBean
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.view.MapControlView
import com.veltato.pet.owner.utils.MapPolygonEditManager
import com.veltato.pet.owner.utils.SharedPre

import java.io.Serializable

class EditPolygonFenceActivity :BaseActivity(), IMapInitCallback{

    private lateinit var mMapView: TextureMapView
    private lateinit var mMap: IBaseMap
    private lateinit var mFenceDetail : FenceDetailBean
    private lateinit var mManager : MapPolygonEditManager
    private lateinit var mSaveTxt : TextView
    lateinit var mFenceName : String
    /**
     * Becomes true whenever the rename popup is confirmed, even if the text is the same as before.
     */
    var isEditName = false
    private var isSelectPet = false
    /**
     * Guide step shown by the overlay, only ever 1 or 2; the btn_know handler moves between them.
     */
    private var mStep : Int = 1
    lateinit var mChangeFenceNamePop : MyCommonPop
    override fun getContentViewId(): Int {
        return R.layout.activity_edit_polygon_fence
    }

    override fun initNavigationBar(): NavigationView? {
        // The non-null cast throws if the "fenceDetail" extra is missing or is not a
        // FenceDetailBean.
        mFenceDetail = intent?.extras?.getSerializable("fenceDetail") as FenceDetailBean
        mSaveTxt = findViewById<NavigationView>(R.id.nav_bar).addRightTextBar(this,R.string.save_str,R.color.common_text_2, object : View.OnClickListener{
            override fun onClick(v: View?) {
                val petIds = arrayListOf<Long>()
                // Pet ids come from mFenceDetail.pets, which onActivityResult replaces after a new
                // pet selection, so the latest selection is what gets saved.
                mFenceDetail.pets.forEach {
                    petIds.add(it.id)
                }
                // Fallback name number is the stored fence count plus one, so with a count of 3
                // the default name ends in 4.
                val fenceNum = SharedPre.getInstance(this@EditPolygonFenceActivity).fenceNum+1
                // mFenceName can only be empty if the fence arrived with an empty name, because
                // the popup never stores empty input.
                val name = if (TextUtils.isEmpty(mFenceName)){"围栏$fenceNum"} else {mFenceName}
                // The last argument ties the request to the existing fence id, and the point list
                // is read from the manager at click time, so it includes every edit and undo made
                // so far.
                val data = AddFenceReq(name,1,mManager.latLngList,petIds,mFenceDetail.id)
                saveData(data)
            }
        })
        // Starts disabled; only changeSaveBtn turns it on once something has changed.
        mSaveTxt.isEnabled = false
        return findViewById(R.id.nav_bar)
    }

    override fun initData() {

    }

    override fun initView() {
        mMap = JMTextureMap()
        mMapView = findViewById(R.id.fence_edit_polygon_map_view)
        mMap.initMap(this,mMapView,this)
        // The working name starts as the fence's current name.
        mFenceName = mFenceDetail.name
        mChangeFenceNamePop = MyCommonPop(this,contentView,R.layout.comm_input_pop,true,object : CommonPopupWindow.ViewInterface{
            override fun onCreate(view: View) {
                val clearEditText = view.findViewById<View>(R.id.clear_edit) as ClearEditText
                clearEditText.setText(mFenceName)
                clearEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.common_font_size_16))
                clearEditText.hint = "请输入围栏名称"
                clearEditText.setHintTextColor(resources.getColor(R.color.common_line))
                val cancelBtn = view.findViewById<View>(R.id.btn_cancel) as Button
                val saveBtn = view.findViewById<View>(com.fennovel.basesevice.R.id.btn_confirm) as Button
                saveBtn.setTextColor(resources.getColor(R.color.comm_send_vericode))
                saveBtn.text = "确认"
                cancelBtn.setOnClickListener {
                    // Cancel puts back the last accepted name, so the popup reopens without the
                    // discarded text.
                    clearEditText.setText(mFenceName)
                    mChangeFenceNamePop.dismiss()
                }
                saveBtn.setOnClickListener {
                    val name = clearEditText.text.toString()
                    // Empty input keeps the previous name; whitespace-only text does not count as
                    // empty and is accepted.
                    mFenceName = if (name == ""){mFenceName}else{name}
                    isEditName = true
                    clearEditText.setText(mFenceName)
                    mChangeFenceNamePop.dismiss()
                    changeSaveBtn()
                }
            }
        })
        findViewById<TextView>(R.id.tv_edit_name).setOnClickListener {
            showEditFencePop()
        }
        findViewById<TextView>(R.id.tv_relate_pet).setOnClickListener{
            val bundle = Bundle()
            bundle.putBoolean("isNew", false)
            bundle.putSerializable("petList",mFenceDetail.pets as Serializable)
            val intent = Intent(this@EditPolygonFenceActivity, FenceSelectPetActivity::class.java)
            intent.putExtras(bundle)
            // Request code 102 is the one onActivityResult checks for.
            startActivityForResult(intent,102)
        }
        findViewById<TextView>(R.id.btn_know).setOnClickListener{
            // Step 1 moves to the second tip; step 2 hides the overlay and resets the tip text and
            // image to step 1, so a later guideClick shows the guide from the start.
            if (mStep == 1){
                findViewById<TextView>(R.id.tv_tip).text = getString(R.string.guide_change_line_02_tips)
                findViewById<ImageView>(R.id.img_tips).setImageResource(R.drawable.step_img_edit_02)
                mStep = 2
            }else if (mStep == 2){
                findViewById<RelativeLayout>(R.id.ll_guide_layout).visibility = View.GONE
                findViewById<TextView>(R.id.tv_tip).text = getString(R.string.guide_change_line_01_tips)
                findViewById<ImageView>(R.id.img_tips).setImageResource(R.drawable.step_img_edit_01)
                mStep = 1
                // The guide is marked as seen only after both steps are finished; closing the
                // screen earlier means it shows again next time.
                if (!SharedPre.getInstance(this).fenceEditGuide){
                    SharedPre.getInstance(this).saveFenceEditGuide(true)
                }
            }
        }
        // The overlay stays hidden unless the guide has not yet been completed.
        if (!SharedPre.getInstance(this).fenceEditGuide){
            findViewById<RelativeLayout>(R.id.ll_guide_layout).visibility = View.VISIBLE
        }
    }

    private fun showEditFencePop() {
        mChangeFenceNamePop.showAtCenter()
    }

    override fun onMapReady() {
        // the edit manager works on a copy of the fence's points
        val points = ArrayList(mFenceDetail.polygonLayout)
        mManager = MapPolygonEditManager(this,mMap,points)
        findViewById<MapControlView>(R.id.fence_edit_polygon_map_controlView).setMapOnCall(mMap,mMapView,object : MapControlCallbackImpl() {
            override fun revokeClick() {
                super.revokeClick()
                mManager.revoke()
            }

            override fun guideClick() {
                super.guideClick()
                findViewById<RelativeLayout>(R.id.ll_guide_layout).visibility = View.VISIBLE
            }

        })
        // Enables undo and the guide button, turns off the location button, and does not centre
        // the map on the user.
        findViewById<MapControlView>(R.id.fence_edit_polygon_map_controlView).setRevokeFlag(true)
        findViewById<MapControlView>(R.id.fence_edit_polygon_map_controlView).setLocationFlag(false)
        findViewById<MapControlView>(R.id.fence_edit_polygon_map_controlView).setGuideFlag(true)
        findViewById<MapControlView>(R.id.fence_edit_polygon_map_controlView).locationMe(false)
    }

    override fun onMapLoaded() {

    }

    fun changeSaveBtn(){
        // Saving is enabled if the shape, the name or the pet selection has changed.
        val flag = (mManager.isEdited || isEditName || isSelectPet)
        if (flag){
            mSaveTxt.setTextColor(resources.getColor(R.color.comm_send_vericode))
        }else{
            mSaveTxt.setTextColor(resources.getColor(R.color.common_text_2))
        }
        mSaveTxt.isEnabled = flag
    }

    private fun saveData(data: AddFenceReq){
        showProgressDialog(R.string.loading_str)
        NetwrokApiOpertesImpl.get().editFence(data,object : ResponseInterceListener<Any>(this) {
            override fun onResponseData(reponse: ResponseObject<Any>?) {
                // On success the screen shows a message and finishes once that dialog is
                // dismissed.
                finishWhenSuccessDialogDismiss(getString(R.string.edit_fence_success_txt))
            }

            override fun onErrorData(error: Exception?) {

            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The map is released after the base class has done its own teardown.
        mMap.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 22 from the pet picker counts; any other result leaves the current pets
        // unchanged.
        if (requestCode == 102 && resultCode == 22){
            mFenceDetail.pets = data?.getSerializableExtra("petList") as ArrayList<PetListBean>
            // Marked as changed even if the same pets were picked again.
            isSelectPet = true
            changeSaveBtn()
        }
    }
}

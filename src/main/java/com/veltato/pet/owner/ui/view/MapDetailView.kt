/*
 * Shows a popup card for one pet on the home map and sends its buttons to the pet's detail, alarm,
 * repair, history-track and trace screens. The constructor inflates the layout and wires the
 * clicks. setContent then fills the card from a MapPetBean and keeps it in mData, which every
 * click branch reads. The address arrives later from an asynchronous lookup, so its callbacks
 * first check that they still belong to the latest bean.
 */
package com.veltato.pet.owner.ui.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.fennovel.basesevice.utils.DateToStringUtils
import com.fennovel.basesevice.view.ImageTextHeadView
import com.fennovel.map.sdk.JMLatLng
import com.fennovel.map.sdk.Util
import com.fennovel.map.sdk.listener.IGetAddressCallback
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.MainDevice
import com.veltato.pet.owner.entitys.resp.MainPet
import com.veltato.pet.owner.entitys.resp.MapPetBean
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.pet.PetDetailActivity
import com.veltato.pet.owner.ui.activity.pet.PetTrackActivity
import com.veltato.pet.owner.ui.activity.pet.PlayTrackActivity
import com.veltato.pet.owner.ui.activity.pet.WarnDetailActivity
import com.veltato.pet.owner.ui.activity.user.DeviceRepairActivity

class MapDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Kept from the constructor; onClick casts it to BaseActivity, so this view must be created
     * with a BaseActivity context.
     */
    private lateinit var mContext: Context
    private lateinit var mImageHead: ImageTextHeadView
    private lateinit var mPetName: TextView
    private lateinit var mPetImei: TextView
    private lateinit var mBattery: BatteryViewIn
    private lateinit var mTime: TextView
    private lateinit var mAddress: TextView
    private lateinit var mLocation: ImageView
    /**
     * Bean from the last setContent call, or null before that; address callbacks compare it by
     * identity to drop stale results.
     */
    private var mData: MapPetBean? = null

    init {
        mContext = context
        initView(context)
    }

    /**
     * Inflates with attachToRoot true, so the returned view is this layout and ids resolve on
     * either; init runs it once, before any field is read.
     */
    fun initView(context: Context) {
        val view: View = LayoutInflater.from(context).inflate(R.layout.in_home_map_pop, this, true)
        mImageHead = view.findViewById(R.id.image_head)
        mPetName = view.findViewById(R.id.txt_name)
        mPetImei = view.findViewById(R.id.txt_imei)
        mBattery = view.findViewById(R.id.my_battery_view)
        mTime = view.findViewById(R.id.txt_time)
        mAddress = view.findViewById(R.id.txt_addr)
        mLocation = view.findViewById(R.id.btn_location)
        mImageHead.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.home_list_func_alarm).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.home_list_func_repair).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.home_list_func_track).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.home_list_func_trace).setOnClickListener(this)
    }

    /**
     * Only the location button takes an outside listener; the head and the four function rows all
     * go to this view's own onClick.
     */
    fun setClickListener(click: OnClickListener) {
        mLocation.setOnClickListener(click)
    }

    fun setContent(petBean: MapPetBean) {
        mData = petBean
        mImageHead.setContent(petBean.avatar, petBean.name)
        mPetName.text = petBean.name
        mPetImei.text = "IMEI：" + petBean.device.imei
        // With no battery data the capacity is set to null; otherwise the electric value is passed
        // as text, e.g. 80 becomes "80".
        petBean.device?.let {
            it.battery?.let { battery ->
                mBattery.setCapacity(battery.electric.toString())
            } ?: run {
                mBattery.setCapacity(null)
            }
            // Time and address change only when the device reports a location, and the address
            // lookup also needs both coordinates non-null.
            it.location?.let { location ->
                mTime.text = mContext.getString(
                    R.string.track_time,
                    DateToStringUtils.timeStamp2Date(location.time, null)
                )
                if (location.latitude != null && location.longitude != null) {
                    var mConvertGPS = JMLatLng(location.latitude!!, location.longitude!!)
                    // The point is converted with Util.gcj02covertToBd09 and then resolved to an
                    // address asynchronously, with the result coming back through this callback.
                    Util.getAddress(mContext, Util.gcj02covertToBd09(mConvertGPS), object : IGetAddressCallback {
                        override fun onGetAddress(pAddress: String?) {
                            // If setContent ran again for another pet before this answer came
                            // back, mData is no longer this bean, so the old address is dropped
                            // instead of overwriting the new card.
                            if (mData !== petBean) return
                            mAddress.text = pAddress
                        }

                        override fun onGetFail() {
                            if (mData !== petBean) return
                            mAddress.text = "地址解析中..."
                        }

                    })
                }
            }
        }
    }

    override fun onClick(view: View?) {
        // Branches guarded with ?. do nothing until setContent has run.
        when (view!!.id) {
            R.id.image_head -> {    // 宠物详情
                mData?.let {
                    (mContext as BaseActivity).startActivity(
                        Intent().putExtra(
                            "id",
                            it.id
                        ).setClass(mContext as Context, PetDetailActivity::class.java)
                    )
                }
            }
            R.id.home_list_func_alarm -> {  // 告警信息
                mData?.run {
                    // Built from the bean's id, name, avatar, device id and IMEI, with -1 for the
                    // other three values, and passed as a Serializable under "pet".
                    var pet = MainPet(
                        this.id, this.name, this.avatar, -1, -1, -1,
                        MainDevice(this.device.id, this.device.imei)
                    )
                    (mContext as BaseActivity).startActivity(
                        WarnDetailActivity::class.java,
                        Bundle().apply{
                            putSerializable("pet", pet)
                        }
                    )
                }
            }
            R.id.home_list_func_repair -> {  // 设备维修
                (mContext as BaseActivity).startActivity(
                    DeviceRepairActivity::class.java, Bundle().apply {
                        // mData is dereferenced directly here, so setContent must have run before
                        // this row is clicked.
                        putString("imei", mData!!.device.imei)
                        putLong("id", mData!!.id)
                    }
                )
            }
            R.id.home_list_func_track -> {  // 历史轨迹
                mData?.run {
                    (mContext as BaseActivity).startActivity(
                        PetTrackActivity::class.java,
                        Bundle().apply {
                            // this@run is the bean from mData, so the extras are its device IMEI
                            // and pet id.
                            putString("imei", this@run.device.imei)
                            putLong("id", this@run.id)
                        }
                    )
                }
            }
            R.id.home_list_func_trace -> {  // 运动轨迹
                mData?.let {
                    // Same MainPet shape as in the alarm branch, sent to PlayTrackActivity.
                    var pet = MainPet(
                        it.id, it.name, it.avatar, -1, -1, -1,
                        MainDevice(it.device.id, it.device.imei)
                    )
                    (mContext as BaseActivity).startActivity(
                        PlayTrackActivity::class.java,
                        Bundle().apply { putSerializable("pet", pet) }
                    )
                }
            }
        }
    }
}

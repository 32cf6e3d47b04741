package com.veltato.pet.owner.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.bean.NotifiPushModel
import com.veltato.pet.owner.entitys.resp.UnReadResp
import com.veltato.pet.owner.events.RefreshPet
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.push.MyReceiver
import com.veltato.pet.owner.ui.activity.user.DeviceRepairListActivity
import com.veltato.pet.owner.ui.activity.user.MyMsgActivity
import com.veltato.pet.owner.ui.fragment.BaseFragment
import com.veltato.pet.owner.ui.fragment.main.MapFragment
import com.veltato.pet.owner.ui.fragment.main.MeFragment
import com.veltato.pet.owner.ui.fragment.main.PetFragment
import com.veltato.pet.owner.ui.fragment.main.TabDeviceListFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Main screen: the pet, map, device-list and me tabs, switched by the bottom bar. All four
 * fragments are added at once and then shown or hidden, so each loads its data on start (the me
 * tab's user-info request is what fills MainApplication.userInfo).
 */
class MainActivity : BaseActivity() {

    private val mPetFragment = PetFragment()
    private val mMapFragment = MapFragment()
    private val mDeviceListFragment = TabDeviceListFragment()
    private val mMeFragment = MeFragment()
    private val mFragments = arrayOf<BaseFragment>(mPetFragment, mMapFragment, mDeviceListFragment, mMeFragment)
    private val mTabIds = intArrayOf(R.id.tab_pet, R.id.tab_map, R.id.tab_device, R.id.tab_me)
    private var mCurrentTab = 0

    override fun getContentViewId(): Int = R.layout.activity_main

    // Each tab fragment has its own navigation bar.
    override fun initNavigationBar(): NavigationView? = null

    override fun initView() {
        val transaction = supportFragmentManager.beginTransaction()
        mFragments.forEachIndexed { i, fragment ->
            transaction.add(R.id.main_container, fragment)
            if (i != mCurrentTab) transaction.hide(fragment)
        }
        transaction.commit()
        findViewById<RadioGroup>(R.id.main_tab_group).setOnCheckedChangeListener { _, checkedId ->
            showTab(mTabIds.indexOf(checkedId))
        }
        findViewById<RadioButton>(mTabIds[mCurrentTab]).isChecked = true
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        handlePush(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handlePush(intent)
    }

    private fun showTab(index: Int) {
        mTabIds.forEachIndexed { i, id ->
            findViewById<RadioButton>(id).setTextColor(
                resources.getColor(if (i == index) R.color.comm_send_vericode else R.color.common_text_2)
            )
        }
        if (index < 0 || index == mCurrentTab) return
        supportFragmentManager.beginTransaction()
            .hide(mFragments[mCurrentTab])
            .show(mFragments[index])
            .commit()
        mCurrentTab = index
        // Each tab sets its own status bar look, so it is applied again when the tab comes back.
        when (index) {
            0 -> mPetFragment.setStatusBar()
            1 -> mMapFragment.setStatusBar()
            2 -> mDeviceListFragment.setStatusBar()
            3 -> mMeFragment.setStatusBar()
        }
    }

    /**
     * Makes the pet the main pet on the platform; the pet tab then reloads it.
     */
    fun setMainPet(id: Long) {
        mPetFragment.setMainPet(id)
    }

    override fun onResume() {
        super.onResume()
        NetwrokApiOpertesImpl.get().getAllUnReadCount(object : ResponseListener<UnReadResp> {
            override fun onResponse(reponse: ResponseObject<UnReadResp>?) {
                if (ResponseObject.isOk(reponse)) {
                    MainApplication.get().unReadCount = reponse!!.result.data
                    // Only tabs whose views exist can show the badge; the others read the count
                    // when they are created.
                    if (mPetFragment.view != null) mPetFragment.refreshMsg()
                    if (mMapFragment.view != null) mMapFragment.refreshMsg()
                    if (mMeFragment.view != null) mMeFragment.refreshMsg()
                }
            }

            override fun onError(error: Exception?) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The pet tab starts the pet picker on this activity, so the chosen pet arrives here.
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            setMainPet(data.getLongExtra("id", -1L))
        }
    }

    /**
     * A pet added, edited or bound elsewhere: the map reloads its pets when it is next resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshPet) {
        mMapFragment.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * A tapped push notification opens the screen for its type, as MyReceiver does for a
     * notification the push service shows itself.
     */
    private fun handlePush(intent: Intent?) {
        if (intent == null || !intent.getBooleanExtra(MyReceiver.JPUSH_CLICK, false)) return
        val model = intent.getSerializableExtra(MyReceiver.JPUSH_MODEL) as NotifiPushModel? ?: return
        when (model.type) {
            NotifiPushModel.WARNING -> startActivity(MyMsgActivity::class.java)
            NotifiPushModel.NECKLET_REPAIR -> startActivity(DeviceRepairListActivity::class.java)
            NotifiPushModel.SYSTEM_UPDATE_NOTIFICATION, NotifiPushModel.SYSTEM_ELSE ->
                startActivity(MyMsgActivity::class.java, Bundle().apply { putInt("type", 3) })
        }
    }
}

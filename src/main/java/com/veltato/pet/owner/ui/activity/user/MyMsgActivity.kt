package com.veltato.pet.owner.ui.activity.user

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.MyTabLayHelper2
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.PlatUnRedResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.fragment.msg.PlatMsgFragment
import com.veltato.pet.owner.ui.fragment.msg.SystemMsgFragment
import com.veltato.pet.owner.ui.fragment.msg.WaringMsgFragment

/**
 * Message centre: warning, platform and system messages in tabs. The extra "type" = 3 opens the
 * system tab.
 */
class MyMsgActivity : BaseActivity() {

    companion object {
        const val PLAT_TAB = 1
        const val SYSTEM_TAB = 2
    }

    private val mPlatFragment = PlatMsgFragment()
    private val mSystemFragment = SystemMsgFragment()
    private val mFragments = arrayOf<Fragment>(WaringMsgFragment(), mPlatFragment, mSystemFragment)
    private val mTitles = arrayOf("报警消息", "平台消息", "系统消息")
    private lateinit var mTabHelper: MyTabLayHelper2

    override fun getContentViewId(): Int = R.layout.activity_my_msg

    override fun initNavigationBar(): NavigationView? {
        val navBar = findViewById<NavigationView>(R.id.nav_bar)
        // Marks everything read on the tab shown. Warnings are all marked read when their tab
        // opens.
        navBar.addRightTextBar(this, R.string.read_all, R.color.comm_send_vericode, View.OnClickListener {
            when (findViewById<ViewPager>(R.id.msg_view_pager).currentItem) {
                PLAT_TAB -> mPlatFragment.getReadAllMsg("")
                SYSTEM_TAB -> mSystemFragment.getReadAllMsg()
            }
        })
        return navBar
    }

    override fun initView() {
        val viewPager = findViewById<ViewPager>(R.id.msg_view_pager)
        // All three pages stay created, so the system tab can report its unread mark at once.
        viewPager.offscreenPageLimit = mFragments.size - 1
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = mFragments[position]

            override fun getCount(): Int = mFragments.size

            override fun getPageTitle(position: Int): CharSequence = mTitles[position]
        }
        val tabLayout = findViewById<TabLayout>(R.id.msg_tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        mTabHelper = MyTabLayHelper2(this, tabLayout, viewPager)
        mTabHelper.getNewTabLayout(mTitles, 0)
    }

    override fun initData() {
        if (intent.getIntExtra("type", -1) == 3) {
            findViewById<ViewPager>(R.id.msg_view_pager).currentItem = SYSTEM_TAB
        }
        NetwrokApiOpertesImpl.get().getPlatUnReadCount(object : ResponseListener<PlatUnRedResp> {
            override fun onResponse(reponse: ResponseObject<PlatUnRedResp>?) {
                if (ResponseObject.isOk(reponse)) {
                    setPlatMsgFlag(reponse!!.result.data.count > 0)
                }
            }

            override fun onError(error: Exception?) {
            }
        })
    }

    fun setSystemMsgFlag(flag: Boolean) {
        mTabHelper.getTab2(SYSTEM_TAB).visibility = if (flag) View.VISIBLE else View.GONE
    }

    fun setPlatMsgFlag(flag: Boolean) {
        mTabHelper.getTab2(PLAT_TAB).visibility = if (flag) View.VISIBLE else View.GONE
    }
}

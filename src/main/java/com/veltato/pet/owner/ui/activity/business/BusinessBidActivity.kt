/*
 * Entry screen for bids. The nav bar's right text opens the bid record list, and two rows open the
 * certificate registration and certificate year bid screens.
 */
package com.veltato.pet.owner.ui.activity.business

import android.view.View
import android.widget.RelativeLayout
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.ui.activity.BaseActivity

class BusinessBidActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_business_bid

    override fun initNavigationBar(): NavigationView? {
        findViewById<NavigationView>(R.id.nav_bar).addRightTextBar(this, R.string.bid_recode_str, R.color.comm_send_vericode,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        startActivity(BidRecordListActivity::class.java)
                    }
                })
        return findViewById<NavigationView>(R.id.nav_bar)
    }

    override fun initData() {

    }

    override fun initView() {
        // Each row only starts its screen with no extras, and nothing is passed back.
        findViewById<RelativeLayout>(R.id.rl_certificate_register).setOnClickListener {
            startActivity(CertificateRegisterActivity::class.java)
        }

        findViewById<RelativeLayout>(R.id.rl_certificate_year).setOnClickListener {
            startActivity(CertificateYearBidActivity::class.java)
        }

    }
}

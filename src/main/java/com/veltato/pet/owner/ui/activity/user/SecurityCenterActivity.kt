/*
 * Security settings screen with two entries. The phone entry opens ForgetPwdActivity with argument
 * 1. The password entry opens ChangePasswordActivity.
 */
package com.veltato.pet.owner.ui.activity.user

import com.fennovel.basesevice.view.LinearItemView
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.ui.activity.BaseActivity

class SecurityCenterActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_security_center

    override fun initNavigationBar(): NavigationView? = findViewById(R.id.nav_bar)

    override fun initView() {
        findViewById<LinearItemView>(R.id.txt_update_phone).setOnClickListener {
            ForgetPwdActivity.toActivity(this, 1)
        }
        findViewById<LinearItemView>(R.id.txt_update_pwd).setOnClickListener {
            startActivity(ChangePasswordActivity::class.java)
        }
    }


    /**
     * No data is loaded; both entries are wired up in initView.
     */
    override fun initData() {
    }
}

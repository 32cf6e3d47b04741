/*
 * First-run guide screen: it shows three local guide images in a BGABanner with no navigation bar
 * and a status bar set through ImmersionBar. Tapping the enter view stores the USED_BEFORE flag.
 * It then opens MainActivity when the application has a non-empty token, or LoginActivity
 * otherwise, and finishes itself.
 */
package com.veltato.pet.owner.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.bgabanner.BGALocalImageSize

import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.MainApplication
import com.veltato.pet.owner.R
import com.veltato.pet.owner.utils.SharedPre
import kotlinx.android.synthetic.main.activity_guide.*

class GuideBannerActivity : BaseActivity() {


    override fun initNavigationBar(): NavigationView? {
        // Returning null means this screen has no navigation bar.
        return null
    }

    override fun  initStatusBar(view: View?){
        // The status bar uses the guide background colour with dark icons, so it blends with the
        // banner.
        ImmersionBar.with(this).titleBar(view).statusBarColor(R.color.comm_guide_bg).statusBarDarkFont(true).init()
    }

    /**
     * 初始化View
     */
    override fun initView() {
        // R.id.mGoNext is the enter view, and 0 is passed as the skip view id.
        mForegroundBanner.setEnterSkipViewIdAndDelegate(R.id.mGoNext, 0, object : BGABanner.GuideDelegate{
            override fun onClickEnterOrSkip() {
                // Storing this flag marks the guide as seen.
                SharedPre.getInstance(getActivity()).saveBoolean("USED_BEFORE", true)
                MainApplication.get().token = MainApplication.get().token

                if (!TextUtils.isEmpty(MainApplication.get().token)) {
                    startActivity(MainActivity::class.java)
                }else{
                    val bundle = Bundle()
                    startActivity(LoginActivity::class.java, bundle)
                }
                // Finishing here keeps the back button from returning to the guide.
                this@GuideBannerActivity.finish()

            }
        })
        }


    /**
     * 初始化数据
     */
    override fun initData() {
        // Size bounds the banner uses when it loads the local guide drawables.
        val import= BGALocalImageSize(720, 1280, 320f, 640f)
        mForegroundBanner.setData(import, ImageView.ScaleType.FIT_CENTER,
                R.drawable.ic_guide_1,
                R.drawable.ic_guide_2,
                R.drawable.ic_guide_3)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_guide
    }

}

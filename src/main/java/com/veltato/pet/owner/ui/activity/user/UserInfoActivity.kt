/*
 * Shows the user's profile. On creation it fetches the user detail over the network, stores it in
 * mData and fills the rows, the avatar and the ID card images from it. The edit button, avatar tap
 * and card taps all read mData, so they do nothing useful until a fetch has succeeded. The edit
 * screen is opened with request code 1000, and a result for that code triggers a refetch.
 * Scrolling the content past 10 px switches the navigation bar and status bar to a white style,
 * and scrolling back restores the tinted style.
 */
package com.veltato.pet.owner.ui.activity.user

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.entitys.BrowsImg
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.utils.GlideCircleTransform
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.resp.UserDetailBean
import com.veltato.pet.owner.entitys.resp.UserDetailResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.activity.BrowseImgActivity
import kotlinx.android.synthetic.main.user_userinfo.*

/**
 * 用户资料
 */
class UserInfoActivity : BaseActivity(){

    // Null until the first successful response, and every reader guards it with let or a safe
    // call.
    var mData: UserDetailBean?=null
    // Assigned in initNavigationBar, so reading it before that call throws.
    lateinit var navigationView:NavigationView

    override fun getContentViewId(): Int = R.layout.user_userinfo


    override fun initStatusBar(statusBar: View?) {
        // Same colour as the unscrolled branch of the scroll listener, so the bar looks unchanged
        // until the user scrolls.
        ImmersionBar.with(this).statusBarColor(R.color.comm_send_vericode).fitsSystemWindows(true).init()
    }


    override fun initNavigationBar(): NavigationView {
        navigationView = findViewById(R.id.nav_bar)
        navigationView.rightButton.setImageResource(R.drawable.comm_nav_ico_edit)

        // The whole bean is passed as the serializable "data" extra, and request code 1000 must
        // match the branch in onActivityResult that refetches after editing.
        navigationView.rightButton.setOnClickListener {
            mData?.let {
                val bundle = Bundle()
                bundle.putSerializable("data",it)
                startActivity(EditUserInfoActivity::class.java,bundle,1000)
            }
        }
        return navigationView
    }

    override fun initData() {

    }

    // The fetch starts on every creation, including recreation, rather than in initData.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getUserDetail()
    }

    override fun initView() {

        user_me_head.setOnClickListener {
            mData?.let {
                // A single-item list with index 0 is sent without an "index" extra, unlike the ID
                // card handlers.
                if(!it.avatar.isNullOrEmpty()){
                    val bundle = Bundle()
                    val data:BrowsImg = BrowsImg()
                    data.imgIndex = 0
                    data.imgPath = mData?.avatar
                    data.title = "头像"
                    bundle.putSerializable("imgList",arrayListOf<BrowsImg>(data))
                    startActivity(BrowseImgActivity::class.java,bundle)
                    return@setOnClickListener
                }
            }

        }

        rl_pet.setOnClickListener {
            SelectPetDeviceActivity.toActivity(6,this,-1L)
        }

        // The front image is required: if it is empty the handler returns before opening anything,
        // even when a back image exists. When both exist the list is front at 0 and back at 1, and
        // the browser opens on 0.
        img_face.setOnClickListener {
            var list = ArrayList<BrowsImg>()
            mData?.let {
                if(!TextUtils.isEmpty(it.idCardImgFront)){
                    val data:BrowsImg = BrowsImg()
                    data.imgIndex = 0
                    data.imgPath = mData?.idCardImgFront
                    data.title = "身份证人像面"
                    list.add(data)
                } else {
                    return@setOnClickListener
                }
            }
            mData?.let {
                if(!TextUtils.isEmpty(it.idCardImgBack)){
                    val data:BrowsImg = BrowsImg()
                    data.imgIndex = 1
                    data.imgPath = mData?.idCardImgBack
                    data.title = "身份证国徽面"
                    list.add(data)
                }
            }
            if(list.size > 0){
                val bundle = Bundle()
                bundle.putSerializable("imgList",list)
                bundle.putInt("index",0)
                startActivity(BrowseImgActivity::class.java,bundle)
            }
        }
        // Here the front is optional but the back is required. The back's index is list.size, and
        // the browser opens on list.size - 1, so it always lands on the back. With both images the
        // size is 2 and it opens at 1; with only the back the size is 1 and it opens at 0.
        img_back.setOnClickListener {
            var list = ArrayList<BrowsImg>()
            mData?.let {
                if(!TextUtils.isEmpty(it.idCardImgFront)){
                    val data:BrowsImg = BrowsImg()
                    data.imgIndex = 0
                    data.imgPath = mData?.idCardImgFront
                    data.title = "身份证人像面"
                    list.add(data)
                }

            }
            mData?.let {
                if(!TextUtils.isEmpty(it.idCardImgBack)){
                    val data:BrowsImg = BrowsImg()
                    data.imgIndex = list.size
                    data.imgPath = mData?.idCardImgBack
                    data.title = "身份证国徽面"
                    list.add(data)
                } else {
                    return@setOnClickListener
                }
            }
            if(list.size > 0){
                val bundle = Bundle()
                bundle.putSerializable("imgList",list)
                bundle.putInt("index",list.size - 1)
                startActivity(BrowseImgActivity::class.java,bundle)
            }

        }

        // Only scrollY is used. Any offset above 10 gives the white bar with a dark title and back
        // icon, and 10 or less gives the transparent bar with white icons.
        user_scroll_view.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if(scrollY > 10 ){
                nav_bar.navTitleView.setTextColor(nav_bar.getResources().getColor(R.color.common_text_1))
                nav_bar.navTitleView.visibility = View.VISIBLE
                nav_bar.rightButton.setImageResource(R.drawable.nav_ico_edit)
                nav_bar.setBackBtnImgRes(R.drawable.comm_navbar_black_back)
                nav_bar.setNavBackgroundColor(nav_bar.getResources().getColor(R.color.common_white))
                ImmersionBar.with(this).reset().statusBarColor(R.color.common_white).statusBarDarkFont(true).fitsSystemWindows(true).init()
            } else {
                nav_bar.navTitleView.setTextColor(nav_bar.getResources().getColor(R.color.common_white))
                nav_bar.setBackBtnImgRes(R.drawable.comm_navbar_white_back)
                nav_bar.rightButton.setImageResource(R.drawable.comm_nav_ico_edit)
                // Alpha 0 hides the bar background rather than removing it, and the null check
                // covers a bar with no background drawable.
                if(nav_bar.getNavBackground()!=null)
                    nav_bar.getNavBackground().setAlpha(0)
                ImmersionBar.with(this).reset().statusBarColor(R.color.comm_send_vericode).fitsSystemWindows(true).init()
            }
        }


    }


    private fun getUserDetail() {
        // Both callbacks close this dialog, so it never stays open after a reply or an error.
        showProgressDialog(R.string.loading_str)
        NetwrokApiOpertesImpl.get().getUserDetail(object :ResponseInterceListener<UserDetailResp>(this){
            override fun onResponseData(reponse: ResponseObject<UserDetailResp>?) {
                closeProgressDialog()
                // On a failed response, mData keeps its previous value and the UI is left as it
                // was.
                if(ResponseObject.isOk(reponse)){
                    // Passing isOk is taken to mean reponse is non-null; the !! throws otherwise.
                    mData = reponse!!.result.data
                    refreshUI()
                }
            }


            override fun onErrorData(error: Exception?) {
                closeProgressDialog()
            }

        })
    }


    // Does nothing while mData is null. It can run again after a refetch, overwriting the rows
    // each time.
    fun refreshUI(){
        mData?.let {
            user_name.setRightText(it.name)
            // gender true maps to the boy string and false to the girl string.
            sex.setRightText(if(it.gender) getString(R.string.userinfo_sex_boy) else getString(R.string.userinfo_sex_girl))
            phone_number.setRightText(it.phone)
            account.setRightText( it.userName)
            area.text = checkStr(it.district)
            txt_address.text = checkStr(it.address)
            // The first two characters act as a text avatar; for example, "Alexander" becomes
            // "Al", and names of two characters or fewer are shown whole.
            tv_name.text = if(it.name.length>2) it.name.substring(0,2) else it.name
            // With no avatar URL, the image view is hidden and only the text avatar shows.
            if(TextUtils.isEmpty(it.avatar)){
                user_me_head.setImageResource(0)
                user_me_head.visibility = View.GONE
                tv_name.visibility = View.VISIBLE
            } else {
                user_me_head.setImageResource(0)
                if(!TextUtils.isEmpty(it?.avatar)){
                    Glide.with(this).load(it?.avatar).listener(object:RequestListener<Drawable>{
                        // Returning false lets Glide still apply its normal failure handling to
                        // the target; the listener only switches to the text avatar.
                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            tv_name.visibility = View.VISIBLE
                            user_me_head.visibility = View.GONE
                            return false

                        }

                        // Both views end up visible on success, with the circular image drawn in
                        // user_me_head beside the text.
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            tv_name.visibility = View.VISIBLE
                            user_me_head.visibility = View.VISIBLE
                            return false
                        }
                    }).apply(RequestOptions().transform(GlideCircleTransform(this, 2, R.color.common_white_50))).into(user_me_head)

                }
            }
            // There is no else branch, so an empty URL leaves whatever the card view already
            // shows.
            if(!TextUtils.isEmpty(it.idCardImgFront)){
                Glide.with(this).load(it.idCardImgFront).apply(RequestOptions().placeholder(R.drawable.img_card_front_normal).error(R.drawable.img_card_front_normal)).into(img_face)

            }
            if(!TextUtils.isEmpty(it.idCardImgBack)){
                Glide.with(this).load(it.idCardImgBack).apply(RequestOptions().placeholder(R.drawable.img_card_back_normal).error(R.drawable.img_card_back_normal)).into(img_back)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 1000 is handled, and the refetch runs regardless of resultCode, so cancelling
        // the edit also reloads.
        when(requestCode){
            1000 -> getUserDetail()
        }
    }

    // Null or empty text is shown as "-", so those rows never appear blank.
    private fun checkStr(str:String?): String? {
        return if(str.isNullOrEmpty()) "-" else str
    }
}

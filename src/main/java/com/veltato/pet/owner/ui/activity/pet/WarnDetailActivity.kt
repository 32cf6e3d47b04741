/*
 * Shows a pet's warning history: a header with the pet's avatar, name and device IMEI sits above a
 * paged list of warnings loaded from the network. initData fills the header from the pet passed in
 * the launching intent, and onResume refreshes it with the pet-detail request. The adapter built
 * in initView labels each warning by its type code and formats its time. Its refresh and load-more
 * callbacks both call getWarnList. The list's own nested scrolling is off, so a listener on the
 * enclosing NestedScrollView restyles the bar and starts load-more at the bottom.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.support.v4.widget.NestedScrollView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fennovel.basesevice.refresh.RefreshListView
import com.gyf.immersionbar.ImmersionBar
import com.fennovel.basesevice.http.response.ResponseListener
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.utils.CommonUtils
import com.fennovel.basesevice.utils.DateUtils
import com.fennovel.basesevice.utils.GlideCircleTransform
import com.fennovel.basesevice.view.NavigationView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.PetReq
import com.veltato.pet.owner.entitys.req.WarnDetailReq
import com.veltato.pet.owner.entitys.resp.MainPet
import com.veltato.pet.owner.entitys.resp.PetDetailResp
import com.veltato.pet.owner.entitys.resp.WarnDetailBean
import com.veltato.pet.owner.entitys.resp.WarnDetailResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity

class WarnDetailActivity : BaseActivity() {

    private lateinit var mRefreshListView: RefreshListViewAnim<WarnDetailBean>
    /**
     * Read lazily from the "pet" extra. The cast fails on first use if that extra is missing or
     * not a MainPet, so the screen must be started with one under that key.
     */
    private val mPet : MainPet by lazy { intent.extras?.getSerializable("pet") as MainPet }
    override fun initNavigationBar(): NavigationView? {
        return findViewById(R.id.nav_bar)
    }

    override fun initStatusBar(view: View?) {
        ImmersionBar.with(this)
                .statusBarColor(R.color.comm_send_vericode)
                .fitsSystemWindows(true)
                .init()

    }

    override fun initView() {

        mRefreshListView = findViewById(R.id.refresh_listView)

        // Binds one warning row. Only the three known codes set tv_warn_name; any other code
        // leaves that label's text unchanged while the time is still set.
        mRefreshListView.setAdapter(R.layout.item_warn_detail, { helper, bean, position ->

            if(helper != null && bean != null) {
                // Both callbacks below pass the list's limit as pageSize and its page as pageNum.
                // Pull-to-refresh is disabled, so paging is driven by the scroll listener's
                // autoLoadMore.
                when (bean.warningTypeCode) {
                    "LOW_ELEC" -> {
                        helper.setText(R.id.tv_warn_name, "低电报警")
                    }
                    "FULL_CHARGE" -> {
                        helper.setText(R.id.tv_warn_name, "充满电报警")
                    }
                    "OUT_FENCE" -> {
                        helper.setText(R.id.tv_warn_name, "离开围栏报警")
                    }
                }
                helper.setText(R.id.tv_warn_time, DateUtils.longToDateFormat(bean.warningTime, "yyyy-MM-dd HH:mm:ss"))
            }


        }).addItemDecoration(R.drawable.divider_list_comm)
                .setLoadingViewEmptyState(R.drawable.ico_noalarm, getString(R.string.no_warn_data_txt))
                .setHeaderInfoLayoutVisible(true,false,false).formatLeftText("报警历史")
                .setRefreshEnable(false).setNestedScrollingDisabled()
                .setOnRefreshListener { page, limit ->
                    getWarnList(limit.toLong() , page.toLong())
                }
                .setOnLoadMoreListener { page, limit ->
                    getWarnList(limit.toLong() , page.toLong())
                }.build()

        // Needed because the list itself does not scroll; the outer scroll view decides when more
        // rows load.
        setScrollListener()

        findViewById<ImageView>(R.id.ime_head).setOnClickListener {
            PetDetailActivity.toActivity(this ,mPet.id )
        }
    }

    private fun setScrollListener() {
        // Runs on every scroll change. Past 10 px (for example scrollY 11) the bar turns white
        // with dark title, icons and status-bar font. From 0 to 10 it goes back to white text over
        // a transparent background and the header colour.
        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY > 10) { //状态栏
                findViewById<NavigationView>(R.id.nav_bar).run {
                    navTitleView.setTextColor(resources.getColor(R.color.common_text_1))
                    setBackBtnImgRes(R.drawable.comm_navbar_black_back)
                    setNavBackgroundColor(resources.getColor(R.color.common_white))
                }
                ImmersionBar.with(this)
                        .reset()
                        .statusBarColor(R.color.common_white )
                        .statusBarDarkFont(true)
                        .fitsSystemWindows(true)
                        .init()

            } else {
                findViewById<NavigationView>(R.id.nav_bar).run {
                    navTitleView.setTextColor(resources.getColor(R.color.common_white))
                    setBackBtnImgRes(R.drawable.comm_navbar_white_back)
                    navBackground?.alpha = 0
                }

                ImmersionBar.with(this)
                        .reset()
                        .statusBarColor(R.color.comm_send_vericode)
                        .fitsSystemWindows(true)
                        .init()
            }
            // Bottom check: with a child 1200 px tall, a viewport of 800 px and scrollY 400, 1200
            // <= 800 + 400 holds and the next page is requested.
            val view = v.getChildAt(0)
            val h = view.height
            if(h <= v.height + scrollY){
                mRefreshListView.refreshLayout.autoLoadMore()
            }
        })
    }

    /**
     * Fills the header at once from the intent's pet, before any network reply.
     */
    override fun initData() {
        val pet = mPet

        findViewById<TextView>(R.id.txt_yak_name).text = pet.name
        if(!TextUtils.isEmpty(pet.avatar)) {
            Glide.with(this).load(pet.avatar).apply(RequestOptions().transform(
                    GlideCircleTransform(this ,2 ,R.color.common_white_50))).into(findViewById<ImageView>(R.id.ime_head))
        }

        // Keeps at most the first two characters of the name: "Buddy" becomes "Bu", and a
        // two-letter name is kept whole.
        findViewById<TextView>(R.id.tv_name).text = if(pet.name.length > 2 ) pet.name.substring(0, 2) else pet.name
        findViewById<TextView>(R.id.txt_imei).text = "IMEI："+pet.device.imei

    }

    /**
     * Fires each time the screen comes to the foreground, so the header shows current detail after
     * returning from the detail screen opened by the avatar.
     */
    override fun onResume() {
        super.onResume()
        getDetail()
    }

    private fun getDetail() {
        // On error only a toast is shown and the header keeps its earlier values.
        NetwrokApiOpertesImpl.get().getPetDetail(PetReq(mPet.id), object : ResponseListener<PetDetailResp> {
            override fun onError(err: Exception?) {
                showToast(R.string.common_network_error1)
            }

            override fun onResponse(reponse: ResponseObject<PetDetailResp>?) {
                closeProgressDialog()
                // Only a successful reply updates the header. Unlike initData, an empty avatar
                // here clears the image.
                if (ResponseObject.isOk(reponse)) {
                    val imgUrl = reponse!!.result.data.avatar
                    val name = reponse!!.result.data.name

                    findViewById<TextView>(R.id.txt_yak_name).text = name
                    if (!TextUtils.isEmpty(imgUrl)) {
                        Glide.with(this@WarnDetailActivity).load(imgUrl)
                                .apply(RequestOptions().transform(
                                        GlideCircleTransform(this@WarnDetailActivity, 2, R.color.common_white_50)
                                ))
                                .into(findViewById<ImageView>(R.id.ime_head))
                    } else {
                        findViewById<ImageView>(R.id.ime_head).setImageDrawable(null)
                    }
                    findViewById<TextView>(R.id.tv_name).text = if (name.length > 2) name.substring(0, 2) else name
                }
            }

        })
    }

    /**
     * Called by the list with a page and a limit. The reply goes to the list's fillData, which
     * appends or replaces rows for that page.
     */
    private fun getWarnList(pageSize: Long? = null, pageNum: Long? = null) {

        showProgressDialog()
        val req = WarnDetailReq(mPet.id, pageSize, pageNum)
        NetwrokApiOpertesImpl.get().getWarnDetail(req, object : ResponseInterceListener<WarnDetailResp>(this) {

            override fun onResponseData(reponse: ResponseObject<WarnDetailResp>?) {
                mRefreshListView.fillData(reponse!!.result.data)
                // An empty first page gets 48 dp of top padding so the empty-state view sits below
                // the header row. Any other page, or a first page with rows, resets the padding to
                // 0.
                if (mRefreshListView.pageIndex === 1 && (reponse!!.result.data == null || reponse!!.result.data.isEmpty())) {
                    mRefreshListView.setPadding(0, CommonUtils.dip2px(this@WarnDetailActivity, 48f), 0, 0)
                } else {
                    mRefreshListView.setPadding(0, 0, 0, 0)
                }
            }

            override fun onErrorData(error: Exception?) {
                // Puts the list into its network-error state instead of showing rows.
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }
        })
    }

    /**
     * This layout must hold nav_bar, scroll_view, refresh_listView and the header views looked up
     * above.
     */
    override fun getContentViewId(): Int {
        return R.layout.activity_warn_detail
    }
}

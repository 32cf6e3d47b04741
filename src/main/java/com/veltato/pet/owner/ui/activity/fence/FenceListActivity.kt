/*
 * Shows a paged list of the user's fences and lets each row be opened, switched on or off, edited
 * or deleted. initView connects a FenceListAdapter to a RefreshListViewAnim. That view's refresh
 * and load-more callbacks both call getFenceList, which fills the rows and stores the total count.
 * onResume calls retry on every return to the screen, and the delete and enable requests call it
 * again on success. Row callbacks look up fences in mRefreshView.data by position, so positions
 * must match the rows currently loaded.
 */
package com.veltato.pet.owner.ui.activity.fence

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.RefreshListView
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.view.NavigationView
import com.veltato.comm.dialog.MyAlertDialog
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.OnFenceListClick
import com.veltato.pet.owner.callback.OnSelectItemClick
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.CommReq
import com.veltato.pet.owner.entitys.resp.FenceDetailResp
import com.veltato.pet.owner.entitys.resp.FenceListBean
import com.veltato.pet.owner.entitys.resp.FenceListResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.adapter.FenceListAdapter
import com.veltato.pet.owner.ui.view.PopSelectView
import com.veltato.pet.owner.utils.SharedPre

class FenceListActivity : BaseActivity() {

    /**
     * Receives row taps, switches, edits and deletes as positions into mRefreshView.data.
     */
    private lateinit var mFenceListAdapter: FenceListAdapter

    private lateinit var mRefreshView: RefreshListViewAnim<FenceListBean>

    /**
     * One dialog is reused for every delete; showDeleteDialog replaces its confirm listener each
     * time, so it always acts on the last chosen row.
     */
    private lateinit var mDeleteDialog: MyAlertDialog

    /**
     * Single-button notice, shown only after an enabled fence has been switched off successfully.
     */
    private lateinit var mWarnDialog: MyAlertDialog

    /**
     * Sets the title and turns the right button into an add button that opens a two-choice popup.
     */
    override fun initNavigationBar(): NavigationView? {
        val nav = findViewById<NavigationView>(R.id.nav_bar)
        nav.setNavTitle(getString(R.string.fence_manage_txt))
        nav.showRightMenu(true)
        nav.rightButton.apply {
            setImageResource(R.drawable.comm_navbar_ico_add)
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The popup is anchored to the img_pop view rather than to the button that was
                    // tapped.
                    var imgPop = this@FenceListActivity.findViewById<View>(R.id.img_pop) as ImageView
                    PopSelectView.showPop(
                        this@FenceListActivity,
                        imgPop,
                        object : OnSelectItemClick {
                            // The first choice opens the WiFi list screen and the second choice
                            // opens the new fence screen.
                            override fun onItemOneClick() {
                                startActivity(WifiListActivity::class.java)
                            }

                            override fun onItemTwoClick() {
                                startActivity(NewFenceActivity::class.java)
                            }

                        })
                }

            })
        }

        // Looks the bar up again by the same id, so this is the same view configured above.
        return findViewById<NavigationView>(R.id.nav_bar)
    }

    override fun getContentViewId() = R.layout.activity_fence_list

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        var instance = SharedPre.getInstance(this)
        // The guide flag is saved as soon as the overlay is shown, not when it is dismissed, so
        // the guide appears once even if the user never taps the button.
        if (!instance.fenceListGuide) {
            var llGuide = findViewById<RelativeLayout>(R.id.ll_guide_layout)
            llGuide.visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_know).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    var llGuide = findViewById<RelativeLayout>(R.id.ll_guide_layout)
                    llGuide.visibility = View.GONE
                }

            })
            SharedPre.getInstance(this).saveFenceListGuide(true)
        }
    }

    override fun initData() {

    }

    override fun initView() {
        mFenceListAdapter = FenceListAdapter(this, object : OnFenceListClick {
            override fun onItemClick(position: Int) {
                var bundle = Bundle()
                // The fence id travels to the detail screen under the key "id".
                bundle.putLong("id", mRefreshView.data[position].id)
                startActivity(FenceDetailActivity::class.java, bundle)
            }

            // Sends the opposite of the row's current state. For enabled=true this calls
            // enableFence(id, false, true), so the notice follows; for enabled=false it calls
            // enableFence(id, true) with the default false.
            override fun onSwitch(position: Int) {
                val data = mRefreshView.data[position]
                if (data.enabled) {
                    //关闭警报接口
                    enableFence(data.id, !data.enabled,true)
                } else {
                    enableFence(data.id, !data.enabled)
                }
            }

            override fun onEdit(position: Int) {
                toEdit(position)
            }

            override fun onDelete(position: Int) {
                showDeleteDialog(position)
            }

        })

        // Refresh and load-more share getFenceList and pass through the page index and size the
        // view supplies.
        mRefreshView =
            findViewById<RefreshListViewAnim<FenceListBean>>(R.id.refresh_view)
        mRefreshView.setAdapter(mFenceListAdapter)
            .setLoadingViewEmptyState(
                R.drawable.home_ico_no_rancher,
                getString(R.string.no_fence_data_txt)
            )
            .setHeaderInfoLayoutVisible(true, false)
            .formatLeftText(R.string.num_of_fence)
            .setOnRefreshListener(object : RefreshListView.OnRefreshData {
                override fun onRefreshListener(pageIndex: Int, pageSize: Int) {
                    getFenceList(pageIndex, pageSize)
                }

            })
            .setOnLoadMoreListener(object : RefreshListView.OnLoadMoreData {
                override fun onLoadMoreListener(pageIndex: Int, pageSize: Int) {
                    getFenceList(pageIndex, pageSize)
                }

            })
            .setAutoRetry(false)
            .build()

        // Only the message is set here; the confirm action is attached in showDeleteDialog.
        mDeleteDialog = MyAlertDialog(this).setTxtMsg(getString(R.string.sure_to_delete_fence_txt))

        mWarnDialog = MyAlertDialog(this, getString(R.string.close_fence_no_alarm_txt))
            .enableBtnConfirmSingle()
            .setBtnSingleText(getString(R.string.btn_str_i_know))
            .showTipText()
    }

    override fun onResume() {
        super.onResume()
        // Requests the list again on each resume, so changes made in the detail, edit or new fence
        // screens show up on return.
        mRefreshView.retry()
    }

    /**
     *跳转编辑界面
     */
    private fun toEdit(position: Int) {
        // Id and type are read before the request, so the callback picks the edit screen by the
        // type the row had when tapped.
        val id = mRefreshView.data[position].id
        val fenceType = mRefreshView.data[position].type
        showProgressDialog(R.string.loading_str)

        NetwrokApiOpertesImpl.get().getFenceDetail(CommReq(id, null, null, null),
            object : ResponseInterceListener<FenceDetailResp>(this) {
                override fun onResponseData(reponse: ResponseObject<FenceDetailResp>?) {
                    // Each branch passes the loaded detail under "fenceDetail"; any type value
                    // other than 1, 2 or 9 opens no screen.
                    when (fenceType) {
                        1 -> {
                            //多边形围栏
                            var bundle = Bundle()
                            bundle.putSerializable("fenceDetail", reponse!!.result.data)
                            startActivity(EditPolygonFenceActivity::class.java, bundle)
                        }
                        2 -> {
                            //圆形围栏
                            var bundle = Bundle()
                            bundle.putSerializable("fenceDetail", reponse!!.result.data)
                            startActivity(EditCircleFenceActivity::class.java, bundle)
                        }
                        9 -> {
                            // WIFI类型
                            var bundle = Bundle()
                            bundle.putSerializable("fenceDetail", reponse!!.result.data)
                            startActivity(EditWifiFenceActivity::class.java, bundle)

                        }
                    }
                }

                override fun onErrorData(error: Exception?) {

                }

            })

    }

    /**
     * 获取获取围栏信息
     */
    private fun getFenceList(pageIndex: Int, pageSize: Int) {
        // Only the paging fields of CommReq are filled for a list request.
        NetwrokApiOpertesImpl.get().getFenceList(
            CommReq(null, pageIndex, pageSize, null),
            object : ResponseInterceListener<FenceListResp>(this) {
                override fun onResponseData(reponse: ResponseObject<FenceListResp>?) {
                    // This close also ends the progress dialog opened by deleteFence and
                    // enableFence, whose success handlers only call retry.
                    closeProgressDialog()
                    // The server's page total is saved as the fence count, not the number of rows
                    // loaded so far.
                    mRefreshView.fillData(reponse!!.result.data)
                    SharedPre.getInstance(this@FenceListActivity).saveFenceNum(
                        reponse.result.page.total
                    )
                }

                override fun onErrorData(error: Exception?) {
                    closeProgressDialog()
                    // A failed load switches the list into its network-error state.
                    mRefreshView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
                }

            })
    }

    /**
     * 删除围栏
     */
    private fun deleteFence(id: Long) {
        // The progress dialog has no text and stays until the list reload started by retry reaches
        // getFenceList.
        showProgressDialog("")
        NetwrokApiOpertesImpl.get().deleteFence(CommReq(id, null, null, null),
            object : ResponseInterceListener<Any>(this) {
                override fun onResponseData(reponse: ResponseObject<Any>?) {
                    mRefreshView.retry()
                }

                override fun onErrorData(error: Exception?) {

                }

            })
    }

    /**
     * isShowDialog defaults to false, so only the switch-off path in onSwitch asks for the notice.
     */
    private fun enableFence(id: Long, enable: Boolean, isShowDialog: Boolean = false) {
        showProgressDialog("")
        NetwrokApiOpertesImpl.get().setFenceEnable(CommReq(id, null, null, enable),
            object : ResponseInterceListener<Any>(this) {
                override fun onResponseData(reponse: ResponseObject<Any>?) {
                    mRefreshView.retry()
                    // The notice appears only after the server accepts the change, right after the
                    // reload is requested.
                    if (isShowDialog)
                        showWarnDialog()
                }

                override fun onErrorData(error: Exception?) {

                }

            })
    }

    fun showWarnDialog() {
        // The listener is set again on each show; its only action is to dismiss the notice.
        mWarnDialog.setOnConfirmSingleClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mWarnDialog.dismiss()
            }

        })
        mWarnDialog.show()
    }

    private fun showDeleteDialog(position: Int) {
        mDeleteDialog.setOnRightClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The id is read when the user confirms, not when the dialog opens, so it comes
                // from whatever row sits at that position at that moment.
                deleteFence(mRefreshView.data[position].id)
                // The dialog is dismissed after the delete request has been sent.
                mDeleteDialog.dismiss()
            }
        })

        mDeleteDialog.show()
    }
}

/*
 * Shows the breeds fetched for the scope id in the intent, lets the user filter them by name or
 * jump to an initial letter, and returns the tapped breed's name and id as the activity result.
 * initData loads the full list into mBreedData, and refreshData then groups, sorts and indexes
 * whichever list is shown. Search, reset and the letter bar all go through refreshData and the
 * pinyinKey map it rebuilds.
 */
package com.veltato.pet.owner.ui.activity.pet

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.fennovel.basesevice.refresh.RefreshListView
import com.github.promeg.pinyinhelper.Pinyin
import com.fennovel.basesevice.http.response.ResponseObject
import com.fennovel.basesevice.refresh.RefreshListViewAnim
import com.fennovel.basesevice.view.NavigationView
import com.fennovel.basesevice.view.TopSearchView
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.ResponseInterceListener
import com.veltato.pet.owner.entitys.req.BreedReq
import com.veltato.pet.owner.entitys.resp.BreedBean
import com.veltato.pet.owner.entitys.resp.BreedResp
import com.veltato.pet.owner.operates.NetwrokApiOpertesImpl
import com.veltato.pet.owner.ui.activity.BaseActivity
import com.veltato.pet.owner.ui.adapter.SelectBreedAdapter
import com.veltato.pet.owner.ui.view.LetterListView
import kotlin.collections.ArrayList
import kotlin.comparisons.compareBy

/**
 *   宠物品种选择界面
 */


class SelectBreedActivity : BaseActivity() {
   private   lateinit var mRefreshListView :RefreshListViewAnim<BreedBean>
   private   lateinit var mAdapter:SelectBreedAdapter
   private var mBreedData: ArrayList<BreedBean> = ArrayList();
   /**
    * Id of the breed to mark as chosen, or -1 when the intent carries none; refreshData sets
    * isCheck on any item with this id.
    */
   private var mBreedId = -1L
   private  var mKeyWord = "";
   /**
    * Maps a first letter to the position of the first item with that letter in the list now shown.
    */
   var pinyinKey = mutableMapOf<String, Int>()
    override fun initNavigationBar(): NavigationView? {
        return findViewById(R.id.nav_bar)
    }
    override fun initView() {
        mRefreshListView = findViewById(R.id.refresh_listView)
        mAdapter = SelectBreedAdapter(this)
        // Retry reloads from the network while nothing is cached, otherwise it runs the last
        // search again.
        mRefreshListView.setAdapter(mAdapter)
                .addItemDecoration(R.drawable.divider_list_comm)
                .setOnRetry { if (mBreedData.isEmpty()) getBreedData(intent.getLongExtra("id",-1)) else searchContent(mKeyWord) }
                .setLoadingViewEmptyState(R.drawable.comm_new_norecord, getString(R.string.no_device_data_txt))
                .setOnItemClickListener({ view, i ->
                    var vo = mAdapter.getItem(i)
                    // The caller reads the chosen breed from the "name" and "id" extras.
                    var intent = Intent()
                    intent.putExtra("name",vo.name)
                    intent.putExtra("id",vo.id)
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                })
                .setRefreshDisable()
                .setLoadMoreEnable(false)
                .build()



                findViewById<TopSearchView>(R.id.top_search).listenEditText()
                findViewById<TopSearchView>(R.id.top_search).setEditTextHint(getString(R.string.search_breed_tips))
                findViewById<TopSearchView>(R.id.top_search).setOnSearchListener(object :TopSearchView.OnSearchListener{
                    override fun onSearch(keyword: String?) {
                        // The keyword is kept so that a retry can repeat this search.
                        mKeyWord = keyword!!
                        searchContent(keyword)
                    }

                    override fun onReset() {
                        refreshData(mBreedData)
                    }
                })
        // Letters with no matching breed do nothing; other letters scroll so the first item of
        // that group is in view.
        findViewById<LetterListView>(R.id.letter_listview).setOnTouchingLetterChangedListener {
            if (pinyinKey.containsKey(it)) {
                val integer = pinyinKey[it]
                val layoutManager = mRefreshListView.recyclerView.layoutManager
                layoutManager.scrollToPosition(integer!!)

            }
        }

    }

    override fun initData() {
        var scopeId = intent.getLongExtra("id",-1)
        mBreedId = intent .getLongExtra("breedId",-1)
        getBreedData(scopeId)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_select_breed
    }
    private fun getBreedData(scopeId:Long){
        NetwrokApiOpertesImpl.get().getPetBreed(BreedReq(scopeId), object :ResponseInterceListener<BreedResp>(this){
            override fun onResponseData(reponse: ResponseObject<BreedResp>?) {
                // The response replaces the cached full list that search filters.
                mBreedData = reponse!!.result.data
                refreshData(mBreedData)

            }
            override fun onErrorData(error: Exception?) {
                mRefreshListView.setLoadingStatus(RefreshListView.TYPE_NET_ERROR)
            }
        })

    }
    private fun refreshData(data:ArrayList<BreedBean>?){
        // Cleared first so that letters from the previous list cannot point at old positions.
        pinyinKey.clear()
        data?.forEach {
            val s = it.name
            var cs = s.toCharArray()
            // Only the first character of the name is converted, and the first letter of its
            // pinyin becomes the group key, so a pinyin of "ZHONG" puts the item under "Z".
            var pingyin = Pinyin.toPinyin(cs[0])
            it.firstName = pingyin.substring(0, 1)
            // A header flag left from a list shown before (e.g. a search result) is cleared too.
            it.showTip = false
            if (it.id == mBreedId){
                it.isCheck = true
            }
        }
        // Sorts the given list in place, keeping each letter group together, which the next pass
        // needs.
        data?.sortWith(compareBy({ it.firstName  }, { it.name }))
        // With sorted first letters A, A, B this gives {A=0, B=2} and sets showTip on items 0 and
        // 2.
        var key = 0
        data?.forEach {
            if (!pinyinKey.containsKey(it.firstName)) {
                it.showTip = true
                pinyinKey.put(it.firstName, key)
            }
            key++
        }
        if (data != null) {
            mRefreshListView.setData(data)
        }

    }
    private fun searchContent(key:String?){
        // An empty or null key shows the full list; otherwise the match is a case-sensitive
        // substring test on the name.
        if(!TextUtils.isEmpty(key)){
            var result = ArrayList<BreedBean>()
            mBreedData.forEach {
                if (it.name.contains(key.toString())){
                    result.add(it)
                }
            }
            // The result holds the same BreedBean objects as the cache, so refreshData rewrites
            // their flags.
            refreshData(result)
        }else{
            refreshData(mBreedData)
        }
    }


}

/*
 * Shows a list of strings in a RecyclerView dialog and closes itself once a row is tapped. Callers
 * construct it, call init with the strings and a listener, then show it; init returns the same
 * dialog so these calls can be chained.
 */
package com.fennovel.basesevice.view.dialog

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.fennovel.basesevice.R
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder

class StringListDialog(private val cxt: Context) : BaseDialog(cxt, R.layout.dialog_recycler_view) {

    fun init(
        list: List<String>,
        mOnItemClickListener: BaseRecyclerAdapter.OnItemClickListener
    ): StringListDialog {
        val mAdapter = DialogListAdapter(cxt)
        getRootView().findViewById<RecyclerView>(R.id.dialogRecyclerView).layoutManager =
            LinearLayoutManager(cxt)
        getRootView().findViewById<RecyclerView>(R.id.dialogRecyclerView).adapter = mAdapter
        mAdapter.setDataList(list)
        // The caller's listener is wrapped so that it runs first, with the tapped view and
        // position, and the dialog is dismissed afterwards.
        mAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                mOnItemClickListener.onItemClick(view, position)
                dismiss()
            }
        })

        return this
    }

    override fun initView(rootView: View) {

    }

    class DialogListAdapter(context: Context) :
        BaseRecyclerAdapter<String>(context, R.layout.item_text_view) {
        /**
         * Each row's text view gets the string at that position; a null holder is skipped.
         */
        override fun convert(holder: CommViewHolder?, data: String?, position: Int) {
            holder?.setText(R.id.item_text_view, data)
        }
    }
}

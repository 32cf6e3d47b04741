/*
 * Binds platform notices to rows showing a date, title and content. The unread dot img_news
 * appears only when isRead is 0; any other isRead value is treated as read.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context

import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.fennovel.basesevice.utils.DateUtils
import com.veltato.pet.owner.R
import com.veltato.pet.owner.entitys.resp.PlatFormBean

class PlatMsgAdapter(context: Context) : BaseRecyclerAdapter<PlatFormBean>(context,R.layout.msg_plate_item_layout,false) {

    override fun convert(holder: CommViewHolder?, data: PlatFormBean?, position: Int) {
        data?.run {
            // createDate is formatted to minute precision with the pattern yyyy-MM-dd HH:mm, while
            // MsgAdapter passes null for its pattern.
            holder?.setText(R.id.txt_date, DateUtils.timeStamp2Date(createDate,"yyyy-MM-dd HH:mm"))
            holder?.setText(R.id.txt_title,title)
            holder?.setText(R.id.txt_content,content)
            //已读或未读
            if (isRead==0) {
                //未读
                holder?.setVisible(R.id.img_news,true)
            }else{
                //已读
                holder?.setVisible(R.id.img_news,false)
            }
        }
    }
}

/*
 * Shows fences in swipeable rows with a name, an enable checkbox, a type label and a strip of pet
 * avatars. Clicks go to the OnFenceListClick given at construction. Each listener is created anew
 * on every bind and captures that bind's position. The edit and delete handlers call the callback
 * first and then close the row's SwipeMenuLayout with an animation.
 */
package com.veltato.pet.owner.ui.adapter

import android.content.Context
import android.view.View
import com.fennovel.basesevice.refresh.BaseRecyclerAdapter
import com.fennovel.basesevice.refresh.CommViewHolder
import com.veltato.pet.owner.R
import com.veltato.pet.owner.callback.OnFenceListClick
import com.veltato.pet.owner.entitys.resp.FenceListBean
import com.veltato.pet.owner.ui.view.PetHeadView
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

class FenceListAdapter(mContext: Context?,onFenceListClick: OnFenceListClick) : BaseRecyclerAdapter<FenceListBean>(mContext, R.layout.item_fence_list,false) {

    private var mOnFenceListClick:OnFenceListClick = onFenceListClick

    override fun convert(holder: CommViewHolder?, data: FenceListBean?, position: Int) {
        if(holder != null && data != null){
            holder.setText(R.id.fence_name,data.name)
            // The checked state comes from data.enabled, so rebinding brings the switch back in
            // line with the model.
            holder.setChecked(R.id.fence_check,data.enabled)
            // Types 1 and 2 share the gray "normal" label, and type 9 gets the blue "wifi" label.
            // Any other type leaves fence_type styled as last bound.
            when(data.type){
               1,2 ->{
                   holder.setText(R.id.fence_type,(mContext.getString(R.string.fence_normal_txt)))
                   holder.setBackground(R.id.fence_type,mContext.resources.getDrawable(R.drawable.label_gray))
                   holder.setTextColor(R.id.fence_type,mContext.resources.getColor(R.color.common_btn_gray))
               }
                9->{
                    holder.setText(R.id.fence_type,(mContext.getString(R.string.fence_wifi_txt)))
                    holder.setBackground(R.id.fence_type,mContext.resources.getDrawable(R.drawable.label_blue))
                    holder.setTextColor(R.id.fence_type,mContext.resources.getColor(R.color.edit_blue_color))
                }
                else ->{}
            }
            holder.getView<PetHeadView>(R.id.pet_list).isShowName(false)
            // The strip is cleared before any avatars are added, so a recycled row does not build
            // up pets from earlier items. An empty pets list leaves the strip empty.
            holder.getView<PetHeadView>(R.id.pet_list).clearAllView()
            for(bean in data.pets){
                holder.getView<PetHeadView>(R.id.pet_list).setPetInfo(bean.avatar,bean.name)
            }
            // A local copy of the callback is captured by the anonymous listeners below.
            val click:OnFenceListClick = mOnFenceListClick
            holder.setOnClickListener(R.id.fence_check,object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Only the position is reported here. The switch's shown state is set again
                    // from data.enabled on the next bind.
                    click.onSwitch(position)
                }
            })
            holder.setOnClickListener(R.id.txt_edit,object : View.OnClickListener{
                override fun onClick(v: View?) {
                    click.onEdit(position)
                    // The menu is closed after onEdit, so the row slides shut whatever the
                    // callback does.
                    holder.getView<SwipeMenuLayout>(R.id.swipe_layout).smoothClose()
                }
            })
            holder.setOnClickListener(R.id.txt_delete,object : View.OnClickListener{
                override fun onClick(v: View?) {
                    click.onDelete(position)
                    // Delete follows the same order: the callback runs first, then the menu
                    // closes.
                    holder.getView<SwipeMenuLayout>(R.id.swipe_layout).smoothClose()
                }
            })
            // A tap on the main content reports a plain item click, separate from the swipe menu
            // actions.
            holder.setOnClickListener(R.id.ll_main,object : View.OnClickListener{
                override fun onClick(v: View?) {
                    click.onItemClick(position)
                }

            })
        }
    }
}

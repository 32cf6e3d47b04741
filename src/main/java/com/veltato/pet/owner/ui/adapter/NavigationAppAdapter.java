/*
 * Feeds a list widget one row per MapAppEntity, showing only its name. setData replaces the whole
 * list and triggers a redraw. getView reuses recycled rows through a ViewHolder kept in the row's
 * tag, so each row looks up its TextView only once.
 */
package com.veltato.pet.owner.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.pet.owner.R;
import com.veltato.pet.owner.entitys.bean.MapAppEntity;

import java.util.List;

public class NavigationAppAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Null until setData is first called, so setData has to run before the list view asks getCount
     * for a size.
     */
    private List<MapAppEntity> mDatas;

    public NavigationAppAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setData(List<MapAppEntity> appEntities) {
        mDatas = appEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the item at the given position.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id can point at a different entity after setData
        // swaps the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.home_track_map_list_item, null);
            holder.mName = convertView.findViewById(R.id.map_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Indexes mDatas directly by position, as in getItem.
        holder.mName.setText(mDatas.get(position).name);

        return convertView;
    }

    class ViewHolder {
        TextView mName;
    }
}

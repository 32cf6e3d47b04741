package com.veltato.comm.date.wheelview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * wheel widget中用到的接口
 */
public interface WheelViewAdapter {
	/**
	 * 获取这个条目的数量
	 */
	int getItemsCount();
	
	/**
	 * 获取显示条目的View
	 *
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 返回空条目View
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * 注册
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 取消
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}

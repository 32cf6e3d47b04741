package com.veltato.comm.date.wheelview.views;

/**
 * Receives clicks on wheel items, with the clicked item's index.
 */
public interface OnWheelClickedListener {
	/**
	 * 条目点击
	 * @param wheel wheel view
	 * @param itemIndex 被点击的条目的索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}

package com.veltato.comm.date.wheelview.views;

/**
 * 滚轮改变的事件
 */
public interface OnWheelChangedListener {
	/**
	 * 改变咯
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

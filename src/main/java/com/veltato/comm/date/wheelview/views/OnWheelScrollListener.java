package com.veltato.comm.date.wheelview.views;

/**
 * 滚轮滑动结果及状态回调
 */
public interface OnWheelScrollListener {
	/**
	 * 开始
	 * @param wheel the wheel view 
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 结束
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}

package com.veltato.comm.date.wheelview.views;

/**
 *滚轮适配器接口
 */
public interface WheelAdapter {
	/**
	 * 获取条目的个数
	 * @return 数量
	 */
	public int getItemsCount();
	
	/**
	 * 获取条目对应的文本
	 * @param index the item index
	 * @return the item or null
	 */
	public String getItem(int index);
	
	/**
	 * 返回最大的长度
	 * @return the maximum length
	 */
	public int getMaximumLength();
}

package com.selledex.ads;

import android.content.Context;

public interface IAdPoints {
	/**
	 * 获取展示的延迟时间
	 * @return 延迟时间
	 */
	public int getDelay();
	/**
	 * 点击时调用
	 * @param context 当前Context
	 */
	public void onClick(Context context);
	/**
	 * Tells the implementation whether the ad is currently being shown.
	 */
	public void setIsShowing(boolean isShow);
}

/*
 * Lazily creates and caches one SnowView shared by Main and SnowService; Main.mContext must be set
 * before the first call.
 */
package ru.gartavio.falling_snow;

import android.view.View;

public class Renderer {
	private static SnowView mSnowView;
	
	public static SnowView getSnowView() {
		if (mSnowView != null)
			return mSnowView;
		else {
			mSnowView = (SnowView)View.inflate(Main.mContext, R.layout.main_overlay, null);
			return mSnowView;
		}
	}
}

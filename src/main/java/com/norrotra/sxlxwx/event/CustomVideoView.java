/*
 * Measures the video view to fill the space it is given, ignoring the video's own size.
 */
package com.norrotra.sxlxwx.event;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 铺满给定大小的视频控件：父控件不限制大小时用minWidth、minHeight（屏幕大小），否则铺满父控件
 */
public class CustomVideoView extends VideoView {

	/**
	 * Public, and read only when the view is measured; they stay 0 unless set first.
	 */
	public int minWidth;
	public int minHeight;

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns minWidth or minHeight when the spec is UNSPECIFIED, and the
		// spec's size for AT_MOST or EXACTLY.
		setMeasuredDimension(getDefaultSize(minWidth, widthMeasureSpec), getDefaultSize(minHeight, heightMeasureSpec));
	}
}

/*
 * Touch listener that swaps a view's background while the view is pressed: on press it shows the
 * selected style, and on release or cancel it puts back the default. A style is either a pair of
 * drawable resource IDs or a pair of color strings. Both constructors are private, so a style is
 * chosen through the matching static factory. A resource ID of zero makes onTouch fall back to the
 * color string.
 */
package com.norrotra.sxlxwx.event;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class BackgroundCutoverSelected implements View.OnTouchListener {

	private int selectedBackgroundReId;
	private String selectedBackgroundColorStr;

	private String defaultColorStr;
	private int defaultReId;//资源ID 
	
	public void setStyleColor(int selectedBackgroundReId, int defaultReId) {
		this.selectedBackgroundReId = selectedBackgroundReId;
		this.defaultReId = defaultReId;
	}
	
	/**
	 * Both strings are stored as given and parsed by Color.parseColor only on touch, so a
	 * malformed string throws IllegalArgumentException at the first touch, not here.
	 */
	public void setStyleColor(String selectedBackgroundColorStr, String defaultColorStr) {
		this.selectedBackgroundColorStr = selectedBackgroundColorStr;
		this.defaultColorStr = defaultColorStr;
		if(!"".equals(selectedBackgroundColorStr)&&selectedBackgroundColorStr==null) {
			// test的被选中的颜色
			
		}
		
		if(!"".equals(defaultColorStr)&&defaultColorStr==null) {
			// test默认颜色 
			
		}
		
	}
	
	private BackgroundCutoverSelected(int selectedBackgroundReId, int defaultReId) {
		setStyleColor(selectedBackgroundReId, defaultReId);
	}
	
	private BackgroundCutoverSelected(String selectedBackgroundColorStr, String defaultColorStr) {
		setStyleColor(selectedBackgroundColorStr, defaultColorStr);
	}
	
	public static BackgroundCutoverSelected getBackgroundCutoverSelected(String selectedBackgroundColorStr, String defaultColorStr) {
		return new BackgroundCutoverSelected(selectedBackgroundColorStr, defaultColorStr);
	}
	
	public static BackgroundCutoverSelected getBackgroundCutoverSelected(int selectedBackgroundReId, int defaultReId) {
		return new BackgroundCutoverSelected(selectedBackgroundReId, defaultReId);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Zero marks "no resource", so a resource ID is used first and the color string
				// only when no ID was given.
				if(selectedBackgroundReId != 0) {
					v.setBackgroundResource(selectedBackgroundReId);
				} else {
					v.setBackgroundColor(Color.parseColor(selectedBackgroundColorStr));
				}
				break; 
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if(defaultReId != 0) {
					v.setBackgroundResource(defaultReId);
				} else {
					v.setBackgroundColor(Color.parseColor(defaultColorStr));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if(defaultReId != 0) {
					v.setBackgroundResource(defaultReId);
				} else {
					v.setBackgroundColor(Color.parseColor(defaultColorStr));
				}
				break;
		}
		// The view's own touch handling still runs, so it fires clicks and decides the returned
		// flag.
		return v.onTouchEvent(event);
	}
}

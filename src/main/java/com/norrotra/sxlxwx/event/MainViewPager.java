/*
 * ViewPager that, only while the activity is on its last page (current index equals dots length
 * minus one), tracks touch velocity. It calls mainActivity.jump() whenever
 * ControlsUtils.jisuanDirection returns RIGHT. setMainActivity must be called before any touch,
 * since onTouchEvent reads the activity on every event. Paging itself is always left to ViewPager.
 */
package com.norrotra.sxlxwx.event;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.norrotra.sxlxwx.Main;
import com.norrotra.sxlxwx.utils.ControlsUtils;

public class MainViewPager extends ViewPager {
	
 
	// 手势管理 
	VelocityTracker velocityTracker = null;
	private Main mainActivity;
	
	public Main getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(Main m) {
		this.mainActivity = m;
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MainViewPager(Context context) {
		super(context);
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void acquireVelocityTracker(MotionEvent ev) {
		if (null == velocityTracker) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}
 
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		if(mainActivity.getCurrentIndex() == mainActivity.getDots().length - 1) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					releaseVelocityTracker(); 
					// A new gesture drops any tracker left from the last one and starts afresh.
					acquireVelocityTracker(event);
					break;
				case MotionEvent.ACTION_MOVE:  
					acquireVelocityTracker(event);
					if (velocityTracker != null) {
						// 1000 gives velocities in pixels per second.
						velocityTracker.computeCurrentVelocity(1000);
						float vX = velocityTracker.getXVelocity();
						float vY = velocityTracker.getYVelocity();
						int direction = ControlsUtils.jisuanDirection(vX, vY); 
						// This is checked on every move event, so jump can be called more than
						// once in one drag.
						if (direction == ControlsUtils.RIGHT) {
							System.err.println("RIGHT");
							mainActivity.jump();
						} 
					}
					break;
				case MotionEvent.ACTION_UP:
					System.err.println("ACTION_UP");
					releaseVelocityTracker();
					break;
				case MotionEvent.ACTION_CANCEL:
					releaseVelocityTracker(); 
					break;
			}
		} 
		System.out.println("currentIndex:"+mainActivity.getCurrentIndex());
		return super.onTouchEvent(event);
	}

	/**
	 * Frees a tracker left over from an unfinished gesture.
	 */
	public void destroy() {
		releaseVelocityTracker();
	}

}

/*
 * Abstract container for a pull-down-to-refresh list. The attribute constructor reads the subclass
 * layout from the catalogLayoutView styleable and inflates it into itself. It then adds an alert
 * view as the list's header and records the header's measured height in max_padding_top. As the
 * list's scroll listener it sets headBegin while the first row shows, and dispatchTouchEvent
 * passes touches to the abstract down, move and leave only then, swallowing the event when they
 * return true.
 */
package com.norrotra.sxlxwx.event;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.util.List;

public abstract class BaseUpdateDateLayoutView extends LinearLayout implements AbsListView.OnScrollListener {

	protected int currScrollState;// 当前状态 
	protected ListView selectCourseList;// 对应的ListView 
	protected View changeView;
	protected float beginY;
	protected int layout;
	protected int max_padding_top;
	protected boolean headBegin = false;
	
	protected boolean isUpdate = false;
	
	public BaseUpdateDateLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttribute(attrs);
		initControls();
	}

	/**
	 * This constructor skips initAttribute and initControls, so layout stays 0 and neither the
	 * header nor max_padding_top is set up.
	 */
	public BaseUpdateDateLayoutView(Context context) {
		super(context);
	}
	
	
	/**
	 * Looked up on the first call and cached; this depends on initControls having already inflated
	 * the layout that holds the list.
	 */
	public ListView getSelectCourseList() {
		if(selectCourseList==null) {
			selectCourseList =  (ListView) findViewById(R.id.selectCourseListId);
		}
		return selectCourseList;
	}

	public LayoutInflater getLayoutInflater() {
		return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getChangeView() {
		if(changeView == null) {
			changeView = findViewById(R.id.alertExplainLayout);
		}
		return changeView;
	}

	/** 
	 * @see brief 初始化属性
	 * @param attrs
	 * @retval void
	 * @exception
	 */
	public void initAttribute(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.catalogLayoutView);
		// Falls back to cataloglayoutview_subclass_views when the attribute is absent.
		this.layout = typedArray.getResourceId(R.styleable.catalogLayoutView_layout, R.layout.cataloglayoutview_subclass_views);
		typedArray.recycle();
	}
	

	/** 
	 * @see brief 初始化控件
	 * @retval void
	 * @exception
	 */
	public void initControls() {
		// Must run first, because getSelectCourseList finds the list inside this inflated layout
		// and would otherwise return null below.
		addView(getBaseActivity().getLayoutInflater().inflate(layout, null));// 加载子类布局 
		// 动态加载消息提醒Layout
		changeView = getLayoutInflater().inflate(R.layout.select_course_list_alert, null);
		getSelectCourseList().addHeaderView(changeView);
		ControlsUtils.measureView(getChangeView());
		// Subclasses hide the header with a top padding of minus this height, and they treat a
		// header bottom below this height as not yet pulled far enough to refresh.
		max_padding_top = getChangeView().getMeasuredHeight();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currScrollState = scrollState;// 更新当前状态 
	}

	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Row 0 is the header, so pull gestures count only while the list is scrolled to its top.
		if(firstVisibleItem==0) {
			headBegin = true;
		} else {
			headBegin = false;
		}
	}
	
	/** 
	 * @see brief 获取BaseActivity 
	 * @retval BaseActivity
	 * @exception
	 */
	public BaseActivity getBaseActivity() {
		// The context must be a BaseActivity, otherwise this cast throws ClassCastException.
		return (BaseActivity) getContext();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Raw action values are compared, so a second finger's down arrives as
		// ACTION_POINTER_2_DOWN and restarts the pull from the first pointer's y.
		switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN:   
					if(headBegin) {
						down(ev.getY(0));
					}
				break; 
			case MotionEvent.ACTION_MOVE: 
						if(headBegin&&move(ev.getY())) 
							return true;
				break;
			case MotionEvent.ACTION_UP: 
						if(headBegin&&leave(ev.getY(0))) 
							return true;
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
					if(headBegin)
						down(ev.getY(0));
				break;
			case MotionEvent.ACTION_OUTSIDE:
						if(headBegin&&leave(ev.getY(0))) 
							return true;
				break;
			case MotionEvent.ACTION_CANCEL:
						if(headBegin&&leave(ev.getY(0))) 
							return true;
				break; 
		}
		// Events not claimed above reach the children, so the list scrolls normally.
		return super.dispatchTouchEvent(ev);
	}
	
	/** 
	 * @see brief 手离开屏幕了
	 * @param y
	 * @return
	 * @retval boolean false为不截断,true为截断事务 
	 * @exception
	 */
	public abstract boolean leave(float y);
	
	/** 
	 * @see brief 手移动
	 * @param y
	 * @return 
	 * @retval boolean
	 * @exception
	 */
	public abstract boolean move(float y);
	
	/** 
	 * @see brief 手按在屏幕上
	 * @param y
	 * @retval void
	 * @exception
	 */
	public abstract void down(float y);
	
	/** 
	 * @see brief 数据加载成功 
	 * @param data
	 * @retval void
	 * @exception
	 */
	public abstract void dataLoadSuccess(List data);
	
	/** 
	 * @see brief 数据加载错误
	 * @retval void
	 * @exception
	 */
	public abstract void dataLoadError();
	
	/** 
	 * @see brief 更新显示的数据
	 * @retval void
	 * @exception
	 */
	public abstract void updateShowData(List data);
}

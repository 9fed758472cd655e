/*
 * Pull-to-refresh for the lecture catalog in an ExpandableListView, whose header is hidden by a
 * top padding of -max_padding_top. Dragging down adds a quarter of the finger's travel to that
 * padding, and the label switches between the pull and release texts as the header's bottom
 * crosses max_padding_top. Releasing past that point starts a background reload and eases the
 * padding toward 1. Otherwise, and after the load reports back, closeChangeViewThread eases the
 * padding to -max_padding_top and resetChangeViewPadding clears isUpdate. Both animations re-post
 * themselves every 5 ms.
 */
package com.norrotra.sxlxwx.event;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.LectureSelectCourseAdapter;
import com.norrotra.sxlxwx.view.CatalogListActivity;

import java.util.List;

public class LectureUpdateDataLayoutView extends BaseUpdateDateLayoutView {

	private Handler handler = new Handler();
	
	private ImageView alertExplainImg;
	private TextView alertExplainText;
	private ProgressBar alertExplainProgress;
	
	private CatalogListActivity lectureActivity;
	
	private LectureSelectCourseAdapter lectureSelectCourseAdapter;
	
	/**
	 * Each tick moves a quarter of the way to -max_padding_top plus one pixel, so truncation
	 * cannot stall it. With max_padding_top 100 and padding 0 it goes -26, then -45, and is
	 * clamped at -100, where the next tick resets.
	 */
	private Runnable closeChangeViewThread = new Runnable() {
		public void run() {
			if(getChangeView().getPaddingTop() > -max_padding_top) {
				int changePaddingTop = (int) (-max_padding_top*0.25f+getChangeView().getPaddingTop()*0.75f)-1;
				if(changePaddingTop < -max_padding_top) {
					changePaddingTop = -max_padding_top;
				}
				
				getChangeView().setPadding(getChangeView().getPaddingLeft(), changePaddingTop, 
						getChangeView().getPaddingRight(), getChangeView().getPaddingBottom());
				handler.postDelayed(closeChangeViewThread, 5L);
			} else {
				handler.removeCallbacks(closeChangeViewThread);
				resetChangeViewPadding();
			}
		}
	};
	
	/**
	 * Cuts the padding by a quarter per tick, e.g. 100, 75, 56, 42, until it is 1 or less, leaving
	 * the header in view while the reload runs.
	 */
	private Runnable changeViewThreadPrepareUpdate = new Runnable() {
		public void run() {
			if(getChangeView().getPaddingTop() > 1) {
				int changePaddingTop = (int) (getChangeView().getPaddingTop()*0.75f);
				getChangeView().setPadding(getChangeView().getPaddingLeft(), changePaddingTop, 
						getChangeView().getPaddingRight(), getChangeView().getPaddingBottom());
				handler.postDelayed(changeViewThreadPrepareUpdate, 5L);
			} else {
				handler.removeCallbacks(changeViewThreadPrepareUpdate);
			}
		}
	};
	
	/**
	 * @param context
	 * @param attrs
	 */
	public LectureUpdateDataLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a CatalogListActivity; the one-argument constructor leaves
		// lectureActivity unset, and updateLectureData needs it.
		this.lectureActivity = (CatalogListActivity) context;
	}
	
	public LectureUpdateDataLayoutView(Context context) {
		super(context);
	}


	public TextView getAlertExplainText() {
		if (alertExplainText == null) {
			alertExplainText = (TextView) findViewById(R.id.alertExplainText);
		}
		return alertExplainText;
	}

	public ImageView getAlertExplainImg() {
		if (alertExplainImg == null) {
			alertExplainImg = (ImageView) findViewById(R.id.alertExplainImg);
		}
		return alertExplainImg;
	}

	public ProgressBar getAlertExplainProgress() {
		if (alertExplainProgress == null) {
			alertExplainProgress = (ProgressBar) findViewById(R.id.alertExplainProgress);
		} 
		return alertExplainProgress;
	}
	
	/* (non-Javadoc)
	 * @see com.norrotra.sxlxwx.event.BaseUpdateDateLayoutView#updateShowData(java.util.List)
	 */
	@Override
	public void updateShowData(List data) {
		// The first call builds the adapter, registers this view as the scroll listener that
		// drives headBegin, and expands every group; later calls only pass the new list to the
		// adapter.
		if(lectureSelectCourseAdapter == null) {
			lectureSelectCourseAdapter = new LectureSelectCourseAdapter(data,
					getBaseActivity(), this,
					(ExpandableListView) getSelectCourseList());
			getSelectCourseList().setOnScrollListener(this);
			((ExpandableListView) getSelectCourseList())
					.setAdapter(lectureSelectCourseAdapter);
			for (int i = 0; i < lectureSelectCourseAdapter.getGroupCount(); i++) {
				((ExpandableListView) getSelectCourseList()).expandGroup(i);
			}
		} else {
			lectureSelectCourseAdapter.updateDataList(data);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.norrotra.sxlxwx.event.BaseUpdateDateLayoutView#initControls()
	 */
	@Override
	public void initControls() {
		// This runs from the base constructor before this class's field initializers, so handler
		// and the runnables are still null here.
		super.initControls();
	}
	
	/* (non-Javadoc)
	 * @see com.norrotra.sxlxwx.event.BaseUpdateDateLayoutView#down(float)
	 */
	@Override
	public void down(float y) {
		// Sets the start point for move's deltas, and stops any running animation so it does not
		// fight the finger.
		beginY = y;
		handler.removeCallbacks(closeChangeViewThread);
		handler.removeCallbacks(changeViewThreadPrepareUpdate);
	}

	/* (non-Javadoc)
	 * @see com.norrotra.sxlxwx.event.BaseUpdateDateLayoutView#move(float)
	 */
	@Override
	public boolean move(float y) {
		// The label changes only while no reload runs, and only when its text differs, so repeated
		// move events don't reset the arrow.
		if(!isUpdate&&(getChangeView().getBottom() < max_padding_top)) {
			if(!getAlertExplainText().getText().equals(getContext().getString(R.string.downRefreshStr))) {
				
				getAlertExplainText().setText(R.string.downRefreshStr);
				getAlertExplainProgress().setVisibility(View.GONE);
				getAlertExplainImg().setVisibility(View.VISIBLE);
				getAlertExplainImg().setBackgroundResource(R.drawable.refresh_arrow1);
			}
		} else if(!isUpdate&&(getChangeView().getBottom() > max_padding_top)) {
			if(!getAlertExplainText().getText().equals(getContext().getString(R.string.letGoRefreshStr))) {
				getAlertExplainText().setText(R.string.letGoRefreshStr);
				getAlertExplainProgress().setVisibility(View.GONE);
				getAlertExplainImg().setVisibility(View.VISIBLE);
				getAlertExplainImg().setBackgroundResource(R.drawable.refresh_arrow2);
			}
		}
		// Adds a quarter of the travel since the last event, e.g. 40 px down adds 10 to the top
		// padding.
		getChangeView().setPadding(getChangeView().getPaddingLeft(), getChangeView().getPaddingTop()+(int)((y - beginY) / 4), 
				getChangeView().getPaddingRight(), getChangeView().getPaddingBottom());
		
		try {
			// The event goes back to the list only when the header is fully off-screen and the
			// finger moves up. The finally block makes beginY the latest y, so each call adds only
			// new travel.
			if(getChangeView().getBottom() <= 0 && beginY > y) {
				return false;
			} else {
				return true;
			}
		} finally {
			beginY = y;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.norrotra.sxlxwx.event.BaseUpdateDateLayoutView#leave(float)
	 */
	@Override
	public boolean leave(float y) {
		if(getChangeView().getBottom() > max_padding_top) {
			updateLectureData();
		} else {
			hideChageView();
		}
		// Always false, so the release still reaches the list.
		return false;
	}
	
	public void updateLectureData() {
		// The padding jumps to max_padding_top before the shrink animation below eases it down.
		getChangeView().setPadding(getChangeView().getPaddingLeft(), max_padding_top, 
				getChangeView().getPaddingRight(), getChangeView().getPaddingBottom());
		if(!isUpdate) {
			getAlertExplainText().setText(R.string.refreshStr);
			getAlertExplainProgress().setVisibility(View.VISIBLE);
			getAlertExplainImg().setVisibility(View.GONE);
			// The reload runs off the UI thread, one at a time.
			new Thread(lectureActivity.getCatalogListThreadService("updatelessonData")).start();
		}
		// isUpdate stays true until resetChangeViewPadding, which keeps move from changing the
		// labels and a second release from starting another reload meanwhile.
		isUpdate = true;
		
		handler.postDelayed(changeViewThreadPrepareUpdate, 5L);
	}
	
	/** 
	 * @see brief 隐藏"释放刷新"
	 * @retval void
	 * @exception
	 */
	public void hideChageView() {
		hideChageView(5L);
	}
	
	/** 
	 * @see brief 隐藏"释放刷新"
	 * @param millis
	 * @retval void
	 * @exception
	 */
	public void hideChageView(long millis) {
		handler.postDelayed(closeChangeViewThread, millis);
	}
	
	/* (non-Javadoc)
	 * @see com.norrotra.sxlxwx.event.BaseUpdateDateLayoutView#dataLoadError()
	 */
	@Override
	public void dataLoadError() {
		getAlertExplainText().setText(R.string.updateDataErrorStr);
		hideChageView(); 
	}
	
	/** 
	 * @see brief 重置changeViewPadding
	 * @retval void
	 * @exception
	 */
	public void resetChangeViewPadding() {
		isUpdate = false;
		getChangeView().setPadding(getChangeView().getPaddingLeft(), -max_padding_top, 
				getChangeView().getPaddingRight(), getChangeView().getPaddingBottom());
	}
	
	/* (non-Javadoc)
	 * @see com.norrotra.sxlxwx.event.BaseUpdateDateLayoutView#dataLoadSuccess(java.util.List)
	 */
	@Override
	public void dataLoadSuccess(List data) {
		getAlertExplainText().setText(R.string.refreshSuccessStr);
		updateShowData(data);
		// The success text stays for one second before the header closes, while dataLoadError
		// closes the header after 5 ms.
		hideChageView(1000);
	}
	
	public void dataloadlocalSuccess(List data) {
		getAlertExplainText().setText(R.string.loadlocalSuccessStr);
		updateShowData(data);
		hideChageView(1000);
	}

	
	
}

/*
 * Shared stateless touch listener, reached through getListViewItemSelected: it greys a view while
 * pressed and puts back the contentback drawable on release or cancel. It then lets the view
 * handle the event itself, so clicks still fire.
 */
package com.norrotra.sxlxwx.event;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.norrotra.sxlxwx.R;

public class ListViewItemSelected implements View.OnTouchListener {

	private static ListViewItemSelected listViewitemSelected = new ListViewItemSelected();
	
	private ListViewItemSelected() {}
	
	public static ListViewItemSelected getListViewItemSelected() {
		return listViewitemSelected;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.rgb(192, 192, 192));
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(R.drawable.contentback);
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(R.drawable.contentback);
				break;
		}
		return v.onTouchEvent(event);
	} 
}

/*
 * Shows a flat list of course rows, each a list whose index 0 is displayed as the name. Rows reuse
 * recycled views, and a holder kept as the view's tag holds the name text view. This adapter sets
 * no click handling on its rows.
 */
package com.norrotra.sxlxwx.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.util.List;

public class LectureSelectCourseTwoAdapter extends BaseAdapter {

	private List dataList;
	private BaseActivity baseActivity;

	public LectureSelectCourseTwoAdapter(List dataList, BaseActivity baseActivity) {
		this.dataList = dataList;
		this.baseActivity = baseActivity;
	}

	@Override
	public int getCount() {
		return TypeUtils.getListSize(dataList);
	}

	@Override
	public Object getItem(int position) {
		// The row's own list is returned as the item, and its position serves as its id.
		return TypeUtils.findObjectbyIndex(dataList, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and attaches the holder only when there is no recycled view; a recycled row already
	 * carries its holder as tag.
	 */
	public View initConvertView(View convertView) {
		if (convertView == null) {
			convertView = baseActivity.getLayoutInflater().inflate(R.layout.select_course_item_two, null);
			LectureSelectCourseTwoHolder lectureSelectCourseHolder = new LectureSelectCourseTwoHolder();
			lectureSelectCourseHolder.selectCourseItemTwoName = (TextView) convertView
					.findViewById(R.id.selectCourseItemTwoName);
			convertView.setTag(lectureSelectCourseHolder);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List data = (List) TypeUtils.findObjectbyIndex(dataList, position);

		View view = initConvertView(convertView);
		LectureSelectCourseTwoHolder lectureSelectCourseHolder = (LectureSelectCourseTwoHolder) view.getTag();

		// The name is set on every call because a recycled view still shows the previous row's
		// text.
		lectureSelectCourseHolder.selectCourseItemTwoName.setText(TypeUtils.findStringbyIndex(data, 0));
		return view;
	}

	class LectureSelectCourseTwoHolder {
		TextView selectCourseItemTwoName;
	}

}

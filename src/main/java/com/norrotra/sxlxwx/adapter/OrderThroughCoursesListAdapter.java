/*
 * Shows a read-only list of course rows, each a List from which element 1 is shown as the name and
 * element 2 as the price. Row views and their holder are reused when the list hands one back.
 */
package com.norrotra.sxlxwx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.TypeUtils;

import java.util.List;

public class OrderThroughCoursesListAdapter extends BaseAdapter {

	private List dataList;
	private LayoutInflater inflater;

	public OrderThroughCoursesListAdapter(List dataList, LayoutInflater inflater) {
		super();
		this.dataList = dataList;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return TypeUtils.getListSize(dataList);
	}

	@Override
	public Object getItem(int position) {
		return TypeUtils.findObjectbyIndex(dataList, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Element 0 of the row is not displayed.
		List data = (List) TypeUtils.findObjectbyIndex(dataList, position);
		OrderThroughCoursesListHolder orderThroughCoursesListHolder;
		// The holder is created and tagged only for a new view. A recycled view already carries
		// its holder, which saves the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.order_through_courses_item,
					null);
			orderThroughCoursesListHolder = new OrderThroughCoursesListHolder();
			orderThroughCoursesListHolder.courseItemNameText = (TextView) convertView
					.findViewById(R.id.courseItemNameTextId);
			orderThroughCoursesListHolder.courseItemPriceText = (TextView) convertView
					.findViewById(R.id.courseItemPriceTextId);
			convertView.setTag(orderThroughCoursesListHolder);
		} else {
			orderThroughCoursesListHolder = (OrderThroughCoursesListHolder) convertView
					.getTag();
		}
		// Both texts are set on every bind, so a recycled row never shows the previous row's
		// values.
		orderThroughCoursesListHolder.courseItemNameText
				.setText(TypeUtils.findStringbyIndex(data, 1));
		orderThroughCoursesListHolder.courseItemPriceText
				.setText(TypeUtils.findStringbyIndex(data, 2));
		return convertView;
	}

	class OrderThroughCoursesListHolder {
		TextView courseItemNameText;
		TextView courseItemPriceText;
	}
}

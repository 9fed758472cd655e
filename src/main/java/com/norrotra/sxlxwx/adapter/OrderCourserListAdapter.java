/*
 * Lists purchasable courses and keeps track of which ones are selected and of a running price
 * total. A row click toggles a course. Selecting a course first deselects every selected course of
 * a different grade and subtracts their prices, so the selection only ever holds one grade. The
 * selected holders live in a set that getView checks, so a row that is rebuilt keeps its selected
 * look. The activity's calculateTotalMoney turns each toggle into the new total.
 */
package com.norrotra.sxlxwx.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.event.ListViewItemSelected;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.CourseActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 课程面板
 * 
 */
public class OrderCourserListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private List dataList;
	private CourseActivity courseActivity;
	/**
	 * Running total of selected prices. onClick replaces it with the activity's result, and
	 * unGradeNotAlike lowers it directly.
	 */
	private int totalMoney = 0;
	/**
	 * The holder does not override equals, so the set compares by identity. That is why getView
	 * matches selected holders by productId rather than by the holder itself.
	 */
	private Set<OrderCourseListHolder> courseListHolders = null;

	public OrderCourserListAdapter(List dataList, CourseActivity courseActivity) {
		super();
		this.dataList = dataList;
		this.courseActivity = courseActivity;
		this.courseListHolders = new HashSet<OrderCourseListHolder>();
	}

	public int getTotalMoney() {
		return totalMoney;
	}

	public Set<OrderCourseListHolder> getCourseListHolders() {
		return courseListHolders;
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

	/**
	 * Ignores the view passed in and inflates a new row on every call, so every bind creates a
	 * fresh holder. Row clicks and touches go to the whole row.
	 */
	public View initConvertView(View convertView) {
		convertView = courseActivity.getLayoutInflater().inflate(
				R.layout.order_courser_item, null);
		OrderCourseListHolder courseListHolder = new OrderCourseListHolder();
		courseListHolder.courseItemNameCheck = (CheckBox) convertView
				.findViewById(R.id.courseItemNameCheckId);
		courseListHolder.courseItemLayout = (RelativeLayout) convertView
				.findViewById(R.id.courseItemLayout);
		courseListHolder.courseItemPriceText = (TextView) convertView
				.findViewById(R.id.courseItemPriceTextId);
		convertView.setTag(courseListHolder);
		convertView.setOnTouchListener(ListViewItemSelected
				.getListViewItemSelected());
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = initConvertView(convertView);
		OrderCourseListHolder courseListHolder = (OrderCourseListHolder) convertView
				.getTag();
		List dataItem = (List) TypeUtils
				.findObjectbyIndex(this.dataList, position);
		courseListHolder.productId = TypeUtils.findStringbyIndex(dataItem, 1);
		courseListHolder.courseItemNameCheck.setText(TypeUtils
				.findStringbyIndex(dataItem, 0));
		// The checkbox ignores taps so that they reach the row's onClick, which sets the check
		// state itself.
		courseListHolder.courseItemNameCheck.setClickable(false);
		courseListHolder.courseItemPriceText.setText(TypeUtils
				.findStringbyIndex(dataItem, 2));
		// Elements 2 and 3 must be whole-number strings, otherwise parseInt throws
		// NumberFormatException.
		courseListHolder.price = Integer.parseInt(TypeUtils
				.findStringbyIndex(dataItem, 2));
		courseListHolder.grade = Integer.parseInt(TypeUtils
				.findStringbyIndex(dataItem, 3));
		// A selected course bound again, e.g. scrolled back into view, stays selected: its new
		// holder takes the old one's place in the set, so it is neither shown unselected nor
		// counted twice.
		for (OrderCourseListHolder selectedHolder : courseListHolders) {
			// The loop must stop right after a match: remove and selected change the set, and
			// continuing the for-each would throw ConcurrentModificationException.
			if (selectedHolder.productId.equals(courseListHolder.productId)) {
				courseListHolders.remove(selectedHolder);
				selected(courseListHolder);
				break;
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		OrderCourseListHolder courseListHolder = (OrderCourseListHolder) v
				.getTag();
		if (courseListHolder.isSelected == 0) {
			selected(courseListHolder);
		} else {
			notSelected(courseListHolder);
		}
		// The toggle runs first, so calculateTotalMoney sees the holder's new isSelected value and
		// the total already reduced by any grade change.
		totalMoney = courseActivity.calculateTotalMoney(courseListHolder,
				totalMoney);
	}

	/**
	 * 把不同样式课程视图变成未选中状态
	 * 
	 * @param currGrade
	 */
	public void unGradeNotAlike(int currGrade) {
		// Example: courses of grade 1 priced 100 and 50 are selected and the total is 150.
		// Selecting a grade-2 course calls this with 2, which removes both, sums 150 and leaves
		// the total at 0.
		int unTotalMoney = 0;
		Iterator<OrderCourseListHolder> it = courseListHolders.iterator();
		while (it.hasNext()) {
			OrderCourseListHolder courseListHolder = it.next();
			if (courseListHolder.grade != currGrade) {
				unTotalMoney += courseListHolder.price;
				// The holder is removed through the iterator before notSelected runs.
				// notSelected's own remove then finds nothing to take out, and the iteration goes
				// on safely.
				it.remove();
				notSelected(courseListHolder);
			}
		}
		this.totalMoney -= unTotalMoney;
	}

	/**
	 * 选中视图思路
	 */
	public void selected(OrderCourseListHolder courseListHolder) {
		// Clearing the other grades before adding keeps every holder in the set at one grade.
		unGradeNotAlike(courseListHolder.grade);
		courseListHolder.courseItemNameCheck.setChecked(true);
		courseListHolder.courseItemLayout.setBackgroundColor(Color.rgb(192,
				192, 192));
		courseListHolder.isSelected = 1;
		courseListHolders.add(courseListHolder);
	}

	/**
	 * 变成为选中视图思路
	 */
	public void notSelected(OrderCourseListHolder courseListHolder) {
		courseListHolders.remove(courseListHolder);
		courseListHolder.courseItemNameCheck.setChecked(false);
		courseListHolder.courseItemLayout
				.setBackgroundResource(R.drawable.contentback);
		courseListHolder.isSelected = 0;
	}

	public class OrderCourseListHolder {
		public String productId;
		public CheckBox courseItemNameCheck;
		public RelativeLayout courseItemLayout;
		public TextView courseItemPriceText;
		public int price;
		public int grade;
		/**
		 * 1 when the course is selected, 0 otherwise. onClick reads it to decide which way to
		 * toggle.
		 */
		public int isSelected;
	}
}

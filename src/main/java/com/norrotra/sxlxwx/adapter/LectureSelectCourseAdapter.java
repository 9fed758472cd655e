/*
 * Shows courses as an expandable list. Group titles come from index 0 of each group's list and
 * children from index 1. One onClick dispatches by view tag the same way: GroupHolder toggles the
 * group in the given ExpandableListView, a child holder runs childClick, and a non-empty String
 * calls the method of that name. childClick refuses a course whose end date has passed by more
 * than a day; otherwise it stores the course id and name as intent values and starts the lesson
 * screen.
 */
package com.norrotra.sxlxwx.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.holder.GroupHolder;
import com.norrotra.sxlxwx.event.LectureUpdateDataLayoutView;
import com.norrotra.sxlxwx.event.ListViewItemSelected;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LectureSelectCourseAdapter extends BaseExpandableListAdapter implements OnClickListener {

	private List dataList;
	private BaseActivity baseActivity;
	private LectureUpdateDataLayoutView dataLayoutView;
	private ExpandableListView expandableListView;
	
	/**
	 * Parses child end dates as year-month-day; in the code shown it is used only from childClick.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public LectureSelectCourseAdapter(List dataList, BaseActivity baseActivity,
			LectureUpdateDataLayoutView dataLayoutView, ExpandableListView expandableListView) {
		this.dataList = dataList;
		this.baseActivity = baseActivity;
		this.dataLayoutView = dataLayoutView;
		this.expandableListView = expandableListView;
	}

	/**
	 * Empties and refills the list instance given to the constructor, so that same list object is
	 * changed in place.
	 */
	public void updateDataList(List dataList) {
		this.dataList.clear();
		this.dataList.addAll(dataList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return TypeUtils.getListSize(dataList);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Index 1 is where getChildView also reads child rows, so counts and bound rows match.
		return TypeUtils.findChildrenCountbyChildPosition(dataList, groupPosition, 1);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		List data = (List) TypeUtils.findObjectbyIndex(dataList, groupPosition);

		View view = GroupHolder.initConvertView(convertView, groupPosition, baseActivity.getLayoutInflater(), this);
		GroupHolder groupHolder = (GroupHolder) view.getTag();

		groupHolder.groupTextItem1.setText(TypeUtils.findStringbyIndex(data, 0));
		groupHolder.groupPosition = groupPosition;
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Child row list from index 1 of the group at childPosition; index 0 is the course name, 1
		// the course id, 2 the end date.
		List data = (List) TypeUtils.findObjectbyResultIndexs(dataList, null, groupPosition, 1, childPosition);

		// Only freshly inflated rows get a holder, touch listener and click listener; recycled
		// rows keep them and are rebound below.
		View view = initConvertView(groupPosition, childPosition, convertView, parent);
		LectureSelectCourseChildHolder childHolder = (LectureSelectCourseChildHolder) view.getTag();

		childHolder.selectCourseItemName.setText(TypeUtils.findStringbyIndex(data, 0));
		// Stored on each bind because childClick reads the row's data from the tag of a possibly
		// recycled view.
		childHolder.data = data;

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public View initConvertView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LectureSelectCourseChildHolder childHolder = new LectureSelectCourseChildHolder();
			convertView = baseActivity.getLayoutInflater().inflate(R.layout.select_course_item, null);
			childHolder.selectCourseItemName = (TextView) convertView.findViewById(R.id.selectCourseItemName);

			convertView.setTag(childHolder);
			convertView.setOnTouchListener(ListViewItemSelected.getListViewItemSelected());
			convertView.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Object tagObj = v.getTag();
		if (tagObj instanceof GroupHolder) {
			((GroupHolder) tagObj).groupClick(v, expandableListView);
		} else if (tagObj instanceof LectureSelectCourseChildHolder) {
			childClick(v);
		} else if (tagObj instanceof String) {
			// The instanceof check already excludes null; this skips an empty tag so no lookup of
			// a method named "" is attempted.
			if(tagObj!=null&&!"".equals(tagObj)){
				try {
					getClass().getMethod(""+tagObj, null).invoke(this, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void childClick(View v) {
		LectureSelectCourseChildHolder childHolder = (LectureSelectCourseChildHolder) v.getTag();
		boolean isExit = false;
		
		// A missing end date defaults to "", and a blank or unparsable date leaves isExit false,
		// so the course opens.
		String endDate = TypeUtils.findStringbyIndex(childHolder.data, 2,"");
		if(endDate!=null&&!"".equals(endDate.trim())){
			try {
				Date date = simpleDateFormat.parse(endDate);
				if(date!=null){
					// The parsed date is that day's midnight; the course stays open while that
					// midnight is at most 24 hours before now, e.g. 23 hours later it opens and 25
					// hours later it shows the error, which allows the whole end day.
					if(date.getTime()>=new Date().getTime()-1000L*60*60*24){
						isExit = false;
					}else{
						isExit = true;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		if(isExit){
			baseActivity.showMess(baseActivity.getString(R.string.noEnterTheCourseInfoErrorStr));
		}else{
			// Intent values are set before startActivity so the lesson screen can read the course
			// id and name.
			baseActivity.setIntentString("courseid", TypeUtils.findStringbyIndex(childHolder.data, 1));
			baseActivity.setIntentString("courseName", TypeUtils.findStringbyIndex(childHolder.data, 0));
			baseActivity.startActivity(R.string.lessonActivity);
			baseActivity.openBeforeOperating();
		}
	}

	/**
	 * Child-row holder; its type is what onClick uses to recognise a child row.
	 */
	class LectureSelectCourseChildHolder {
		TextView selectCourseItemName;

		List data;
	}

	/**
	 * Always reports true.
	 */
	public boolean isCanSlide() {
		return true;
	}
}

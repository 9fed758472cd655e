/*
 * Shows exams as an expandable list: each group is one entry of dataList, and its children are
 * read from index 3 of that group's list. Group rows are built through GroupHolder and child rows
 * from festival_catalog_item. A single onClick routes by view tag. A GroupHolder tag toggles the
 * group, a ChildHolder tag opens a two-option dialog, and a String tag calls the public
 * no-argument method of that name. A child click stores its holder in a field that beginExamClick
 * and chajuanClick read, so those two work only after at least one child has been clicked.
 */
package com.norrotra.sxlxwx.adapter;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.holder.GroupHolder;
import com.norrotra.sxlxwx.event.ListViewItemSelected;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.decoration.BaseDialogDecoration1;

import java.util.List;

public class ExamListAdapter extends BaseExpandableListAdapter implements OnClickListener {

	private List dataList;
	private BaseActivity baseActivity;

	/**
	 * Created on the first child click and reused for later clicks; null before then, which is why
	 * destroy, cancelClick and show check it.
	 */
	private BaseDialogDecoration1 baseDialogDecoration1;
	/**
	 * Holder of the most recently clicked child row, set in childClick and read by beginExamClick
	 * and chajuanClick to find the chosen paper and its group.
	 */
	private ChildHolder childHolder;

	public ExamListAdapter(BaseActivity baseActivity, List dataList) {
		this.baseActivity = baseActivity;
		this.dataList = dataList;
	}

	public BaseDialogDecoration1 getBaseDialogDecoration1() {
		return baseDialogDecoration1;
	}

	/**
	 * Empties and refills the list instance given to the constructor rather than replacing it, so
	 * that same list object is changed in place.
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
		// Index 3 is the same position of the group's list that getChildView reads child rows
		// from, so the count and the rows it binds agree.
		return TypeUtils.findChildrenCountbyChildPosition(dataList, groupPosition, 3);
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Positions serve as both the objects and the ids, which is why hasStableIds reports
		// false.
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
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Only a freshly inflated row gets a ChildHolder tag and this adapter as click listener; a
	 * recycled row keeps both, and getChildView rebinds its content.
	 */
	public View initConvertView(View convertView, int groupPosition, int childPosition) {
		if (convertView == null) {
			convertView = baseActivity.getLayoutInflater().inflate(R.layout.festival_catalog_item, null);
			ChildHolder holder = new ChildHolder();
			holder.childTextItem1 = (TextView) convertView.findViewById(R.id.festivalCatalogId);

			convertView.setOnTouchListener(ListViewItemSelected.getListViewItemSelected());
			convertView.setTag(holder);

			convertView.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = GroupHolder
				.initConvertView(convertView, groupPosition, baseActivity.getLayoutInflater(), this);
		GroupHolder groupHolder = (GroupHolder) view.getTag();

		// The group's own list, whose index 1 holds the title shown on the group row.
		List data = (List) TypeUtils.findObjectbyIndex(dataList, groupPosition);

		groupHolder.groupTextItem1.setText(TypeUtils.findStringbyIndex(data, 1));
		groupHolder.groupPosition = groupPosition;
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Child row list, taken from index 3 of the group's list at childPosition; its index 1 is
		// the paper id and index 2 the paper name.
		List data = (List) TypeUtils.findObjectbyResultIndexs(dataList, null, groupPosition, 3, childPosition);

		View view = initConvertView(convertView, groupPosition, childPosition);
		ChildHolder childHolder = (ChildHolder) view.getTag();

		childHolder.childTextItem1.setText(TypeUtils.findStringbyIndex(data, 2));
		// Data and group position are stored on the holder at every bind because a recycled row
		// still carries the previous row's values and childClick reads them from the tag.
		childHolder.data = data;
		childHolder.groupPosition = groupPosition;
		return view;
	}

	@Override
	public void onClick(View v) {
		Object objTag = v.getTag();
		if (objTag instanceof GroupHolder) {
			((GroupHolder) objTag).groupClick(v, baseActivity.getExpandableListView());
		} else if (objTag instanceof ChildHolder) {
			childClick(v);
		} else if (objTag instanceof String) {
			try {
				// The tag must name a public method with no parameters, e.g. tag "beginExamClick"
				// runs beginExamClick(); a missing name or an exception inside the method is only
				// printed.
				getClass().getMethod(objTag.toString(), null).invoke(this, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void childClick(View v) {
		childHolder = (ChildHolder) v.getTag();

		// On the first click the dialog's two text views get their labels and the method-name tags
		// that onClick later resolves by reflection; later clicks only re-init the dialog with the
		// new paper name as title.
		if (baseDialogDecoration1 == null) {
			baseDialogDecoration1 = new BaseDialogDecoration1();
			baseDialogDecoration1.initBaseDialog(baseActivity, this, TypeUtils.findStringbyIndex(childHolder.data, 2));
			baseDialogDecoration1.getTextViewItem1().setText(R.string.beginExamStr);
			baseDialogDecoration1.getTextViewItem2().setText(R.string.chajuanStr);
			baseDialogDecoration1.getTextViewItem1().setTag("beginExamClick");
			baseDialogDecoration1.getTextViewItem2().setTag("chajuanClick");
		} else {
			baseDialogDecoration1
					.initBaseDialog(baseActivity, this, TypeUtils.findStringbyIndex(childHolder.data, 2));
		}
	}

	public void destroy() {
		if (baseDialogDecoration1 != null) {
			baseDialogDecoration1.cancel();
		}
	}

	public void cancelClick() {
		if (baseDialogDecoration1 != null) {
			baseDialogDecoration1.hide();
		}
	}

	public void show() {
		if (baseDialogDecoration1 != null) {
			baseDialogDecoration1.show();
		}
	}

	/**
	 * 开始考试
	 */
	public void beginExamClick() {
		// The dialog is hidden before the load starts so it does not stay over the progress
		// dialog.
		cancelClick();

		List data = (List) TypeUtils.findObjectbyIndex(dataList, childHolder.groupPosition);
		baseActivity.setIntentString("examId", TypeUtils.findStringbyIndex(data, 0));
		// The group's index 2 is read as minutes and stored in milliseconds, e.g. 90 gives 90 * 60
		// * 1000 = 5,400,000.
		baseActivity.setIntentInt("examTime", TypeUtils.findIntbyIndex(data, 2) * 60 * 1000);
		baseActivity.setIntentString("paperId", TypeUtils.findStringbyIndex(childHolder.data, 1));
		baseActivity.setIntentString("paperName", TypeUtils.findStringbyIndex(childHolder.data, 2));

		// 根据paperId下载所有的questionId
		baseActivity.showProgressDialog(baseActivity.getString(R.string.getPaperIdAllQuestionIdStr));
		// The progress dialog is opened here and is not closed in this method; the background job
		// named "loadPaperAllQuestion" runs after the intent values above are set.
		baseActivity.getBaseThreadService("loadPaperAllQuestion");
	}

	/**
	 * 查卷
	 */
	public void chajuanClick() {
		List data = (List) TypeUtils.findObjectbyIndex(dataList, childHolder.groupPosition);

		String paperId = TypeUtils.findStringbyIndex(childHolder.data, 1);
		// When a different paper was stored before, its cached "questionIds" are dropped so they
		// are not reused for this paper; when no paperId is stored yet, nothing is removed.
		if (baseActivity.getIntentString("paperId") != null
				&& !paperId.equals(baseActivity.getIntentString("paperId"))) {
			baseActivity.removeIntentData("questionIds");
		}
		baseActivity.setIntentString("examId", TypeUtils.findStringbyIndex(data, 0));
		baseActivity.setIntentString("paperId", paperId);
		baseActivity.setIntentString("paperName", TypeUtils.findStringbyIndex(childHolder.data, 2));

		baseActivity.startActivity(R.string.chajuanActivity);
	}

	/**
	 * Row holder for child views; also marks a row as a child for onClick's instanceof dispatch.
	 */
	class ChildHolder {
		TextView childTextItem1; // 主标题
		List data;
		int groupPosition;
	}
}

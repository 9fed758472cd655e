/*
 * Lists practice papers, each a List with element 1 as the paper id and element 2 as its name.
 * Each name is coloured by whether the activity reports any practice count for that id. A row
 * click remembers that row's holder, passes the paper's id and name on as intent strings and tags
 * a dialog item for the activity to act on. The activity must be an OnlinePracticeActivity, since
 * several methods cast to it.
 */
package com.norrotra.sxlxwx.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.event.ListViewItemSelected;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.OnlinePracticeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 强化练习列表
 * 
 */
public class StrengtheningPracticeAdapter extends BaseAdapter implements
		View.OnClickListener {

	private BaseActivity baseActivity;
	/**
	 * Set only in onClick, so it holds the last clicked row and stays null until the first click.
	 */
	private StrengtheningPracticeHolder strengtheningPracticeHolder = null;
	private ArrayList paperInfoLists;

	public StrengtheningPracticeAdapter(ArrayList paperInfoLists,
			BaseActivity baseActivity) {
		super();
		this.baseActivity = baseActivity;
		// The list must not be null, because size() is called here.
		System.out.println(paperInfoLists.size());
		this.paperInfoLists = paperInfoLists;
	}

	public OnlinePracticeActivity getOnlinePracticeActivity() {
		return (OnlinePracticeActivity) baseActivity;
	}

	public StrengtheningPracticeHolder getStrengtheningPracticeHolder() {
		return strengtheningPracticeHolder;
	}

	@Override
	public int getCount() {
		return TypeUtils.getListSize(paperInfoLists);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View initConverView(View convertView) {
		if (convertView == null) {
			convertView = baseActivity.getLayoutInflater().inflate(
					R.layout.strengthening_practice, null);
			convertView.setOnTouchListener(ListViewItemSelected
					.getListViewItemSelected());
			// This local variable shadows the field, so inflating a row never changes the
			// remembered clicked holder.
			StrengtheningPracticeHolder strengtheningPracticeHolder = new StrengtheningPracticeHolder();
			strengtheningPracticeHolder.paperNameTextView = (TextView) convertView
					.findViewById(R.id.paperName);
			convertView.setTag(strengtheningPracticeHolder);
			convertView.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = initConverView(convertView);
		StrengtheningPracticeHolder strengtheningPracticeHolder = (StrengtheningPracticeHolder) convertView
				.getTag();
		List paperInfo = (List) TypeUtils.findObjectbyIndex(paperInfoLists,
				position);
		strengtheningPracticeHolder.paperNameTextView.setText(TypeUtils
				.findStringbyIndex(paperInfo, 2));
		strengtheningPracticeHolder.paperInfo = paperInfo;
		setStrengtheningPracticeHolder(strengtheningPracticeHolder);
		return convertView;
	}

	public void setStrengtheningPracticeHolder(
			StrengtheningPracticeHolder strengtheningPracticeHolder) {
		// Despite its name, this method does not assign the field. It only colours the paper name
		// from the activity's practice count for element 1.
		String paperId = TypeUtils.findStringbyIndex(
				strengtheningPracticeHolder.paperInfo, 1);
		int practiceCount = ((OnlinePracticeActivity) baseActivity)
				.getPracticeCount(paperId);
		// Both colours are set explicitly because a recycled row would otherwise keep the previous
		// paper's colour.
		if (practiceCount > 0) {
			strengtheningPracticeHolder.paperNameTextView.setTextColor(Color
					.parseColor("#15a230"));
		} else {
			strengtheningPracticeHolder.paperNameTextView.setTextColor(Color
					.parseColor("#000000"));
		}
	}

	@Override
	public void onClick(View v) {
		StrengtheningPracticeHolder childHolder = (StrengtheningPracticeHolder) v
				.getTag();
		this.strengtheningPracticeHolder = childHolder;
		getOnlinePracticeActivity().selectOptionsClick(
				TypeUtils.findStringbyIndex(childHolder.paperInfo, 2));
		baseActivity.setIntentString("paperId", TypeUtils.findStringbyIndex(
				childHolder.paperInfo, 1));
		baseActivity.setIntentString("paperName", TypeUtils.findStringbyIndex(
				childHolder.paperInfo, 2));
		// The dialog's first item is tagged "strengtheningPracticeOpenExam". This runs after the
		// intent strings are stored.
		getOnlinePracticeActivity().getBaseDialogDecoration1()
				.getTextViewItem1().setTag("strengtheningPracticeOpenExam");
	}

	public class StrengtheningPracticeHolder {
		public List paperInfo;
		public TextView paperNameTextView;
	}
}

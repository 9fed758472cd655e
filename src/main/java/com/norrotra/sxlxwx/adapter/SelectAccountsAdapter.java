/*
 * Shows first-level account groups, each with its own nested ListView. Element 0 of a row is its
 * title, and element 1 is the child list handed to a new TwoAccountsAdapter on every bind.
 * Clicking the group header toggles the nested list between shown and hidden and swaps the
 * indicator image to match.
 */
package com.norrotra.sxlxwx.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.util.List;

public class SelectAccountsAdapter extends BaseAdapter implements
		View.OnClickListener {

	private List data;
	private BaseActivity baseActivity;

	public SelectAccountsAdapter(BaseActivity baseActivity, List data) {
		super();
		this.baseActivity = baseActivity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return TypeUtils.getListSize(data);
	}

	@Override
	public Object getItem(int position) {
		return TypeUtils.findObjectbyIndex(data, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectAccountsHolder selectAccountsHolder = null;
		if (convertView == null) {
			convertView = baseActivity.getLayoutInflater().inflate(
					R.layout.first_grade_accounts, null);
			selectAccountsHolder = new SelectAccountsHolder();
			selectAccountsHolder.firstGradeAccountsTextView = (TextView) convertView
					.findViewById(R.id.firstGradeAccountsId);
			selectAccountsHolder.festivalAccountsList = (ListView) convertView
					.findViewById(R.id.festivalAccountsListId);
			selectAccountsHolder.firstGradeAccountsImg1 = (ImageView) convertView
					.findViewById(R.id.firstGradeAccountsImg1);
			// The listener goes on the header layout, not the whole row, and is added only when
			// the view is first inflated.
			convertView.findViewById(R.id.firstGradeAccountsLayout)
					.setOnClickListener(this);
			convertView.setTag(selectAccountsHolder);
		} else {
			selectAccountsHolder = (SelectAccountsHolder) convertView.getTag();
		}
		List firstGradeAccounts = (List) TypeUtils.findObjectbyIndex(data, position);
		selectAccountsHolder.firstGradeAccountsTextView.setText(TypeUtils.findStringbyIndex(firstGradeAccounts, 0));
		// A new child adapter is built on every bind, so a recycled row always shows the current
		// group's children. ControlsUtils is then called on the nested list.
		selectAccountsHolder.festivalAccountsList.setAdapter(new TwoAccountsAdapter((List) TypeUtils.findObjectbyIndex(firstGradeAccounts, 1), baseActivity));
		ControlsUtils.setListViewHeightBasedOnChildren(selectAccountsHolder.festivalAccountsList, 0);
		return convertView;
	}
	
	class SelectAccountsHolder {
		TextView firstGradeAccountsTextView;
		ListView festivalAccountsList;
		ImageView firstGradeAccountsImg1;
	}

	@Override
	public void onClick(View v) {
		SelectAccountsHolder selectAccountsHolder = (SelectAccountsHolder) v.getTag();
		// The check compares against GONE, so any other visibility state is treated as shown and
		// becomes hidden.
		if(selectAccountsHolder.festivalAccountsList.getVisibility() == View.GONE) {
			selectAccountsHolder.festivalAccountsList.setVisibility(View.VISIBLE);
			selectAccountsHolder.firstGradeAccountsImg1.setBackgroundResource(R.drawable.icon8);
		} else {
			selectAccountsHolder.festivalAccountsList.setVisibility(View.GONE);
			selectAccountsHolder.firstGradeAccountsImg1.setBackgroundResource(R.drawable.icon9);
		}
	}
}

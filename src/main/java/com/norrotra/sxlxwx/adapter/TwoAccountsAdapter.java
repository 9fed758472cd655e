/*
 * Binds rows where each item is itself a list: element 0 is shown as the row's text. When the item
 * has two or more elements, element 1 is taken as a nested list and shown in an embedded ListView,
 * bound by another TwoAccountsAdapter using the three_accounts layout. Leaf rows send a
 * "selectedAccounts" message with the tapped text to the activity's Handler from a worker thread.
 * A recycled view is reused only when it is the same row kind, judged by whether it contains
 * threeAccountsListId.
 */
package com.norrotra.sxlxwx.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.event.ListViewItemSelected;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.util.List;

public class TwoAccountsAdapter extends BaseAdapter {
	private  List twoAccountsList;
	private BaseActivity baseActivity;
	private int layoutId;
	public TwoAccountsAdapter(List twoAccountList,BaseActivity baseActivity){
		this(twoAccountList, baseActivity, R.layout.two_not_three_accounts);
	}
	
	public TwoAccountsAdapter(List twoAccountList,BaseActivity baseActivity,int layoutId){
		this.twoAccountsList=twoAccountList;
		this.baseActivity=baseActivity;
		this.layoutId=layoutId;
	}
	public int getCount() {
		return TypeUtils.getListSize(twoAccountsList);
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getTwoExistThreeAccounts(int position, View convertView) {
		// Element 1 of this item is the nested list, so the caller guarantees the item has at
		// least two elements.
		List twoAccounts=(List) TypeUtils.findObjectbyIndex(twoAccountsList, position);
		// A recycled leaf row has no threeAccountsListId, so it cannot host the nested list and a
		// fresh nested layout is inflated instead.
		if(convertView==null||convertView.findViewById(R.id.threeAccountsListId)==null){
			convertView=baseActivity.getLayoutInflater().inflate(R.layout.two_exist_three_accounts, null);
		}
		ListView threeAccountsList=(ListView) convertView.findViewById(R.id.threeAccountsListId);
		// A new child adapter is built on every bind, so the nested list always reflects element 1
		// of the current item even when the view is recycled.
		threeAccountsList.setAdapter(new TwoAccountsAdapter((List) TypeUtils.findObjectbyIndex(twoAccounts, 1), baseActivity, R.layout.three_accounts));
		ControlsUtils.setListViewHeightBasedOnChildren(threeAccountsList, -1);
		return convertView;
	}
	
	public View getTwoNotThreeAccounts(int position, View convertView) {
		// This is the inverse of the nested-row test: a recycled nested row is discarded. The
		// touch and click listeners are attached only here, so a reused leaf view keeps the
		// listener it got when it was first inflated.
		if(convertView==null||convertView.findViewById(R.id.threeAccountsListId)!=null){
			convertView=baseActivity.getLayoutInflater().inflate(layoutId, null);
			convertView.setOnTouchListener(ListViewItemSelected.getListViewItemSelected());
			convertView.findViewById(R.id.accountsLayoutId).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The lookup starts at the clicked accountsLayoutId view, so a layout without
					// twoAccountsId under it makes the click do nothing.
					final TextView twoAccountsTextView=(TextView) v.findViewById(R.id.twoAccountsId);
					if(twoAccountsTextView!=null){
						new Thread(new Runnable() {
							@Override
							public void run() {
								Handler handler=baseActivity.getHandler();
								Message message=handler.obtainMessage();
								// The activity's Handler reads the method name from the
								// "runMethod" bundle key and the account text from obj. The text
								// is read on the worker thread.
								message.getData().putString("runMethod","selectedAccounts");
								message.obj=twoAccountsTextView.getText().toString();
								handler.sendMessage(message);
							}
						}).start();
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List twoAccounts=(List) TypeUtils.findObjectbyIndex(twoAccountsList, position);
		// Example: ["A", ["x","y"]] has size 2 and becomes a nested row; ["B"] has size 1 and
		// becomes a leaf row.
		if(TypeUtils.getListSize(twoAccounts)>=2){
			convertView=getTwoExistThreeAccounts(position, convertView);
		}else{
			convertView=getTwoNotThreeAccounts(position, convertView);
		}
		TextView twoAccountsTextView=(TextView) convertView.findViewById(R.id.twoAccountsId);
		// Concatenating with "" turns any element into text; a null element shows as "null".
		twoAccountsTextView.setText(twoAccounts.get(0)+"");
		return convertView;
	}

}

/*
 * Supplies the count, item and id parts of a BaseAdapter from a raw List, so subclasses only build
 * rows. A null list shows as zero rows, and each item's id is its position.
 */
package com.norrotra.sxlxwx.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以List为数据的列表适配器，子类只需实现getView
 */
@SuppressWarnings("rawtypes")
public abstract class BaseListAdapter extends BaseAdapter {

	protected List data;

	public BaseListAdapter(List data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

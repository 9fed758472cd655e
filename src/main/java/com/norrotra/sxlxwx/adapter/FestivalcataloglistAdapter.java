/*
 * Lists catalog entries given as strings in "first_second" form. Each row shows the second part,
 * and the two parts are joined back with "_" as the row's tag so code outside this adapter can
 * read which entry the row stands for.
 */
package com.norrotra.sxlxwx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.event.ListViewItemSelected;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;

public class FestivalcataloglistAdapter extends BaseAdapter {
	
	/**
	 * Separator used both to split an entry and to rebuild the row tag.
	 */
	public static final String SPLIESYMBOL = "_";

	private String[] festivalcataloglistStrs;
	private LayoutInflater inflater;

	public FestivalcataloglistAdapter(String[] festivalcataloglistStrs, LayoutInflater inflater) {
		this.festivalcataloglistStrs = festivalcataloglistStrs;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return TypeUtils.getListSize(festivalcataloglistStrs);
	}

	@Override
	public Object getItem(int position) {
		return TypeUtils.findObjectbyIndex(festivalcataloglistStrs, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// An entry such as "12_Intro" is split into "12" and "Intro"; the row then shows "Intro"
		// and is tagged "12_Intro".
		String[] catalog = StringUtils.strSplie(TypeUtils.findStringbyIndex(festivalcataloglistStrs, position), SPLIESYMBOL);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.festival_catalog_item, null);
			// The touch listener is attached only when inflating; recycled rows keep it.
			convertView.setOnTouchListener(ListViewItemSelected.getListViewItemSelected());
		}
		// The tag is set again on every call because a recycled row still carries the previous
		// entry's tag, and only the first two parts of the entry are kept in it.
		convertView.setTag(TypeUtils.findStringbyIndex(catalog, 0)+SPLIESYMBOL+TypeUtils.findStringbyIndex(catalog, 1));
		TextView textView = (TextView) convertView.findViewById(R.id.festivalCatalogId);
		textView.setText(TypeUtils.findStringbyIndex(catalog, 1));

		return convertView;
	}

}

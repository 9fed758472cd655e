/*
 * Inflates a festival catalog row once. It gives the row a touch-highlight listener, a
 * ChildHolder1 tag holding its text view, and the caller's click listener. A recycled view is
 * returned untouched, so callers fill the holder on every bind.
 */
package com.norrotra.sxlxwx.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.event.ListViewItemSelected;

import java.util.List;

public class ChildHolder1 {
	public TextView textView;
	public List data;
	
	
	public static View initConvertView(View converView,LayoutInflater inflater,View.OnClickListener onclick){
		if(converView==null){
			ChildHolder1 childHolder1=new ChildHolder1();
			converView=inflater.inflate(R.layout.festival_catalog_item, null);
			converView.setOnTouchListener(ListViewItemSelected.getListViewItemSelected());
			childHolder1.textView=(TextView) converView.findViewById(R.id.festivalCatalogId);
			converView.setTag(childHolder1);
			converView.setOnClickListener(onclick);
		}
		return converView;
	}

}

/*
 * Defines the background colours used by question rows, and inflates a question row once with a
 * ChildHolder2 tag and the caller's click listener. A recycled view is returned unchanged.
 */
package com.norrotra.sxlxwx.adapter.holder;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;

public class ChildHolder2 {
	public  static final String SUCCESS_COLOR_STR="#FBFBE8";
	/**
	 * ERROR_COLOR_STR and ERROR_COLOR both resolve to the same value as the success colour.
	 */
	public  static final String ERROR_COLOR_STR=SUCCESS_COLOR_STR;
	/**
	 * NES_COLOR is parsed from this second string and is the only colour that differs from the
	 * others.
	 */
	public  static final String NES_COLOR_STR="#DBDBDB";
	public  static final int SUCCESS_COLOR=Color.parseColor(SUCCESS_COLOR_STR);
	public  static final int ERROR_COLOR=Color.parseColor(SUCCESS_COLOR_STR);
	public  static final int NES_COLOR=Color.parseColor(NES_COLOR_STR);
	public TextView textView;
	public static View initConvertView(View converView,LayoutInflater inflater,View.OnClickListener onclick) {
		if(converView==null){
			ChildHolder2 childHolder2=new ChildHolder2();
			converView=inflater.inflate(R.layout.question_item, null);
			childHolder2.textView=(TextView) converView.findViewById(R.id.questionTextId);
			converView.setTag(childHolder2);
			converView.setOnClickListener(onclick);
		}
		return converView;
	}
}

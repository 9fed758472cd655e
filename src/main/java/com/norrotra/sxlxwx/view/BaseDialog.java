/*
 * Dialog built from a layout resource and placed by window gravity (bottom unless given), which
 * copies its width from the hosting activity's window and dims what lies behind it only when
 * isCover is set. All constructors funnel into the last one, which requires the context to be a
 * BaseActivity. onCreate sets the content and then calls initBaseDialog.
 */
package com.norrotra.sxlxwx.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.norrotra.sxlxwx.R;

public class BaseDialog extends Dialog{
	
	private BaseActivity baseActivity;
	private int layoutReid;
	private boolean isCover;
	private int gravity;

	public BaseDialog(Context context) {
		this(context,android.R.layout.select_dialog_item);
	}
	
	public BaseDialog(Context context,int layoutReid) {
		this(context, android.R.style.Theme_Dialog,layoutReid,false,Gravity.BOTTOM);
	}
	
	public BaseDialog(Context context,int layoutReid,boolean isCover) {
		this(context, android.R.style.Theme_Dialog,layoutReid,isCover,Gravity.BOTTOM);
	}
	
	public BaseDialog(Context context,int layoutReid,boolean isCover,int gravity) {
		this(context, android.R.style.Theme_Dialog,layoutReid,isCover,gravity);
	}
	
	public BaseDialog(Context context,int theme, int layoutReid, boolean isCover) {
		this(context,theme, layoutReid, isCover,Gravity.BOTTOM);
	}
	
	public BaseDialog(Context context,int theme, int layoutReid, boolean isCover, int gravity) {
		super(context, theme);
		this.layoutReid = layoutReid;
		// Throws ClassCastException for any context that is not a BaseActivity.
		this.baseActivity = (BaseActivity) context;
		this.isCover = isCover;
		this.gravity = gravity;
	}

	/**
	 * 设置布局并初始化对话框
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutReid);
		initBaseDialog();
	}

	/**
	 * 初始化生成当前的对话框
	 */
	public void initBaseDialog() {
		WindowManager.LayoutParams layoutpara = getWindow().getAttributes();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		layoutpara.gravity = gravity;
		if(isCover) {
			// The resource string must parse as a float, or a NumberFormatException is thrown.
			layoutpara.dimAmount = Float.parseFloat(
					getContext().getString(R.string.baseDialogdimAmount));
		}else {
			// The dim flag stays set, but an amount of 0 leaves the background undimmed.
			layoutpara.dimAmount = 0;
		}
		layoutpara.width =  baseActivity.getWindow().getAttributes().width;
		setCanceledOnTouchOutside(true);
	}
	

}

/*
 * A single shared touch listener for EditText fields that lets the field handle the touch itself
 * (cursor placement, clicks) while keeping the soft keyboard from opening.
 */
package com.norrotra.sxlxwx.event;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 触摸输入框时不弹出软键盘，点击照常处理。全局只有一个实例
 */
public class UnViewSoftKeyboard implements View.OnTouchListener {

	private static UnViewSoftKeyboard unViewSoftKeyboard = new UnViewSoftKeyboard();

	private UnViewSoftKeyboard() {}

	public static UnViewSoftKeyboard getUnViewSoftKeyboard() {
		return unViewSoftKeyboard;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 输入类型暂时设为TYPE_NULL，输入框处理触摸时就不会弹出软键盘
		EditText editText = (EditText) v;
		int inputType = editText.getInputType();
		editText.setInputType(InputType.TYPE_NULL);
		boolean result = editText.onTouchEvent(event);
		// The saved type is put back at once, so typing rules stay as before. The field's own
		// return value decides whether the touch is consumed.
		editText.setInputType(inputType);
		return result;
	}
}

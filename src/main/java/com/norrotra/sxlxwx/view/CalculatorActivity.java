/*
 * A calculator that evaluates strictly left to right with no operator precedence. All buttons
 * share keyClick, and each button's label is its input. An operator or "=" first applies the
 * pending operator to the running result and the number on screen.
 */
package com.norrotra.sxlxwx.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;

/**
 * 计算器（做题页面的“计算器”链接打开）：数字、加减乘除、等号和清零，按输入顺序逐步计算
 */
public class CalculatorActivity extends Activity {
	private TextView rsText;
	/** 已算出的结果 */
	private double result;
	/** 待计算的运算符，空串表示没有 */
	private String operator = "";
	/** 下一个数字键开始一个新数 */
	private boolean newNumber = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		rsText = (TextView) findViewById(R.id.rsText);
	}

	/**
	 * 按键，按键上的文字即是输入
	 */
	public void keyClick(View view) {
		String key = ((Button) view).getText().toString();
		String shown = rsText.getText().toString();
		if (key.matches("[0-9]")) {
			// A lone 0 on screen is replaced, so typing 0 then 5 shows 5.
			rsText.setText(newNumber || "0".equals(shown) ? key : shown + key);
			newNumber = false;
		} else if ("C".equals(key)) {
			result = 0;
			operator = "";
			newNumber = true;
			rsText.setText("0");
		} else {
			// 连按两个运算符时只换运算符
			if (!newNumber) {
				// Example: 2 + 3 × 4 = shows 5 when × is pressed, then 20 at "=".
				result = calculate(result, operator, Double.parseDouble(shown));
				// Whole results print without ".0". Infinity from dividing by 0 is printed as a
				// double, since casting it to long would show Long.MAX_VALUE.
				rsText.setText(result == Math.rint(result) && !Double.isInfinite(result)
						? String.valueOf((long) result) : String.valueOf(result));
			}
			// "=" leaves no pending operator, so the next operator takes the shown number as the
			// result.
			operator = "=".equals(key) ? "" : key;
			newNumber = true;
		}
	}

	private static double calculate(double a, String operator, double b) {
		if ("+".equals(operator)) {
			return a + b;
		} else if ("-".equals(operator)) {
			return a - b;
		} else if ("×".equals(operator)) {
			return a * b;
		} else if ("÷".equals(operator)) {
			return a / b;
		}
		// With no pending operator the shown number becomes the result, as happens for the first
		// number typed.
		return b;
	}
}

/*
 * Handles the money calculation question, where the answer is typed into a single text field. init
 * clears the field and fills the prompt with the value from "currOptioncontent2"; getUserAnswer
 * and setUserAnswer read and write the field text directly. Options come from Content plus the
 * combo rows, and the question text comes from ComboContent.
 */
package com.norrotra.sxlxwx.service.question;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.ConductExamActivity;

import java.util.List;
import java.util.Map;

/**
 * 计算钱的题类型
 */
public class CalculateMoneyQuestionService extends QuestionTypeService {
	private EditText calculate_Money;
	private TextView calculate_Money_Str;

	/**
	 * @return the calculate_Money
	 */
	public EditText getCalculate_Money() {
		if (calculate_Money == null) {
			calculate_Money = (EditText) findViewById(R.id.calculate_Money);
		}
		return calculate_Money;
	}

	/**
	 * @return the calculate_Money_Str
	 */
	public TextView getCalculate_Money_Str() {
		if (calculate_Money_Str == null) {
			calculate_Money_Str = (TextView) findViewById(R.id.calculate_Money_Str);
		}
		return calculate_Money_Str;
	}

	public static CalculateMoneyQuestionService getCalculateMoneyQuestionService(
			ConductExamActivity conductExamActivity) {
		CalculateMoneyQuestionService questionTypeService = new CalculateMoneyQuestionService();
		questionTypeService.setConductExamActivity(conductExamActivity);
		return questionTypeService;
	}

	@Override
	public void init(String type, ViewStub viewStub) {
		// Each question starts with an empty field, so typed text from before is not shown as an
		// answer.
		getCalculate_Money().setText("");
		StringBuffer str = new StringBuffer(
				conductExamActivity.getString(R.string.calculateMoneyStr));
		StringUtils.indexSetStrValue(str,
				getStringExtra("currOptioncontent2"));
		getCalculate_Money_Str().setText(str.toString());
		super.init(type, viewStub);
	}

	@Override
	public String getUserAnswer() {
		// Returns the raw text, which is an empty string rather than null when nothing was typed.
		return getCalculate_Money().getText().toString();
	}

	@Override
	public void setUserAnswer(String answer) {
		getCalculate_Money().setText(answer);
	}

	@Override
	public void disableSelect() {
		// Hides the input field entirely, so no further answer can be typed.
		getCalculate_Money().setVisibility(View.GONE);
	}

	@Override
	public void getQuestionOptions(List<String> questionOptionlist,
			SQLiteDatabase database, String questionOptionId,
			Map<String, String> questionInfo) {
		questionOptionlist.add(questionInfo.get("Content"));
		int comboId = TypeUtils.findIntbyName(questionInfo, "ComboId");
		getComboNumber(questionOptionlist, database, questionOptionId, comboId);
	}

	@Override
	public String getQuestionContext(Map<String, String> questionInfo) {
		return questionInfo.get("ComboContent");
	}
}

/*
 * Handles single-choice and true/false questions on top of QuestionTypeService. init fills four
 * radio buttons with option texts from the Intent, each prefixed "A." to "D.", hides C and D for
 * "判断题", clears any selection and then runs the shared init. getUserAnswer maps the checked button
 * to "A" to "D", and setUserAnswer maps a letter back to a button. Instances come from
 * getQuestionTypeInterface, which attaches the activity before any view is looked up.
 */
package com.norrotra.sxlxwx.service.question;

import android.view.View;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.ConductExamActivity;

/**
 * 单选题、判断题业务逻辑
 */
public class SingleChoiceService extends QuestionTypeService {

	/**
	 * The radio group and its buttons are looked up lazily in the activity and cached, like the
	 * base class views.
	 */
	private RadioGroup myRadioGroup;

	private RadioButton optionsRadio1;
	private RadioButton optionsRadio2;
	private RadioButton optionsRadio3;
	private RadioButton optionsRadio4;

	public RadioGroup getMyRadioGroup() {
		if (myRadioGroup == null) {
			myRadioGroup = (RadioGroup) this.findViewById(R.id.myRadioGroup);
		}
		return myRadioGroup;
	}

	public RadioButton getOptionsRadio1() {
		if (optionsRadio1 == null) {
			optionsRadio1 = (RadioButton) this.findViewById(R.id.optionsRadio1);
		}

		return optionsRadio1;
	}

	public RadioButton getOptionsRadio2() {
		if (optionsRadio2 == null) {
			optionsRadio2 = (RadioButton) this.findViewById(R.id.optionsRadio2);
		}

		return optionsRadio2;
	}

	public RadioButton getOptionsRadio3() {
		if (optionsRadio3 == null) {
			optionsRadio3 = (RadioButton) this.findViewById(R.id.optionsRadio3);
		}

		return optionsRadio3;
	}

	public RadioButton getOptionsRadio4() {
		if (optionsRadio4 == null) {
			optionsRadio4 = (RadioButton) this.findViewById(R.id.optionsRadio4);
		}

		return optionsRadio4;
	}

	public static QuestionTypeService getQuestionTypeInterface(
			ConductExamActivity conductExamActivity) {
		// A new instance is made on each call. Its activity is set before it is returned, which
		// the lazy view getters need.
		QuestionTypeService service = new SingleChoiceService();
		// 保存Activity
		service.setConductExamActivity(conductExamActivity);
		return service;
	}

	/**
	 * 初始化控件
	 */
	@Override
	public void init(String currTimuLeiXing, ViewStub contentViewStub) {
		// 赋值选项内容
		this.setRadioText();
		// 隐藏RadioButton
		this.hideView();
		// 取消已选
		this.cancelSelected();

		// 继承公共部分
		super.init(currTimuLeiXing, contentViewStub);
	}

	/**
	 * 给RadioButton赋值
	 */
	private void setRadioText() {
		// 第一个答案
		getOptionsRadio1().setText("A.  " + this.getStringExtra("currOptioncontent1"));

		// 第二个答案
		getOptionsRadio2().setText("B.  " + this.getStringExtra("currOptioncontent2"));

		// 第三个答案
		getOptionsRadio3().setText("C.  " + this.getStringExtra("currOptioncontent3"));

		// 第四个答案
		getOptionsRadio4().setText("D.  " + this.getStringExtra("currOptioncontent4"));
	}

	/**
	 * 取消已选
	 */
	private void cancelSelected() {
		// check(-1) clears the group's selection, so getUserAnswer returns null, which means
		// unanswered, until the user picks an option.
		getMyRadioGroup().check(-1);
	}

	/**
	 * 隐藏RadioButton
	 */
	private void hideView() {
		// 初始化B按钮
		getOptionsRadio2()
				.setBackgroundResource(R.drawable.shape_no_corner_without_bottom);
		// 显示3、4两个按钮
		getOptionsRadio4().setVisibility(View.VISIBLE);
		// C and D are shown again first because the same views serve every question and may have
		// been hidden by an earlier true/false question.
		getOptionsRadio3().setVisibility(View.VISIBLE);

		// 判断题
		if ("判断题".equals(this.getStringExtra("currTypeName"))) {
			// 隐藏3、4两个按钮
			getOptionsRadio3().setVisibility(View.GONE);
			// With only A and B visible, B is the last option, so it gets the rounded bottom
			// background.
			getOptionsRadio4().setVisibility(View.GONE);

			// 让2号按钮有下圆角
			getOptionsRadio2()
					.setBackgroundResource(R.drawable.shape_bottom_corner_no_top_line);
		}
	}

	/**
	 * 查看答卷时选项只读
	 */
	@Override
	public void disableSelect() {
		// Disables each button so the shown selection cannot be changed.
		getOptionsRadio1().setEnabled(false);
		getOptionsRadio2().setEnabled(false);
		getOptionsRadio3().setEnabled(false);
		getOptionsRadio4().setEnabled(false);
	}

	/**
	 * 返回用户的答案
	 * 
	 * @return
	 */
	@Override
	public String getUserAnswer() {
		// Any id other than the four buttons, including -1 when nothing is checked, leaves null,
		// and the base class counts null as unanswered.
		int getIdButton = getMyRadioGroup().getCheckedRadioButtonId();
		String userAnswer = null;
		switch (getIdButton) {
		case R.id.optionsRadio1:
			userAnswer = OPTION1;
			break;
		case R.id.optionsRadio2:
			userAnswer = OPTION2;
			break;
		case R.id.optionsRadio3:
			userAnswer = OPTION3;
			break;
		case R.id.optionsRadio4:
			userAnswer = OPTION4;
			break;
		}
		return userAnswer;
	}

	/**
	 * 设置用户的答案
	 */
	@Override
	public void setUserAnswer(String userAnswer) {
		// A null or unknown answer keeps -1, so check clears the selection instead of choosing a
		// button.
		int getIdButton = -1;
		// 第一个答案
		if (OPTION1.equals(userAnswer)) {
			getIdButton = R.id.optionsRadio1;
		}
		// 第二个答案
		else if (OPTION2.equals(userAnswer)) {
			getIdButton = R.id.optionsRadio2;
		}
		// 第三个答案
		else if (OPTION3.equals(userAnswer)) {
			getIdButton = R.id.optionsRadio3;
		}
		// 第四个答案
		else if (OPTION4.equals(userAnswer)) {
			getIdButton = R.id.optionsRadio4;
		}

		getMyRadioGroup().check(getIdButton);
	}

	/**
	 * Adds nothing to the base class destroy.
	 */
	@Override
	public void destroy(String currTimuLeiXing, ViewStub contentViewStub) {
		super.destroy(currTimuLeiXing, contentViewStub);
	}

}

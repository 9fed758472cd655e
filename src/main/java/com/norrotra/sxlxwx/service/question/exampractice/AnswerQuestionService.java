/*
 * Shows one question's stored exam result read-only, reusing the exam flow without its timer or
 * saving. initData gives the second button the "exit" tag, and getAnswerId(db) reads the id
 * straight from the intent instead of finding or creating a record. Progress saving, answer
 * submission and restoring the last index all do nothing here. initQuestioTypeService fills the
 * resolve panel and disables selection, then calls the parent version so the stored answer is
 * shown.
 */
package com.norrotra.sxlxwx.service.question.exampractice;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.question.QuestionTypeService;
import com.norrotra.sxlxwx.view.BaseActivity;

/**
 * 查看答题结果服务
 *
 */
public class AnswerQuestionService extends ExamQuestionService1 {

	public AnswerQuestionService(BaseActivity baseActivity) {
		super(baseActivity);
	}

	@Override
	public void initData() {
		baseActivity.setTextViewText(R.id.questionTextItem2, R.string.comeBackStr);
		baseActivity.setTextViewText(R.id.paperName, baseActivity.getIntent().getStringExtra("paperName"));
		baseActivity.setViewTag(R.id.questionLayoutItem2, "exit");
		baseActivity.setViewTag(R.id.questionLayoutItem3, "loadAllQuestion");
		baseActivity.setViewBackground(R.id.questionImgItem2, R.drawable.icon_cancel1);
		baseActivity.setViewBackground(R.id.questionImgItem3, R.drawable.icon_set_n);
		setViewAddSelectedChangeBackgroundEvent();
		// Dispatch goes through the parent's nextQuestion, which calls this class's empty
		// submitUserAnswer, so only the base loading runs.
		nextQuestion();
	}

	@Override
	public void saveLastQuestionIndex() {}

	@Override
	public int getAnswerId(SQLiteDatabase db) {
		// Returns before any lookup, record creation or timer start; a missing or non-numeric
		// extra throws NumberFormatException here.
		return Integer.parseInt(baseActivity.getIntentString("answerId"));
	}

	@Override
	public void addUserAnswer () throws Exception {
		
	}

	@Override
	public void submitUserAnswer() {}

	@Override
	public boolean isSaveOrSelectLastQuestion() {
		return false;
	}

	@Override
	public void exit() {
		baseActivity.finish();
	}

	@Override
	public void initQuestioTypeService(QuestionTypeService questionTypeService) {
		// The clock view shows the 1-based position instead, e.g. index 0 of 20 questions gives
		// "1/20".
		dateTimeText.setText((getConductExamActivity().getCurrQuestionIndex() + 1) + "/" + getConductExamActivity().getQuestionIds().size());
		questionTypeService.getResolveLinearLayout().setVisibility(View.VISIBLE);
		String colorStr;
		// loadUserAnswer sets examIsRight to 1 when no answer is stored, so unanswered questions
		// show red.
		if (0 == baseActivity.getIntentInt("examIsRight")) {
			colorStr = "#9ACD32";
		} else {
			colorStr = "#FF0000";
		}
		// The format arguments are the right answer, the user's answer or a fixed placeholder, the
		// question score from element 1 of the row, the user's score, and the HTML that closes the
		// blue font and opens the coloured one.
		resolveTextView.setText(Html.fromHtml("<font color=\"blue\">" + baseActivity.getString(R.string.answerShowStr, baseActivity.getIntentString("currRinghtAnswer"), baseActivity.getIntentString("examUserAnswer") == null ? "未答":baseActivity.getIntentString("examUserAnswer"), getQuestion().get(1), baseActivity.getIntentFloat("examUserScore"), "</font><br/><font color=\"" + colorStr + "\">", "</font>")));
		resolveTextView.setTypeface(Typeface.DEFAULT);
		resolveTextView2.setText(Html.fromHtml(baseActivity.getIntentString("currAnalysisContent")));
		questionTypeService.disableSelect();
		super.initQuestioTypeService(questionTypeService);
	}
	
}

/*
 * Scores an indefinite-choice question with partial credit, with the rest of its behaviour
 * inherited from the case-analysis type. A return above 0 counts right options, and getUserScore
 * maps it to a score string.
 */
package com.norrotra.sxlxwx.service.question;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.ConductExamActivity;

/**
 * 不定项类型 听题
 */
public class IndefiniteTermService extends CaseAnalysisQuestionService {
	/**
	 * 部分做对的项数
	 */
	public static final int DO_SUCCESS_ITEM1 = 1;
	public static final int DO_SUCCESS_ITEM2 = 2;
	public static final int DO_SUCCESS_ITEM3 = 3;

	public static QuestionTypeService getQuestionTypeInterface(
			ConductExamActivity conductExamActivity) {
		QuestionTypeService questionTypeService = new IndefiniteTermService();
		questionTypeService.setConductExamActivity(conductExamActivity);
		return questionTypeService;
	}

	@Override
	public int getCurrUserDoQuestionStatus() {
		int errordo = 0;
		String ringhtAnswer = conductExamActivity
				.getIntentString("currRinghtAnswer");
		String userAnswer = getUserAnswer();
		if (userAnswer == null) {
			// 没做
			errordo = -2;
		} else if (ringhtAnswer.equals(userAnswer)) {
			errordo = 0;
		} else if (userAnswer.length() > ringhtAnswer.length()) {
			// 有一个做错了
			errordo = -1;
		} else {
			// For example, right "A,B,C" and user "A,C": the user text is shorter, both items are
			// found, so this returns 2; "A,D" returns -1 because "D" is not found.
			int rightItemCount = 0;
			final String[] split = userAnswer.split(",");
			for (int i = 0; i < split.length; i++) {
				if ("".equals(split[i])
						|| ringhtAnswer.indexOf(split[i]) == -1) {
					return -1;
				}
				rightItemCount++;
			}
			// 返回选对的项数，4 项时记为 0
			errordo = rightItemCount == 4 ? 0 : rightItemCount;
		}
		return errordo;
	}

	@Override
	public String getUserScore(int status, int errordo) {
		// A status of 2 picks option_Score1 + 1; 0, -1 and -2 fall through to the parent's
		// scoring.
		if (status >= DO_SUCCESS_ITEM1) {
			// 连续的字符串资源，依做对的项数取对应提示
			return conductExamActivity.getString(R.string.option_Score1
					+ (status - 1));
		}
		return super.getUserScore(status, errordo);
	}
}

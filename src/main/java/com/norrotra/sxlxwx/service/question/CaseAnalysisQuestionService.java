/*
 * A case-analysis question reuses the multiple-choice handling and only puts the shared
 * ComboContent before the text built by MultipleChoiceService.
 */
package com.norrotra.sxlxwx.service.question;

import com.norrotra.sxlxwx.view.ConductExamActivity;

import java.util.Map;

/**
 * 案例分析题目
 */
public class CaseAnalysisQuestionService extends MultipleChoiceService {
	public static QuestionTypeService getQuestionTypeInterface(
			ConductExamActivity conductExamActivity) {
		QuestionTypeService questionTypeService = new CaseAnalysisQuestionService();
		questionTypeService.setConductExamActivity(conductExamActivity);
		return questionTypeService;
	}

	@Override
	public String getQuestionContext(Map<String, String> questionInfo) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(questionInfo.get("ComboContent"));
		// The parent's question text follows the case text directly, with no separator.
		stringBuilder.append(super.getQuestionContext(questionInfo));
		return stringBuilder.toString();
	}
}

/*
 * Exam-taking AnswerThreadService whose two overrides return the supplied QuestionService and its
 * runtime class.
 */
package com.norrotra.sxlxwx.service.threads;

import com.norrotra.sxlxwx.service.question.QuestionService;
import com.norrotra.sxlxwx.view.ConductExamActivity;

public class ConductExamThreadService extends AnswerThreadService {
	private QuestionService questionService;
	
	public ConductExamActivity getConductExamActivity() {
		return (ConductExamActivity) baseActivity;
	}

	public ConductExamThreadService(ConductExamActivity baseActivity,
			QuestionService questionService) {
		// The base constructor receives an empty runMethod.
		super("", baseActivity);
		this.questionService = questionService;
	}

	@Override
	public Class getSubClasses() {
		return questionService.getClass();
	}

	@Override
	public Object getSubObject() {
		return questionService;
	}
}

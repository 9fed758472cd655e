/*
 * Runs a four-option multiple-choice question on the exam screen. Checkboxes are looked up lazily,
 * labelled A to D from the current option texts and cleared on init. They are read back into a
 * letter string joined by a delimiter, or ticked again from such a string.
 * getQuestionTypeInterface ties a new instance to the exam activity. The activity is needed
 * because append reads the delimiter resource from conductExamActivity. disableSelect locks the
 * boxes when a finished paper is viewed.
 */
package com.norrotra.sxlxwx.service.question;

import android.view.ViewStub;
import android.widget.CheckBox;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.ConductExamActivity;

public class MultipleChoiceService extends QuestionTypeService {
	
	 /**
	  * Each checkbox field starts null and is filled by its getter on first use, so every view is
	  * looked up at most once per instance.
	  */
	 private CheckBox optionsCheck1;
	 private CheckBox optionsCheck2;
	 private CheckBox optionsCheck3;
	 private CheckBox optionsCheck4;
	 
	 public CheckBox getOptionsCheck1() {
			if(optionsCheck1 == null){
				optionsCheck1 = (CheckBox) findViewById(R.id.optionsCheck1);
			}
			return optionsCheck1;
		}
		public CheckBox getOptionsCheck2() {
			if(optionsCheck2 == null){
				optionsCheck2 = (CheckBox) findViewById(R.id.optionsCheck2);
			}
			return optionsCheck2;
		}
		public CheckBox getOptionsCheck3() {
			if(optionsCheck3 == null){
				optionsCheck3 = (CheckBox) findViewById(R.id.optionsCheck3);
			}
			return optionsCheck3;
		}
		public CheckBox getOptionsCheck4() {
			if(optionsCheck4 == null){
				optionsCheck4 = (CheckBox) findViewById(R.id.optionsCheck4);
			}
			return optionsCheck4;
		}
	 
	 /**
	  * The activity is handed to the base class before the instance is returned; append relies on
	  * conductExamActivity for the delimiter once two or more boxes are ticked.
	  */
	 public static QuestionTypeService getQuestionTypeInterface(ConductExamActivity conductExamActivity){
		 QuestionTypeService questionTypeService = new MultipleChoiceService();
		 questionTypeService.setConductExamActivity(conductExamActivity);
		 return questionTypeService;
	 }
	 
	/**
	 * Labels are set and ticks cleared before super.init, so a reused instance does not carry
	 * ticks from the previous question.
	 */
	public void init(String typeName,ViewStub viewStub){
		setCheckText();
		cancelSelected();
		super.init(typeName,viewStub);
	}
	
	
	private void cancelSelected(){
		getOptionsCheck1().setChecked(false);
		getOptionsCheck2().setChecked(false);
		getOptionsCheck3().setChecked(false);
		getOptionsCheck4().setChecked(false);
	}
	
	/**
	 * The option texts come from currOptioncontent1 to 4, which QuestionService.setListByIntent
	 * writes; it sets the third and fourth only when the question list has at least ten entries.
	 */
	private void setCheckText(){
		getOptionsCheck1().setText("A.  " + getStringExtra("currOptioncontent1"));
		getOptionsCheck2().setText("B.  " + getStringExtra("currOptioncontent2"));
		getOptionsCheck3().setText("C.  " + getStringExtra("currOptioncontent3"));
		getOptionsCheck4().setText("D.  " + getStringExtra("currOptioncontent4"));
	}
	/**
	 * Letters are added in fixed A to D order. For example, with B and D ticked and delimiter ","
	 * the result is "B,D". With nothing ticked the method returns null, not an empty string.
	 */
	public String getUserAnswer(){
			StringBuffer userAnswer = new StringBuffer();
			if(getOptionsCheck1().isChecked()){
				append(userAnswer,"A");
			}
			if(getOptionsCheck2().isChecked()){
				append(userAnswer,"B");
			}
			if(getOptionsCheck3().isChecked()){
				append(userAnswer,"C");
			}
			if(getOptionsCheck4().isChecked()){
				append(userAnswer,"D");
			}
			return ((!"".equals(userAnswer.toString()))?userAnswer.toString():null);
	}
	
	/**
	 * Matching uses indexOf, so any string containing a letter ticks that box, whatever delimiter
	 * it uses. Boxes are only ever set to true, so stale ticks are removed by cancelSelected in
	 * init, not here.
	 */
	public void setUserAnswer(String userAnswer){
			if(userAnswer.indexOf("A") != -1){
				getOptionsCheck1().setChecked(true);
			}
			if(userAnswer.indexOf("B") != -1){
				getOptionsCheck2().setChecked(true);
			}
			if(userAnswer.indexOf("C") != -1){
				getOptionsCheck3().setChecked(true);
			}
			if(userAnswer.indexOf("D") != -1){
				getOptionsCheck4().setChecked(true);
			}
	}
	
	/**
	 * Only the first letter is appended bare; each later one is prefixed with the delimiter, so
	 * the delimiter appears only between letters.
	 */
	private void append(StringBuffer userAnswer,String option){
		if("".equals(userAnswer.toString())){
			userAnswer.append(option);
		}else{
			userAnswer.append(conductExamActivity.getString(R.string.multipleChoiceDelimiter)+option);
		}
	}
	
	/**
	 * 查看答卷时选项只读
	 */
	public void disableSelect(){
		getOptionsCheck1().setEnabled(false);
		getOptionsCheck2().setEnabled(false);
		getOptionsCheck3().setEnabled(false);
		getOptionsCheck4().setEnabled(false);
	}

	public void destroy(String typeName,ViewStub viewStub){
		super.destroy(typeName,viewStub);
	}
	
}

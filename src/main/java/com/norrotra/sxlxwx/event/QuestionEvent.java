/*
 * Drives an exam dialog with two tabs, where one seek bar either jumps to a question or sets
 * screen brightness, as type selects. Opening a tab saves the current question index or brightness
 * and sets the bar's range. Dragging sets brightness at once, but for questions it only updates
 * the "n/total" label, and the jump happens when the drag ends. Cancel puts back the saved
 * question and brightness. Clicks are routed by view tag, and unknown tags go to
 * questionService.eventProcess.
 */
package com.norrotra.sxlxwx.event;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.question.QuestionService;
import com.norrotra.sxlxwx.utils.ControlsUtils;

public class QuestionEvent implements SeekBar.OnSeekBarChangeListener,View.OnClickListener {
	/**
	 * 跳转页面 
	 */
	public static final int QUESTIONJUMP = 1;
	/**
	 * 亮度调节 
	 */
	public static final int BRIGHTNESSADJUSTMENT = 2;
	
	private int type;
	private QuestionService questionService;
	
	// test 
	private int color;
	// 当前题目的下标 
	private int currQuestionIndex;
	// 当前亮度 
	private int currBrightness;
	
	public QuestionEvent(QuestionService questionService) {
		type = QUESTIONJUMP;
		this.questionService = questionService;
		// The background of the unselected tab button.
		this.color = Color.TRANSPARENT;
		// -1 until the brightness tab has saved the current brightness, so cancel leaves it alone.
		this.currBrightness = -1;
	}
	
	public int getType() {
		return type;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags count, so the setProgress calls in the tab methods trigger nothing here.
		if(fromUser) {
			if(type == BRIGHTNESSADJUSTMENT) {
				ControlsUtils.setWindowsScreenBrightness(questionService.getConductExamActivity(), progress);
			} else {
				// Progress is a zero-based index, so progress 4 with 20 questions reads "5/20".
				questionService.getBaseDialogDecoration2().getBaseDialogTextItem1().setText(new StringBuilder().append(progress+1).append("/")
						.append(questionService.getConductExamActivity().getQuestionIds().size()).toString());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Nothing needs preparing when a drag starts.
		return;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */ 
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(type == QUESTIONJUMP) {
			// Stores one less than the chosen index, then calls nextQuestion;
			// cancelDialogDecoration2 uses the same pair of steps.
			if(questionService.getConductExamActivity().getIntentInt("currQuestionIndex") != seekBar.getProgress()) {
				questionService.getConductExamActivity().setIntentInt("currQuestionIndex", seekBar.getProgress()-1);
				questionService.nextQuestion();
				questionService.getBaseDialogDecoration2().getBaseDialogTextItem1().setText(new StringBuilder().append(seekBar.getProgress()+1).append("/")
						.append(questionService.getConductExamActivity().getQuestionIds().size()).toString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every view using this listener needs a tag, since a null tag throws NullPointerException
		// here.
		String tag = v.getTag().toString();
		if("brightnessAdjustmentClick".equals(tag)) {
			brightnessAdjustmentClick(); 
		} else if("questionJumpClick".equals(tag)) {
			questionJumpClick();
		} else if("cancelDialogDecoration2".equals(tag)) {
			cancelDialogDecoration2();
		} else if("determineDialogDecoration2".equals(tag)) {
			determineDialogDecoration2();
		} else {
			questionService.eventProcess(v);
		}
	}

	public void questionJumpClick() {
		currQuestionIndex = questionService.getConductExamActivity().getCurrQuestionIndex();
		// The two tab views swap styles: here the first gets the plain color and the second the
		// btn_right drawable, and brightnessAdjustmentClick does the reverse.
		questionService.getBaseDialogDecoration2().getBaseDilogView1Item1().setBackgroundColor(color);
		questionService.getBaseDialogDecoration2().getBaseDilogView2Item1().setBackgroundResource(R.drawable.popup_charts_btn_right);
		questionService.getBaseDialogDecoration2().getBaseDialogTextItem1().setVisibility(View.VISIBLE);
		// The maximum is the last index, so progress maps straight to a question index.
		questionService.getBaseDialogDecoration2().getBaseDialogSeekBarItem1().setMax(questionService.getConductExamActivity().getQuestionIds().size()-1);
		questionService.getBaseDialogDecoration2().getBaseDialogTextItem1().setText(new StringBuilder().append(questionService.getConductExamActivity().getCurrQuestionIndex()+1).append("/")
				.append(questionService.getConductExamActivity().getQuestionIds().size()).toString());
		questionService.getBaseDialogDecoration2().getBaseDialogSeekBarItem1().setProgress(questionService.getConductExamActivity().getCurrQuestionIndex());
		
		type = QUESTIONJUMP;
	}

	public void brightnessAdjustmentClick() {
		currBrightness = ControlsUtils.getScreenBrightness(questionService.getConductExamActivity());
		questionService.getBaseDialogDecoration2().getBaseDilogView2Item1().setBackgroundColor(color);
		questionService.getBaseDialogDecoration2().getBaseDilogView1Item1().setBackgroundResource(R.drawable.popup_charts_btn_left);
		// INVISIBLE keeps the label's space, so the layout does not shift between tabs.
		questionService.getBaseDialogDecoration2().getBaseDialogTextItem1().setVisibility(View.INVISIBLE);
		questionService.getBaseDialogDecoration2().getBaseDialogSeekBarItem1().setMax(ControlsUtils.MAX_BRIGHTNESS);
		questionService.getBaseDialogDecoration2().getBaseDialogSeekBarItem1().setProgress(currBrightness);
		type = BRIGHTNESSADJUSTMENT;
	}
	
	public void cancelDialogDecoration2() {
		if(questionService.getBaseDialogDecoration2() != null) {

			// Returns to the index saved by questionJumpClick when a drag moved away from it.
			if(questionService.getConductExamActivity().getCurrQuestionIndex() != currQuestionIndex) {
				questionService.getConductExamActivity().setIntentInt("currQuestionIndex",currQuestionIndex - 1);
				questionService.nextQuestion();
			}
			if(currBrightness >= 0 && ControlsUtils.getScreenBrightness(questionService.getConductExamActivity()) != currBrightness) {
				ControlsUtils.setWindowsScreenBrightness(questionService.getConductExamActivity(), currBrightness);
			}
			
			questionService.getBaseDialogDecoration2().hide();
		}
	}
	

	/**
	 * Confirm keeps whatever question or brightness the drag already applied.
	 */
	public void determineDialogDecoration2() {
		if(questionService.getBaseDialogDecoration2() != null) {
			questionService.getBaseDialogDecoration2().hide();
		}
	}
}

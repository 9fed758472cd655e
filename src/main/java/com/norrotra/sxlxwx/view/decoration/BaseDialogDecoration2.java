/*
 * Builds a dialog for the exam activity with two titles, a text, a seek bar, two buttons and two
 * extra views, all wired to a single QuestionEvent. The dialog is created on the first
 * initBaseDialog call and reused. Each call, first or not, then runs the QuestionEvent step for
 * the event's current type, so the content is refreshed on every opening. Unlike the decoration
 * classes, it does not extend BaseDialogDecoration and passes no gravity.
 */
package com.norrotra.sxlxwx.view.decoration;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.event.QuestionEvent;
import com.norrotra.sxlxwx.service.question.QuestionService;
import com.norrotra.sxlxwx.view.BaseDialog;

public class BaseDialogDecoration2 {
    private BaseDialog baseDialog;

    private TextView baseDialogTitle1Item1;

    private TextView baseDialogTextItem1;

    private SeekBar baseDialogSeekBarItem1;

    private Button baseDialogButItem1;

    private Button baseDialogButItem2;


    private TextView baseDialogTitle2Item1;
    private View baseDilogView2Item1;
    private View baseDilogView1Item1;

    QuestionService questionService;
    QuestionEvent questionEvent;

    /**
     * Uses a default QuestionEvent bound to the same service.
     */
    public BaseDialogDecoration2(QuestionService questionService) {
        this(questionService, null);
    }

    /**
     * A null questionEvent is replaced by one built from questionService, so the field is never
     * null after construction.
     */
    public BaseDialogDecoration2(QuestionService questionService, QuestionEvent questionEvent) {
        this.questionService = questionService;
        if (questionEvent != null) {
            this.questionEvent = questionEvent;
        } else {
            this.questionEvent = new QuestionEvent(questionService);
        }
    }

    public TextView getBaseDialogTitle1Item1() {
        return baseDialogTitle1Item1;
    }


    public TextView getBaseDialogTextItem1() {
        return baseDialogTextItem1;
    }

    public SeekBar getBaseDialogSeekBarItem1() {
        return baseDialogSeekBarItem1;
    }

    public Button getBaseDialogButItem1() {
        return baseDialogButItem1;
    }

    public Button getBaseDialogButItem2() {
        return baseDialogButItem2;
    }

    public BaseDialog getBaseDialog() {
        return baseDialog;
    }

    public TextView getBaseDialogTitle2Item1() {
        return baseDialogTitle2Item1;
    }

    public View getBaseDilogView1Item1() {
        return baseDilogView1Item1;
    }

    public View getBaseDilogView2Item1() {
        return baseDilogView2Item1;
    }


    /**
     * Returns the dialog after the type-specific setup; a type matching neither constant only
     * shows the dialog.
     */
    public BaseDialog initBaseDialog() {
        if (baseDialog == null) {
            // The fourth argument is false here, where BaseDialogDecoration passes true; its
            // effect lies in BaseDialog.
            baseDialog = new BaseDialog(questionService.getConductExamActivity(),
                    R.style.base_dialogStyleTheme, R.layout.base_dialog_item2, false);
            baseDialog.show();
            // Runs only when the dialog is first created, so listeners are attached once.
            initControls();
        } else {
            baseDialog.show();
        }
        // type 1: question number jump, type 2: brightness adjustment
        if (QuestionEvent.QUESTIONJUMP == questionEvent.getType()) {
            questionEvent.questionJumpClick();
        } else if (QuestionEvent.BRIGHTNESSADJUSTMENT == questionEvent.getType()) {
            // The shown question is saved too, so cancel does not go back to one from an earlier
            // opening.
            questionEvent.questionJumpClick();
            questionEvent.brightnessAdjustmentClick();
        }
        return baseDialog;
    }

    /**
     * Public, but it reads baseDialog, so calling it before initBaseDialog has created the dialog
     * throws a NullPointerException.
     */
    public void initControls() {
        baseDialogTitle1Item1 = (TextView) baseDialog
                .findViewById(R.id.baseDialogTitle1Item1);

        baseDialogTextItem1 = (TextView) baseDialog
                .findViewById(R.id.baseDialogTextItem1);

        baseDialogSeekBarItem1 = (SeekBar) baseDialog
                .findViewById(R.id.baseDialogSeekBarItem1);

        baseDialogButItem1 = (Button) baseDialog
                .findViewById(R.id.baseDialogButItem1);

        baseDialogButItem2 = (Button) baseDialog
                .findViewById(R.id.baseDialogButItem2);

        baseDialogTitle2Item1 = (TextView) baseDialog
                .findViewById(R.id.baseDialogTitle2Item1);

        baseDilogView2Item1 = baseDialog.findViewById(R.id.baseDilogView2Item1);

        baseDilogView1Item1 = baseDialog.findViewById(R.id.baseDilogView1Item1);

        // Makes the button text bold through its Paint rather than a typeface.
        baseDialogButItem1.getPaint().setFakeBoldText(true);
        baseDialogButItem2.getPaint().setFakeBoldText(true);

        // The same QuestionEvent receives clicks from four controls and seek-bar changes from the
        // fifth.
        baseDialogButItem1.setOnClickListener(questionEvent);
        baseDialogButItem2.setOnClickListener(questionEvent);
        baseDialogSeekBarItem1.setOnSeekBarChangeListener(questionEvent);

        baseDilogView1Item1.setOnClickListener(questionEvent);
        baseDilogView2Item1.setOnClickListener(questionEvent);

        // The labels are set in code, so they override whatever the layout defines.
        baseDialogButItem1.setText(R.string.determineStr);
        baseDialogButItem2.setText(R.string.cancelStr);
    }

    /**
     * Cancels only a showing dialog; hide keeps the instance for the next initBaseDialog.
     */
    public void cancel() {
        if (baseDialog != null && baseDialog.isShowing()) {
            baseDialog.cancel();
        }
    }

    public void hide() {
        if (baseDialog != null) {
            baseDialog.hide();
        }
    }
}

/*
 * Wraps a bottom-anchored choice dialog with two option texts, a cancel text and an explanation
 * line, and exposes each view through getters. The public initBaseDialog overloads pick the
 * default layout and style and pass them to the base class, whose first call runs initControls to
 * bind one shared click listener to all three clickable texts.
 */
package com.norrotra.sxlxwx.view.decoration;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.event.BackgroundCutoverSelected;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.BaseDialog;

public class BaseDialogDecoration1 extends BaseDialogDecoration {
    protected TextView textViewItem1;

    protected TextView textViewItem2;

    protected TextView cancelText;
    protected TextView baseDialogOperateExplanationText;

    public BaseDialog getBaseDialog() {
        return baseDialog;
    }


    public TextView getTextViewItem1() {
        return textViewItem1;
    }

    public TextView getTextViewItem2() {
        return textViewItem2;
    }

    public TextView getCancelText() {
        return cancelText;
    }

    public TextView getBaseDialogOperateExplanationText() {
        return baseDialogOperateExplanationText;
    }

    /**
     * CoursewareSelectDialogDecoration overrides this form only to swap in another layout.
     */
    public BaseDialog initBaseDialog(BaseActivity baseActivity,
                                     View.OnClickListener click, String explanationText) {
        return initBaseDialog(baseActivity, click, explanationText,
                R.layout.base_dialog_item1, R.style.base_dialogStyleTheme);
    }

    /**
     * Leaves the explanation text as the layout supplies it, unlike the three-argument form.
     */
    public BaseDialog initBaseDialog(BaseActivity baseActivity,
                                     View.OnClickListener click) {
        return initBaseDialog(baseActivity, click,
                R.layout.base_dialog_item1, R.style.base_dialogStyleTheme, Gravity.BOTTOM);
    }

    protected BaseDialog initBaseDialog(BaseActivity baseActivity,
                                        View.OnClickListener click, String explanationText, int layoutId,
                                        int styleId) {
        // Must run before the setText below, because the explanation view is only assigned inside
        // the first call's initControls.
        initBaseDialog(baseActivity, click, layoutId, styleId, Gravity.BOTTOM);

        // Runs on every call, so reopening the dialog can show a new explanation.
        baseDialogOperateExplanationText.setText(explanationText);
        return baseDialog;
    }

    @Override
    protected void initControls(View.OnClickListener click) {
        textViewItem1 = (TextView) baseDialog.findViewById(R.id.textViewItem1);
        textViewItem1.setOnClickListener(click);
        textViewItem2 = (TextView) baseDialog.findViewById(R.id.textViewItem2);
        baseDialogOperateExplanationText = (TextView) baseDialog.findViewById(R.id.baseDialogOperateExplanationId);
        textViewItem2.setOnClickListener(click);
        cancelText = (TextView) baseDialog.findViewById(R.id.cancelText);
        cancelText.setOnClickListener(click);
        // All three texts share one listener, and this tag is what sets the cancel click apart
        // from the two items.
        cancelText.setTag("cancelClick");
        // Each view gets its own touch listener: textViewItem1 with a colour-string pair, the
        // other two with drawable pairs.
        textViewItem1.setOnTouchListener(BackgroundCutoverSelected.getBackgroundCutoverSelected(
                "#CCCCCC", "#F4F4F4"));
        textViewItem2.setOnTouchListener(BackgroundCutoverSelected.getBackgroundCutoverSelected(
                R.drawable.base_dialog_round_bottom_selected,
                R.drawable.base_dialog_round_bottom));
        cancelText.setOnTouchListener(BackgroundCutoverSelected.getBackgroundCutoverSelected(
                R.drawable.base_dialog_round_selected, R.drawable.base_dialog_round));
    }
}

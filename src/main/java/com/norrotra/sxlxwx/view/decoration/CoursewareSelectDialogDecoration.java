/*
 * Extends the two-option bottom dialog with a third and a fourth option. It swaps in a layout that
 * holds them and binds them after the inherited controls. All four options and cancel report to
 * the same click listener.
 */
package com.norrotra.sxlxwx.view.decoration;

import android.view.View;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.event.BackgroundCutoverSelected;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.BaseDialog;

public class CoursewareSelectDialogDecoration extends
        BaseDialogDecoration1 {
    protected TextView textViewItem3;

    protected TextView textViewItem4;

    public TextView getTextViewItem4() {
        return textViewItem4;
    }

    public TextView getTextViewItem3() {
        return textViewItem3;
    }

    @Override
    public BaseDialog initBaseDialog(BaseActivity baseActivity,
                                     View.OnClickListener click, String explanationText) {
        // Only the layout changes; the style and bottom gravity stay those of the parent.
        return initBaseDialog(baseActivity, click, explanationText,
                R.layout.courseware_select_dialog_item1, R.style.base_dialogStyleTheme);
    }

    @Override
    public void initControls(View.OnClickListener click) {
        // Binds the inherited views first, so this layout must also contain their ids.
        super.initControls(click);
        textViewItem3 = (TextView) baseDialog.findViewById(R.id.textViewItem3);
        textViewItem3.setOnClickListener(click);

        // One touch-listener instance is shared by both new items.
        BackgroundCutoverSelected backSelect = BackgroundCutoverSelected.getBackgroundCutoverSelected("#CCCCCC",
                "#F4F4F4");
        textViewItem3.setOnTouchListener(backSelect);

        textViewItem4 = (TextView) baseDialog.findViewById(R.id.textViewItem4);
        textViewItem4.setOnClickListener(click);
        textViewItem4.setOnTouchListener(backSelect);
    }
}

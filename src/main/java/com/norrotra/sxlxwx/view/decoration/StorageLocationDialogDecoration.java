/*
 * Shows a centred dialog holding two radio buttons, using the lazy single-dialog lifecycle of
 * BaseDialogDecoration.
 */
package com.norrotra.sxlxwx.view.decoration;

import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.BaseDialog;

public class StorageLocationDialogDecoration extends BaseDialogDecoration {
    private RadioButton sdCardRadio;
    private RadioButton insideStorageRadio;

    public RadioButton getSdCardRadio() {
        return sdCardRadio;
    }

    public RadioButton getInsideStorageRadio() {
        return insideStorageRadio;
    }

    public BaseDialog initBaseDialog(BaseActivity baseActivity, View.OnClickListener click) {
        // Centre gravity, unlike the bottom-anchored choice dialogs.
        return initBaseDialog(baseActivity, click,
                R.layout.storage_location, R.style.base_dialogStyleTheme, Gravity.CENTER);
    }

    @Override
    public void initControls(View.OnClickListener click) {
        sdCardRadio = (RadioButton) baseDialog.findViewById(R.id.sdCardRadio);
        insideStorageRadio = (RadioButton) baseDialog.findViewById(R.id.insideStorageRadio);
        // A null listener is allowed: the radios are still looked up and exposed through the
        // getters, only without click handling.
        if (click != null) {
            sdCardRadio.setOnClickListener(click);
            insideStorageRadio.setOnClickListener(click);
        }
    }
}

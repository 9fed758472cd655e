/*
 * Lazily creates one BaseDialog and reuses it; show, cancel and hide do nothing until it exists,
 * and cancel acts only while it is showing.
 */
package com.norrotra.sxlxwx.view.decoration;

import android.view.View;

import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.BaseDialog;

public abstract class BaseDialogDecoration {

    protected BaseDialog baseDialog;

    protected BaseDialog initBaseDialog(BaseActivity baseActivity,
                                     View.OnClickListener click, int layoutId,
                                     int styleId, int gravity) {
        // Only the first call builds the dialog; later calls ignore every argument, including a
        // different layout or listener, and just show it again.
        if (baseDialog == null) {
            baseDialog = new BaseDialog(baseActivity, styleId, layoutId, true,
                    gravity);
            baseDialog.show();
            // Runs after show() and only once, so a subclass binds its listeners a single time per
            // instance.
            initControls(click);
        } else {
            baseDialog.show();
        }
        return baseDialog;
    }

    public void show() {
        if (baseDialog != null) {
            baseDialog.show();
        }
    }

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

    protected abstract void initControls(View.OnClickListener click);
}

/*
 * Shows the results of product orders. Both error paths close the progress dialog and show the
 * message text. On success the text appears in a dialog whose button opens the home screen and
 * ends this activity.
 */
package com.norrotra.sxlxwx.view.handle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.BaseActivity;

public class CourseHandler extends BaseHandler {

    public CourseHandler(BaseActivity baseActivity) {
        super(baseActivity);
    }

    public void orderProductError(Message msg) {
        cancelProgressDialog();
        baseActivity.showMess(msg.obj.toString());
    }

    public void alipayOrderProductError(Message msg) {
        cancelProgressDialog();
        baseActivity.showMess(msg.obj.toString());
    }


    public void orderProductSuccess(Message msg) {
        cancelProgressDialog();
        AlertDialog.Builder showBuilder = baseActivity.getBuilder(msg.obj
                .toString());

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                baseActivity.startActivity(R.string.homeActivity);
                baseActivity.exit();
            }
        };
        showBuilder.setNegativeButton(R.string.determineStr, listener);
        showBuilder.show();
        // The same text also goes to showMess, alongside the dialog.
        baseActivity.showMess(msg.obj.toString());
    }
}

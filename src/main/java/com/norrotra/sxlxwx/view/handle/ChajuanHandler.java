/*
 * Handles results for the ChajuanActivity screen on top of the online-exam handler. A load of all
 * paper questions stores their ids and opens the question list. Every handled message closes the
 * progress dialog and shows the activity's choice dialog again.
 */
package com.norrotra.sxlxwx.view.handle;

import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.ChajuanActivity;

import java.io.Serializable;

public class ChajuanHandler extends OnlineExamHandler {

    public ChajuanHandler(BaseActivity baseActivity) {
        super(baseActivity);
    }

    @Override
    public void loadPaperAllQuestionSuccess(Message msg) {
        baseActivity.setIntentSerializable("questionIds",
                (Serializable) msg.obj);
        baseActivity.startActivity(R.string.questionListActivity);
    }


    public void uploadExamAnswerSuccess(Message msg) {
        baseActivity.showMess(baseActivity
                .getString(R.string.uploadExamAnswerSuccessStr));
    }

    public void uploadExamAnswerError(Message msg) {
        baseActivity.showMess(msg.obj.toString());
    }

    @Override
    public void invokeEnd(Message msg) {
        cancelProgressDialog();
        // Shows the dialog again only when the host is a ChajuanActivity, so the handler still
        // works with other activities.
        if (baseActivity instanceof ChajuanActivity) {
            ((ChajuanActivity) baseActivity).getBaseDialogDecoration1().show();
        }
    }
}

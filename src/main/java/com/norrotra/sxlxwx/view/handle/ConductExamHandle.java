/*
 * Handles exam-screen results on the UI thread through BaseHandler's dispatch. These cover showing
 * a question type, resizing the question WebView, updating the exam time, selecting an account and
 * handing in the paper when time is up. After each message it resets the determine-press flag,
 * clears the pending next-question id and closes the progress dialog.
 */
package com.norrotra.sxlxwx.view.handle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.ConductExamActivity;

public class ConductExamHandle extends BaseHandler {

    public ConductExamHandle(ConductExamActivity conductExamActivity) {
        super(conductExamActivity);
    }

    public ConductExamActivity getConductExamActivity() {
        return (ConductExamActivity) baseActivity;
    }

    /**
     * The current type name chooses both the service and the view stub it initialises.
     */
    public void showQuestion(Message msg) {
        String typeName = baseActivity.getIntentString("currTypeName");
        getConductExamActivity()
                .getQuestionTypeService(typeName)
                .init(typeName, getConductExamActivity().inflateViewStub(typeName));
    }

    @Override
    public void invokeEnd(Message msg) {
        // Runs after every message, successful or not, so a pending next-question id never
        // outlives a handled message.
        baseActivity.setIntentInt("isPressDetermine", ConductExamActivity.DETERMINEBOUNCE);
        baseActivity.removeIntentData("nextQuestionId");
        cancelProgressDialog();
    }

    public void executionError(Message msg) {
        baseActivity.showMesslong(baseActivity.getString(R.string.connecti_ont_snotsuccessful));
    }

    public void wrongTitleDone(Message msg) {
        baseActivity.showMess(baseActivity
                .getString(R.string.wrongTitleDoneStr));
        baseActivity.exit();
    }

    public void selectedAccounts(Message msg) {
        // Adding an empty string turns a null obj into the text "null" instead of throwing.
        baseActivity.showMess((msg.obj + ""));
        getConductExamActivity()
                .getCurrAccouunts().setText(msg.obj + "");
        getConductExamActivity().getAccountsService().cancelAlertDialog();
    }

    public void setQuestionSizeHandler(Message msg) {
        // Drops queued messages with the same what, so only this latest height applies.
        removeMessages(msg.what);
        WebView view = getConductExamActivity().getQuestionService().loadQuestionContent();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Without a "height" extra, the current layout height is kept.
        int height = (int) msg.getData().getLong("height",
                layoutParams.height);

        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public void setQuestionSizeHandler10(Message msg) {
        removeMessages(msg.what);
        WebView view = getConductExamActivity().getQuestionService().loadQuestionContent();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int height = (int) msg.getData().getLong("height",
                layoutParams.height);
        // Caps the height at content height plus 60: with a height of 800 and content of 500, 560
        // is used; with content of 900, 960 exceeds 800 and 800 stays.
        int webViewHeight = view.getContentHeight() + 60;
        if (webViewHeight <= height) {
            height = webViewHeight;
        }

        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public void showProgressBar(Message msg) {
        // Starts the fetch-and-submit thread only when practice is allowed; otherwise the message
        // does nothing.
        if (getConductExamActivity().isAllowPractice()) {
            getConductExamActivity().showProgressDialog();
            getConductExamActivity().startConductExamThreadService("getServerQuestionAndSubmitLastAnswer");
        }
    }

    public void updateExamDateTime(Message msg) {
        getConductExamActivity().getQuestionService().updateExamDateTime();
    }

    public void jiaojuan(Message msg) {
        // The single neutral button is the only way out of this dialog.
        AlertDialog.Builder builder = baseActivity.getBuilder(R.string.timeToStr);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getConductExamActivity().getQuestionService().jiaojuan();
                dialog.cancel();
            }
        };
        builder.setNeutralButton(R.string.determineStr, clickListener);
        // The clock has stopped: the paper is handed in, not dismissed.
        builder.setCancelable(false);
        builder.show();
    }
}

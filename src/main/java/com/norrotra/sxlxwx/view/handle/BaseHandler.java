/*
 * A Handler base that turns each message into a call to a public method of the runtime subclass.
 * The method is named by the message's "runMethod" bundle string and takes the Message. The error
 * and invokeEnd hooks are empty here for subclasses to override, and invokeEnd runs after every
 * message, whether the call succeeded or threw. The class also holds shared avatar-upload results
 * and progress-dialog closing.
 */
package com.norrotra.sxlxwx.view.handle;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.lang.reflect.Method;

public class BaseHandler extends Handler {
    protected BaseActivity baseActivity;

    public BaseHandler(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    // Dispatches the message to the public method named by the "runMethod" extra.
    @Override
    public void handleMessage(Message msg) {
        Method method;
        try {
            // getMethod finds only public methods, inherited ones included; an absent or unknown
            // name throws, and that exception goes to error().
            method = getClass().getMethod(msg.getData().getString("runMethod"), Message.class);
            if (method == null) {
                defaultRunMethod(msg);
            } else {
                method.setAccessible(true);
                // An exception thrown inside the target method arrives wrapped in an
                // InvocationTargetException.
                method.invoke(this, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            error(e, msg);
        } finally {
            invokeEnd(msg);
        }
    }

    public void error(Exception e,Message msg) {

    }

    public void defaultRunMethod(Message msg) {

    }

    public void invokeEnd(Message msg) {

    }

    public void cancelProgressDialog() {
        ProgressDialog progressDialog = baseActivity.getProgressDialog();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    public void uploadAvatarSuccess(Message msg) {
        cancelProgressDialog();
        // Preferences are written only when the path changed; the avatar is reloaded either way.
        if (!baseActivity.getIntentString("avatar").equals(msg.getData().getString("avatarPath"))) {
            baseActivity.setIntentString("avatar", msg.getData().getString("avatarPath"));
            SharedPreferences sharedPreferences = baseActivity.getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("avatar", baseActivity.getIntentString("avatar"));
            editor.commit();
        }
        baseActivity.loadAvatar();
    }

    public void uploadAvatarError(Message msg) {
        cancelProgressDialog();
        baseActivity.showMess(baseActivity.getString(R.string.uploadAvatarError));
    }
}

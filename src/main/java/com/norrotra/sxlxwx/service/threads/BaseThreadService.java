/*
 * Runs a public no-argument method, chosen by the runMethod name, on the runtime class, while
 * holding a lock on this object. Any failure is printed and passed to error(), which does nothing
 * here.
 */
package com.norrotra.sxlxwx.service.threads;

import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.lang.reflect.Method;

/**
 * 程序所有线程构造类
 */
public class BaseThreadService implements Runnable {
    private String runMethod;
    protected BaseActivity baseActivity;

    public void setRunMethod(String runMethod) {
        this.runMethod = runMethod;
    }

    public BaseThreadService(String runMethod, BaseActivity baseActivity) {
        this.runMethod = runMethod;
        this.baseActivity = baseActivity;
    }

    @Override
    public void run() {
        synchronized (this) {
            try {
                // getMethod finds only public methods, including inherited ones such as
                // uploadAvatarThread.
                Method method = getSubClasses().getMethod(runMethod, null);
                method.setAccessible(true);
                method.invoke(getSubObject(), null);
            } catch (Exception e) {
                e.printStackTrace();
                error(e);
            }
        }
    }

    /** 发生错误时的处理 */
    public void error(Exception e) {

    }

    public Class getSubClasses() {
        return getClass();
    }

    public Object getSubObject() {
        return this;
    }

    /** 上传头像 */
    public void uploadAvatarThread() {
        ControlsUtils.uploadAvatarThread(baseActivity);
    }
}

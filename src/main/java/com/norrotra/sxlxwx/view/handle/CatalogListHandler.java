/*
 * Feeds lesson-catalog data to a LectureUpdateDataLayoutView. Local data is shown first, and a
 * network refresh may then start on a new thread, depending on the reported network type. Every
 * handled message ends by closing the progress dialog.
 */
package com.norrotra.sxlxwx.view.handle;

import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.event.LectureUpdateDataLayoutView;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.CatalogListActivity;

import java.util.List;

public class CatalogListHandler extends BaseHandler {
    private LectureUpdateDataLayoutView catalogLayoutView = null;

    public CatalogListHandler(BaseActivity baseActivity) {
        super(baseActivity);
    }

    /**
     * Looks the view up on first use and caches it for later messages.
     */
    public LectureUpdateDataLayoutView getCatalogLayoutView() {
        if (catalogLayoutView == null) {
            catalogLayoutView = (LectureUpdateDataLayoutView) baseActivity.findViewById(R.id.catalogLayoutViewId);
        }
        return catalogLayoutView;
    }

    public void updateLessonDataSuccess(Message msg) {
        getCatalogLayoutView().dataLoadSuccess((List) msg.obj);
    }

    public void updateLessonDataError(Message msg) {
        baseActivity.showMess(baseActivity.getString(R.string.notNetworkAlertDialogTitle));
        getCatalogLayoutView().dataLoadError();
    }

    public void loadlocalLessonDataError(Message msg) {
        // -1: no network available
        if (JudgeUtils.getAPNType(baseActivity) == -1) {
            updateLessonDataError(msg);
        } else {
            new Thread(((CatalogListActivity) baseActivity).getCatalogListThreadService("updatelessonData")).start();
        }
    }

    @Override
    public void invokeEnd(Message msg) {
        cancelProgressDialog();
        super.invokeEnd(msg);
    }

    public void loadlocalLessonDataSuccess(Message msg) {
        getCatalogLayoutView().dataloadlocalSuccess((List) msg.obj);
        // Starts the refresh only when getAPNType returns 1, a narrower condition than the error
        // path's check for anything but -1.
        if (JudgeUtils.getAPNType(baseActivity) == 1) {
            new Thread(((CatalogListActivity) baseActivity).getCatalogListThreadService("updatelessonData")).start();
        }
    }
}

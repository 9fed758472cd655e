/*
 * Shows the course and catalog selection screen, whose content depends on the "operatingType"
 * intent value: lesson, online exam or online practice. The lesson path loads course data on a
 * background CatalogListThreadService, reading a cached per-user file if one exists and otherwise
 * fetching over the network. The exam and practice paths show a fully expanded list of root
 * catalogs. Picking a catalog stores its id and name in the intent and opens the activity for the
 * same operatingType. The "lessonVerion" value is copied from shared preferences into the intent
 * at creation and written back on destroy when it has changed.
 */
package com.norrotra.sxlxwx.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.RootCatalogListAdapter;
import com.norrotra.sxlxwx.service.threads.CatalogListThreadService;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.view.handle.CatalogListHandler;

import java.io.File;

/**
 * @Description 选课与目录
 */
public class CatalogListActivity extends BaseActivity {

    private ExpandableListView expandableListView;

    /**
     * Reuses the single runnable held by the base class and only swaps the method name it will
     * run, so repeated calls keep one service object; the cast relies on that runnable having been
     * created here.
     */
    public CatalogListThreadService getCatalogListThreadService(String runMethod) {
        if (runnable == null) {
            runnable = new CatalogListThreadService(runMethod, this);
        } else {
            runnable.setRunMethod(runMethod);
        }
        return (CatalogListThreadService) runnable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before any loading task starts, because the background service
        // reports back through it.
        handler = new CatalogListHandler(this);
        // The preference key is per user ("lessonVerion" plus the current user id); a missing
        // value becomes "", which onDestroy treats as nothing to save.
        setIntentString("lessonVerion", getSharedPreferences().getString("lessonVerion" + getCurrUserId(), ""));
        int operatingType = getIntentInt("operatingType");
        // operatingType holds string resource ids used as tags; any other value sets no content
        // view here.
        if (operatingType == R.string.courseActivity) {
            showlessonCourseCatalog();
        } else if (operatingType == R.string.onlineExamActivity) {
            showExamCourseCatalog();
        } else if (operatingType == R.string.onlinePracticeActivity) {
            showPracticeCourseCatalog();
        }
        if (isLogin()) {
            setViewBackground(R.id.wodewangxiaoLayout, R.drawable.tengseback);
        } else {
            setViewBackground(R.id.meifeitiyanLayout, R.drawable.tengseback);
        }

        setOnTouchListener(R.id.selectCatalogComeBack, R.drawable.back_2_03, R.drawable.backbutton);
    }

    @Override
    protected void onDestroy() {
        String lessonVerion = getIntentString("lessonVerion");
        // Saves only when the intent value is non-empty and differs from the stored one; commit
        // writes synchronously before the activity is torn down.
        if (!lessonVerion.equals("") && !lessonVerion.equals(getSharedPreferences().getString("lessonVerion" + getCurrUserId(), ""))) {
            SharedPreferences.Editor edit = getSharedPreferences().edit();
            edit.putString("lessonVerion" + getCurrUserId(), lessonVerion);
            edit.commit();
        }
        super.onDestroy();
    }

    public void showlessonCourseCatalog() {
        setContentView(R.layout.select_courselist);
        String runMethod = "updatelessonData";
        // The file name is the user-formatted lesson name plus ".xml", looked up in the app's
        // private files directory.
        File coursefile = getFileStreamPath(getString(R.string.lessonFileName, getCurrUserId())
                + ".xml");
        // A cached file means local loading, with no network check and no progress dialog.
        if (coursefile.exists()) {
            runMethod = "loadlocalhostLessonData";
        } else {
            // -1 表示当前无网络
            if (JudgeUtils.getAPNType(this) == -1) {
                // Returns before starting any task, so the screen stays empty when there is
                // neither a cache nor a network.
                showMess(getString(R.string.notNetworkAlertDialogTitle));
                return;
            }
            showProgressDialog(getString(R.string.loadCourseStr));
        }
        startCurrTask(getCatalogListThreadService(runMethod));
    }

    public void showExamCourseCatalog() {
        showCourseCatalog();
        setTextViewText(R.id.title, R.string.zaixiankaoshi);
    }

    public void showCourseCatalog() {
        setContentView(R.layout.select_catalog);
        expandableListView = (ExpandableListView) findViewById(R.id.catalogListId);
        expandableListView.setAdapter(new RootCatalogListAdapter(this));
        RootCatalogListAdapter rootCatalogListAdapter = new RootCatalogListAdapter(this);
        // Expands every group so all child catalogs are visible without tapping.
        for (int i = 0; i < rootCatalogListAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    public void showPracticeCourseCatalog() {
        showCourseCatalog();
        setTextViewText(R.id.title, R.string.zaixianlianxiTitle);
    }

    @Override
    public ExpandableListView getExpandableListView() {
        return expandableListView;
    }

    public void selectCatalogClick(String rootCatalogId, String rootCatalogName) {
        setIntentString("rootCatalogId", rootCatalogId);
        setIntentString("rootCatalogName", rootCatalogName);
        // rootCatalogId and rootCatalogName must be set first so the next screen of the same
        // operatingType can read them.
        startActivity(getIntentInt("operatingType"));
        openBeforeOperating();
    }

    /**
     * 返回上一级
     *
     * @param view
     */
    public void comeBack(View view) {
        finish();
        exitBeforeOperating();
    }

    public void myWangXiao() {
        // A guest is sent to login; a logged-in user leaves through exit().
        if (!isLogin()) {
            openLogin();
        } else {
            exit();
        }
    }

    public void freeExperienceClick() {
        // Free experience only applies to guests; a logged-in user's tap does nothing.
        if (!isLogin()) {
            startActivity(R.string.freeHomeActivity);
            exit();
        }
    }
}

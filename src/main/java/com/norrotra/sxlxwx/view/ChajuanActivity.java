/*
 * Lists the current user's submitted answers (Status=2) for the paper in "paperId", read from the
 * local SQLite store and ordered by net score, then by end time, both descending. Each row shows
 * the end time and the score. Tapping a row stores the chosen answer's id and score in the intent
 * and opens a two-item dialog whose items carry method names as tags. Those names are dispatched
 * through reflexRunClick to enterChajuanDetailed or uploadExamAnswer. Both of those start work on
 * one shared OnlineExamThreadService that is switched by method name, with ChajuanHandler
 * receiving the results.
 */
package com.norrotra.sxlxwx.view;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.BaseListAdapter;
import com.norrotra.sxlxwx.adapter.holder.ChildHolder1;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.service.threads.BaseThreadService;
import com.norrotra.sxlxwx.service.threads.OnlineExamThreadService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.decoration.BaseDialogDecoration1;
import com.norrotra.sxlxwx.view.handle.ChajuanHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 列表
 */
public class ChajuanActivity extends BaseActivity implements View.OnClickListener {
    ListView examinationPaperListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examination_paper_list);
        setTextViewText(R.id.title, getIntentString("paperName"));
        examinationPaperListView = (ListView) findViewById(R.id.examinationPaperListView);
        // The handler is created before initData so it is already in place for any task started
        // from the list.
        initHandler();
        initData();
    }

    @Override
    public BaseThreadService getBaseThreadService(String runMethod) {
        // Same reuse rule as elsewhere: one service object per activity, with only its run method
        // changed.
        if (runnable == null) {
            runnable = new OnlineExamThreadService(runMethod, this);
        } else {
            runnable.setRunMethod(runMethod);
        }
        return runnable;
    }

    public void initHandler() {
        handler = new ChajuanHandler(this);
    }

    /**
     * Created lazily on the first initData call and kept for later calls.
     */
    BaseDao baseDao;

    /**
     * Returns null until the first row tap has built the dialog.
     */
    public BaseDialogDecoration1 getBaseDialogDecoration1() {
        return baseDialogDecoration1;
    }

    public void initData() {
        if (baseDao == null) {
            baseDao = ControlsUtils.getSdBaseDao(this);
        }
        try {
            // The DAO's result is cast to a raw List of rows; any exception is shown as a long
            // message, and the list is then left without an adapter.
            setListViewAdapter((List) baseDao.execute(new BaseDao.CustomExecuteInterface() {

                @SuppressWarnings("unchecked")
                @Override
                public Object execute(SQLiteDatabase database) {
                    Cursor cursor = null;
                    try {
                        List data = new ArrayList<>();
                        // Score is computed as Score minus BuckleScore, for example 90 - 5 gives
                        // 85, and the sort uses that net value.
                        cursor = database.rawQuery("select EndTime,(Score-BuckleScore) as Score,AnswerId from Exam_Answer where UserId=?"
                                + " and PaperId=?"
                                + " and Status=2 order by Score desc,EndTime desc ",
                                new String[]{String.valueOf(getCurrUserId()), String.valueOf(getIntentString("paperId"))});
                        // Each row becomes [EndTime, Score, AnswerId]; getView and onClick rely on
                        // exactly these indexes 0, 1 and 2.
                        while (cursor.moveToNext()) {
                            List listdata = new ArrayList<>();
                            listdata.add(cursor.getString(cursor.getColumnIndex("EndTime")));
                            listdata.add(cursor.getString(cursor.getColumnIndex("Score")));
                            listdata.add(cursor.getString(cursor.getColumnIndex("AnswerId")));
                            data.add(listdata);
                        }
                        return data;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }));
        } catch (Exception e) {
            showMesslong(e.toString());
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setListViewAdapter(List data) {
        examinationPaperListView.setAdapter(new BaseListAdapter(data) {

            @Override
            public View getView(int position,
                                View convertView, ViewGroup parent) {
                List<String> listData = (List<String>) this.data.get(position);
                convertView = ChildHolder1.initConvertView(convertView, ChajuanActivity.this.getLayoutInflater(), ChajuanActivity.this);
                ChildHolder1 childHolder = (ChildHolder1) convertView.getTag();
                // Only the score is wrapped in a red font tag, which Html.fromHtml turns into
                // styled text.
                childHolder.textView.setText(Html.fromHtml("交卷时间:" + listData.get(0) + "。本卷得分: <font color=\"red\" >" + listData.get(1) + "</font>"));
                // Keeps the row list on the holder so a later tap can read the answer id and
                // score.
                childHolder.data = listData;
                return convertView;
            }
        });
    }

    public void enterChajuanDetailed() {
        // If question ids are already in the intent, the list opens directly; otherwise the load
        // runs only when isAllowPractice(-1) permits it.
        if (getIntentSerializable("questionIds") != null) {
            startActivity(R.string.questionListActivity);
        } else if (isAllowPractice(-1)) {
            // Hides the options dialog before the progress dialog appears.
            cancelClick();
            showProgressDialog(getString(R.string.getPaperIdAllQuestionIdStr));
            startCurrTask(getBaseThreadService("loadPaperAllQuestion"));
        }
    }

    public void uploadExamAnswer() {
        cancelClick();
        showProgressDialog(getString(R.string.uploadExamProgressStr));
        startCurrTask(getBaseThreadService("uploadExamAnswer"));
    }

    private ChildHolder1 childHolder1;

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The tag separates row taps, which carry a ChildHolder1, from dialog item taps, which
        // carry a method-name String.
        if (tag instanceof ChildHolder1) {
            childHolder1 = (ChildHolder1) tag;
            // Index 2 is AnswerId and index 1 is the net Score, matching the query column order.
            setIntentString("answerId", TypeUtils.findStringbyIndex(childHolder1.data, 2));
            setIntentString("answerScore", TypeUtils.findStringbyIndex(childHolder1.data, 1));
            selectOptionsClick();
        } else if (tag instanceof String) {
            reflexRunClick(v);
        }
    }

    private BaseDialogDecoration1 baseDialogDecoration1;

    public void selectOptionsClick() {
        // The first tap builds and configures the dialog; later taps only call show on the same
        // instance.
        if (baseDialogDecoration1 == null) {
            baseDialogDecoration1 = new BaseDialogDecoration1();
            baseDialogDecoration1.initBaseDialog(this, this);
            baseDialogDecoration1.getTextViewItem1().setText(R.string.enterChajuanDetailedStr);
            // This tag string is the method name that reflexRunClick invokes when the item is
            // tapped.
            baseDialogDecoration1.getTextViewItem1().setTag("enterChajuanDetailed");
            baseDialogDecoration1.getTextViewItem2().setText(R.string.uploadExamAnswerStr);
            baseDialogDecoration1.getTextViewItem2().setTag("uploadExamAnswer");
            baseDialogDecoration1.getBaseDialogOperateExplanationText().setText(getIntentString("paperName"));
        } else {
            baseDialogDecoration1.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the dialog on destroy keeps it from outliving the activity.
        if (baseDialogDecoration1 != null) {
            baseDialogDecoration1.cancel();
        }
        super.onDestroy();
    }

    public void cancelClick() {
        // Hides rather than cancels the dialog, so selectOptionsClick can show it again.
        if (baseDialogDecoration1 != null) {
            baseDialogDecoration1.hide();
        }
    }
}

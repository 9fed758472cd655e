/*
 * Hosts a question-answering session for exams or practice. The activity picks one QuestionService
 * from the operatingType and "currOperatingType" values and hands creation, bottom-bar clicks, the
 * back key and destruction to it. It caches one QuestionTypeService per question-type key and one
 * inflated ViewStub per layout id, so switching between question types reuses views that already
 * exist. Background work runs through a single ConductExamThreadService bound to the chosen
 * question service. The intent must carry "questionIds"; without them an error is shown.
 */
package com.norrotra.sxlxwx.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.AccountsService;
import com.norrotra.sxlxwx.service.question.QuestionService;
import com.norrotra.sxlxwx.service.question.QuestionTypeService;
import com.norrotra.sxlxwx.service.question.exampractice.AnswerQuestionService;
import com.norrotra.sxlxwx.service.question.exampractice.ExamQuestionService1;
import com.norrotra.sxlxwx.service.question.exampractice.PracticeQuestionService;
import com.norrotra.sxlxwx.service.question.exampractice.WrongQuestionService;
import com.norrotra.sxlxwx.service.threads.ConductExamThreadService;
import com.norrotra.sxlxwx.view.handle.ConductExamHandle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description 考试，练习
 */
public class ConductExamActivity extends BaseActivity {
    private AccountsService accountsService;
    private EditText currAccounts;
    private QuestionService questionService;
    /**
     * Keyed by ViewStub resource id, holding only stubs that have already been inflated.
     */
    private HashMap<Integer, ViewStub> viewStubs = new HashMap<Integer, ViewStub>();
    private HashMap<String, QuestionTypeService> typeServiceMap = new HashMap<String, QuestionTypeService>();

    public EditText getCurrAccouunts() {
        return currAccounts;
    }

    public QuestionTypeService getQuestionTypeService(String typeName) {
        // 计算单独
        String key = typeName;
        // This question type gets a separate cached service for each value of
        // "currOptioncontent1"; every other type is keyed by its name alone.
        if ("计算分析题".equals(typeName)) {
            key = typeName + getIntentString("currOptioncontent1");
        }
        QuestionTypeService qts = typeServiceMap.get(key);
        if (qts == null) {
            // Created once per key; later calls return the same instance.
            qts = QuestionTypeService.getQuestionTypeInterface(this, typeName);
            typeServiceMap.put(key, qts);
        }
        return qts;
    }

    public AccountsService getAccountsService() {
        return accountsService;
    }

    public static final int DETERMINEBOUNCE = -1;
    /**
     * Works out to 1.
     */
    public static final int PRESSDETERMINE = DETERMINEBOUNCE + 2;

    public QuestionService getQuestionService() {
        // Chosen once and then kept, so later changes to the intent values do not switch the
        // service.
        if (questionService == null) {
            switch (getOperatingType()) {
                case R.string.onlineExamActivity:
                    // In exam mode, ANSWER_EXAM selects AnswerQuestionService and any other value
                    // selects ExamQuestionService1.
                    if (getIntentInt("currOperatingType") == OnlineExamActivity.ANSWER_EXAM) {
                        questionService = new AnswerQuestionService(this);
                    } else {
                        questionService = new ExamQuestionService1(this);
                    }
                    break;
                // Every operating type other than online exam takes the practice branch.
                default:
                    // 错题集
                    if (getIntentInt("currOperatingType") == OnlinePracticeActivity.WRONGTITLEPRACTICE) {
                        questionService = new WrongQuestionService(this);
                    } else {
                        questionService = new PracticeQuestionService(this);
                    }
                    break;
            }
        }
        return questionService;
    }

    public int getCurrQuestionIndex() {
        return getIntentInt("currQuestionIndex");
    }

    public ArrayList getQuestionIds() {
        return (ArrayList) getIntentSerializable("questionIds");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the handler already exists while the base setup runs.
        handler = new ConductExamHandle(this);
        super.onCreate(savedInstanceState);
        if (getIntentSerializable("questionIds") == null) {
            alertError();
        } else {
            // The practice counter is reset to 0 each time the activity is created.
            setIntentInt("currPracticeCount", 0);
            getQuestionService().onCreate(savedInstanceState);
        }
    }

    /**
     * 底部事件执行
     *
     * @param view
     */
    public void conductExamBottomClick(View view) {
        getQuestionService().eventProcess(view);
    }

    @Override
    protected void onDestroy() {
        getQuestionService().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here, and the question service's exit decides what happens
            // next.
            getQuestionService().exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void startConductExamThreadService(String runMethod) {
        if (runnable == null) {
            // The service is bound to the question service on the first call; later calls only
            // change the run method.
            runnable = new ConductExamThreadService(this, getQuestionService());
        }
        runnable.setRunMethod(runMethod);
        startCurrTask(runnable);
    }

    public void showProgressDialog() {
        super.showProgressDialog(getString(R.string.getQuestionStr));
    }

    public ViewStub inflateViewStub(String typeName) {
        int viewStubId = QuestionTypeService.getViewStub(this, typeName);
        ViewStub viewStub = viewStubs.get(viewStubId);
        // After inflate the stub leaves the layout, so findViewById could not find it again; that
        // is why the stub object is cached here.
        if (viewStub == null) {
            viewStub = (ViewStub) findViewById(viewStubId);
            viewStub.inflate();
            // On an inflated stub, setVisibility hides the inflated view, which starts hidden
            // until the caller shows it.
            viewStub.setVisibility(View.GONE);
            viewStubs.put(viewStubId, viewStub);
        }
        // 隐藏其他viewStub
        for (int vId : viewStubs.keySet()) {
            if (viewStubId != vId) {
                viewStubs.get(vId).setVisibility(View.GONE);
            }
        }
        return viewStub;
    }

    public void selectAcctouns(View v) {
        if (v instanceof EditText) {
            // Remembers the tapped field as the current target, which getCurrAccouunts exposes.
            currAccounts = (EditText) v;
            if (accountsService == null) {
                accountsService = new AccountsService(this);
            }
            accountsService.showAccounts();
        }
    }

    public void openCalculate() {
        // Writes a line to standard output before opening the calculator screen.
        System.out.println("打开计算器");
        startActivity(R.string.calculatorActivity);
    }
}

/*
 * Uploads and downloads a user's answer records and courseware viewing records between the local
 * SQLite database and the server, and reports each outcome to the activity's Handler as a Message
 * whose bundle holds a "runMethod" string naming a success or error case. The single-item uploads
 * build a parameter map inside getBaseDao().execute and POST it to the domainName resource joined
 * with an endpoint resource. uploadAllrecords and downloadAllrecords do all their work inside one
 * execute callback, check the thread's interrupt flag between items and drive a progress dialog.
 * Inside those callbacks any exception is rethrown as a NullPointerException carrying the original
 * exception's text.
 */
package com.norrotra.sxlxwx.service.threads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.CourseLogDao;
import com.norrotra.sxlxwx.dao.PaperInfoDao;
import com.norrotra.sxlxwx.dao.QuestionInfoDao;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.HomeActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用、例题相关的线程
 */
public class AnswerThreadService extends BaseThreadService {
    /**
     * Reassigned on every getBaseDao call, so it only caches the most recent lookup.
     */
    private BaseDao baseDao;

    public AnswerThreadService(String runMethod, BaseActivity baseActivity) {
        super(runMethod, baseActivity);
    }

    /**
     * Prefers the activity's DAO and falls back to ControlsUtils.getSdBaseDao only when the
     * activity returns null; because it re-reads the activity each time, a DAO set on the activity
     * later takes over.
     */
    public BaseDao getBaseDao() {
        baseDao = baseActivity.getBaseDao();
        if (baseDao == null) {
            baseDao = ControlsUtils.getSdBaseDao(baseActivity);
        }
        return baseDao;
    }

    /** 上传应用答案 */
    public void uploadPracticeAnswer() {
        // The outcome starts as success and is replaced only on the no-data or exception paths;
        // exactly one message is sent on every path.
        Handler handler = baseActivity.getHandler();
        Message msg = handler.obtainMessage();
        String runMethod = "uploadPracticeAnswerSuccess";
        try {
            // A null map means there is no local answer record for this paper and user, or the DAO
            // produced no data, and this is reported as notPracticeAnswerStr rather than an
            // exception.
            Map argMap = getPaperUserAnswerData();
            if (argMap != null) {
                String uploadPaperAnswerUrl =
                        baseActivity.getString(R.string.uploadPaperAnswerUrl);
                // The response of the POST is not inspected, so success here only means no
                // exception was thrown.
                StringUtils.executionRequestPost(baseActivity.getString(R.string.domainName)
                        + uploadPaperAnswerUrl, argMap);
            } else {
                runMethod = "uploadPracticeAnswerError";
                msg.obj = baseActivity.getString(R.string.notPracticeAnswerStr);
            }
        } catch (Exception e) {
            runMethod = "uploadPracticeAnswerError";
            // The error text is the uploadErrorStr resource formatted with the exception's
            // toString.
            msg.obj = baseActivity.getString(R.string.uploadErrorStr, e.toString());
            e.printStackTrace();
        }
        // The receiver learns which outcome occurred from this bundle key; msg.obj holds a message
        // string only on the error paths.
        msg.getData().putString("runMethod", runMethod);
        handler.sendMessage(msg);
    }

    /** 获取用户应用的所有答题记录 */
    public Map getPaperUserAnswerData() {
        return (Map) getBaseDao().execute(new BaseDao.CustomExecuteInterface() {
            @Override
            public Object execute(SQLiteDatabase database) {
                Map<String, String> objectMap = null;
                // The paper id comes from the activity's intent extras, not from the database.
                String paperId = baseActivity.getIntentString("paperId");
                int answerId =
                        PaperInfoDao.getPracticeAnswerId(database, paperId,
                                baseActivity.getCurrUserId());
                // A value of -1 from getPracticeAnswerId means no stored answer record for this
                // paper and user, so null is returned.
                if (answerId != -1) {
                    // FilterQuestionData converts each column value before it is placed in the map
                    // sent to the server.
                    objectMap =
                            QuestionInfoDao.getPaperUserAnswerData(database, answerId + "",
                                    new FilterQuestionData());
                    if (objectMap != null) {
                        // The server parameters also need the user and paper ids, which the DAO
                        // map does not contain.
                        objectMap.put("userId", baseActivity.getCurrUserId());
                        objectMap.put("paperId", paperId);
                    }
                }
                return objectMap;
            }

        });
    }

    /** 上传例题答案 */
    public void uploadExamAnswer() {
        Handler handler = baseActivity.getHandler();
        Message msg = handler.obtainMessage();
        String runMethod = "uploadExamAnswerSuccess";
        try {
            Map argMap = getExamUserAnswerData();
            if (argMap != null) {
                String uploadExamAnswerUrl = baseActivity.getString(R.string.uploadExamAnswerUrl);
                StringUtils.executionRequestPost(baseActivity.getString(R.string.domainName)
                        + uploadExamAnswerUrl, argMap);
            } else {
                runMethod = "uploadExamAnswerError";
                msg.obj = baseActivity.getString(R.string.notExamAnswerStr);
            }
        } catch (Exception e) {
            runMethod = "uploadExamAnswerError";
            msg.obj = baseActivity.getString(R.string.uploadErrorStr, e.toString());
            e.printStackTrace();
        }
        msg.getData().putString("runMethod", runMethod);
        handler.sendMessage(msg);
    }

    /** 获取用户例题的所有答题记录 */
    public Map getExamUserAnswerData() {
        // Unlike the practice case, the answer id is read straight from the "answerId" intent
        // extra instead of being looked up, and examId is sent as well.
        return (Map) getBaseDao().execute(new BaseDao.CustomExecuteInterface() {
            @Override
            public Object execute(SQLiteDatabase database) {
                String paperId = baseActivity.getIntentString("paperId");
                String examId = baseActivity.getIntentString("examId");
                String answerId = baseActivity.getIntentString("answerId");
                Map<String, String> objectMap =
                        QuestionInfoDao.getExamUserAnswerData(database, answerId,
                                new FilterQuestionData());
                if (objectMap != null) {
                    objectMap.put("userId", baseActivity.getCurrUserId());
                    objectMap.put("paperId", paperId);
                    objectMap.put("examId", examId);
                }
                return objectMap;
            }

        });
    }

    /** 上传课件浏览记录 */
    public void uploadCourseLog() {
        Handler handler = baseActivity.getHandler();
        Message msg = handler.obtainMessage();
        String runMethod = "uploadCourseLogSuccess";
        try {
            Map argMap = getCourseLogData();
            if (argMap != null) {
                String uploadCourseLog = baseActivity.getString(R.string.uploadCourseLogUrl);
                StringUtils.executionRequestPost(baseActivity.getString(R.string.domainName)
                        + uploadCourseLog, argMap);
            } else {
                runMethod = "uploadCourseLogError";
                msg.obj = baseActivity.getString(R.string.notCourseLogStr);
            }
        } catch (Exception e) {
            runMethod = "uploadCourseLogError";
            msg.obj = baseActivity.getString(R.string.uploadErrorStr, e.toString());
            e.printStackTrace();
        }
        msg.getData().putString("runMethod", runMethod);
        handler.sendMessage(msg);
    }

    /** 获取课件的当前浏览记录 */
    public Map getCourseLogData() {
        return (Map) getBaseDao().execute(new BaseDao.CustomExecuteInterface() {
            @Override
            public Object execute(SQLiteDatabase database) {
                // The stored log row is used only to confirm that a record exists; the map
                // actually sent is built from the courseware id, the user id and fixed values,
                // with progress always "100" and ip "android".
                Map objectMap = null;
                String coursewareId = baseActivity.getIntentString("coursewareId");
                Map<String, String> courseLogObject =
                        CourseLogDao.getCourseLogData(database, coursewareId,
                                baseActivity.getCurrUserId());
                if (courseLogObject != null) {
                    objectMap = new HashMap();
                    objectMap.put("coursewareId", coursewareId);
                    objectMap.put("userId", baseActivity.getCurrUserId());
                    objectMap.put("progress", "100");
                    objectMap.put("ip", "android");
                    // A fresh signature from StringUtils.getSignature is added to each request.
                    objectMap.put("sign", StringUtils.getSignature());
                }
                return objectMap;
            }

        });
    }

    /** 过滤用户的选择结果 */
    static class FilterQuestionData implements BaseDao.BindingCursorDataInterface {
        /**
         * Returns the text sent to the server for one column. IsRight is inverted: "0" becomes
         * "1", "1" becomes "0", and any other value, including null, becomes "-1"; other columns
         * pass through unchanged. This mirrors savePaperUserAnswer, where a server flag of 0 is
         * stored as 1, so a stored 1 goes back up as 0.
         */
        @Override
        public String getData(Cursor cursor, int colindex) {
            String columName = cursor.getColumnName(colindex);
            String value = cursor.getString(colindex);
            if ("UserAnswer".equals(columName)) {// 答案以编码形式保存，上传前解码
                value = StringUtils.utf_8URLDecoder(value);
            } else if ("IsRight".equals(columName)) {
                if ("0".equals(value)) {
                    value = "1";
                } else if ("1".equals(value)) {
                    value = "0";
                } else {
                    value = "-1";
                }
            }
            return value;
        }

        /** 是否为有效的数据(用户已作答) */
        @Override
        public boolean dataIsEffective(Cursor cursor) {
            // Rows whose UserAnswer is null or empty are reported as not effective, which marks
            // them as unanswered.
            String userAnswer = cursor.getString(cursor.getColumnIndex("UserAnswer"));
            return userAnswer != null && !"".equals(userAnswer);
        }
    }

    /**
     * Keeps the order of objectList and adds one entry per map, even when the key is missing.
     * Because of this, an index returned by indexOf on the result also indexes the matching row in
     * objectList, which downloadAllrecords relies on.
     */
    private List<String> findValueByList(List<Map<String, String>> objectList, String key) {
        List<String> paperList = new ArrayList<String>();
        for (int i = 0; i < TypeUtils.getListSize(objectList); i++) {
            paperList.add(TypeUtils.findStringbyName(objectList.get(i), key));
        }
        return paperList;
    }

    /** 更新用户的答题结果 */
    private void savePaperUserAnswer(final SQLiteDatabase database,
            final List<Map<String, String>> paperUserList,
            final int anserIdIndex, List serverpaperAnswerInfo) throws Exception {
        // serverpaperAnswerInfo is a positional list parsed from the server's XML. Index 1 is the
        // catalog id, 2 is the paper id, 3 is compared with 6, 4 goes into the detail URL, and 7
        // must be above 0 for answers to be fetched.
        Map<String, String> localPaperInfo = null;
        int answerId = -1;
        final String catalogId = TypeUtils.findStringbyIndex(serverpaperAnswerInfo, 1);
        final String paperId = TypeUtils.findStringbyIndex(serverpaperAnswerInfo, 2);
        // An index of -1 means the paper has no local answer record, so a new one is created and
        // its id is used. Otherwise the matching local row supplies AnswerId and is kept for the
        // frequency comparison below.
        if (anserIdIndex == -1) {
            answerId = PaperInfoDao.addPaperAnswer(database, baseActivity.getCurrUserId(), paperId);
        } else {
            localPaperInfo = paperUserList.get(anserIdIndex);
            answerId = TypeUtils.findIntbyName(localPaperInfo, "AnswerId");
        }
        // 添加当前试卷答案
        if (TypeUtils.findIntbyIndex(serverpaperAnswerInfo, 7, 0) > 0) {
            // When index 7 is missing or not above 0, only the answer record above is written and
            // nothing is fetched.
            String domainName = baseActivity.getString(R.string.domainName);
            String getPaperAnswerDetailUrl =
                    baseActivity.getString(R.string.getPaperAnswerDetailUrl, paperId,
                            TypeUtils.findStringbyIndex(serverpaperAnswerInfo, 4));
            // 获取用户当时的答案
            List paperUserAnswerList =
                    (List) SaxXMLReader.getObject(StringUtils.executionRequest(domainName
                            + getPaperAnswerDetailUrl));
            // Paper info is added only for a newly created answer record whose index 3 equals 6.
            if (TypeUtils.findIntbyIndex(serverpaperAnswerInfo, 3, 0) == 6
                    && anserIdIndex == -1) {
                // 添加试卷信息
                PaperInfoDao.addPaperInfo(database,
                        TypeUtils.findStringbyIndex(serverpaperAnswerInfo, 2, ""),
                        TypeUtils.findStringbyIndex(serverpaperAnswerInfo, 1, ""));
            }
            // 试题id序列
            StringBuffer questionIdsStr = new StringBuffer();
            // 更新/添加用户的答案
            for (int i = 0; i < TypeUtils.getListSize(paperUserAnswerList); i++) {
                // Each detail entry is positional. Index 0 is the question id, 2 goes to
                // addQuestionWrong, 3 is a result flag where -1 marks an unanswered question, and
                // 4 is the answer text.
                List paperUserAnswer = (List) paperUserAnswerList.get(i);
                // Ids are joined with commas, including those of unanswered questions; for
                // example, ids 11, 12 and 13 give "11,12,13". This list limits the frequency query
                // below.
                if (questionIdsStr.length() != 0) {
                    questionIdsStr.append(",");
                }
                questionIdsStr.append(TypeUtils.findStringbyIndex(paperUserAnswer, 0));
                // An entry is saved only when its flag is not -1 and its answer was parsed as a
                // String; other entries are skipped.
                if (TypeUtils.findIntbyIndex(paperUserAnswer, 3) != -1
                        && paperUserAnswer.get(4) instanceof String) {// 答题
                    // 更新/添加用户的答题记录
                    PaperInfoDao.updateOrAddUserAnswer(database,
                            StringUtils.utf_8Encode(TypeUtils.findStringbyIndex(
                                    paperUserAnswer, 4, "")), answerId, paperId,
                            TypeUtils.findStringbyIndex(paperUserAnswer, 0),
                            TypeUtils.findIntbyIndex(paperUserAnswer, 3, 0) == 0 ? 1 : 0);
                    // A flag of 0 adds a wrong-question record, but only when getQuestionWrong
                    // finds none for this question and user, so repeated downloads do not
                    // duplicate it.
                    if (TypeUtils.findIntbyIndex(paperUserAnswer, 3, 0) == 0
                            && QuestionInfoDao.getQuestionWrong(database,
                                    TypeUtils.findStringbyIndex(paperUserAnswer, 0),
                                    baseActivity.getCurrUserId()) == null) {// 答错了(添加错题，已有的不重复添加)
                        QuestionInfoDao.addQuestionWrong(database, baseActivity.getCurrUserId(),
                                TypeUtils.findStringbyIndex(paperUserAnswer, 0), catalogId,
                                TypeUtils.findStringbyIndex(paperUserAnswer, 2));
                    }
                }
            }
            // 获取结果答题数
            Map<String, String> questionNumberObject =
                    QuestionInfoDao.getUserAnswerFrequency(database, answerId + "",
                            questionIdsStr.toString());
            // The frequency is updated only when all three checks pass. Statistics must exist, the
            // record must be new or its stored Frequency must differ from minQuestionCount, and
            // questionCount must equal the number of server entries. For example, with 20 entries,
            // questionCount 20, minQuestionCount 2 and Frequency 1, it is set to 2; with
            // questionCount 19, nothing changes.
            if (questionNumberObject != null
                    && (localPaperInfo == null || TypeUtils.findIntbyName(localPaperInfo,
                            "Frequency") != TypeUtils.findIntbyName(questionNumberObject,
                            "minQuestionCount"))
                    && (TypeUtils.findIntbyName(questionNumberObject, "questionCount") == TypeUtils
                            .getListSize(paperUserAnswerList))) {
                PaperInfoDao.updatePaperAnswerFrequency(database, answerId + "",
                        TypeUtils.findIntbyName(questionNumberObject, "minQuestionCount"));
            }
        }
    }

    /** 添加课件浏览记录 */
    private void saveCourseLog(SQLiteDatabase database, String coursewareId, String courseid) {
        // It is called only from downloadAllrecords, for courseware ids that have no local record,
        // and it passes an empty course id.
        CourseLogDao.addCourseLearnLog(database, 2, 100, coursewareId, baseActivity.getCurrUserId(),
                courseid);
    }

    /** 上传答题记录 */
    public void uploadAllrecords() {
        // Sends every local answer record as a separate POST, then sends all local courseware ids
        // in one POST.
        Handler handler = baseActivity.getHandler();
        Message msg = handler.obtainMessage();
        try {
            try {
                // 获取我的应用答题记录列表
                getBaseDao().execute(new BaseDao.CustomExecuteInterface() {
                    @Override
                    public Object execute(SQLiteDatabase database) {
                        try {
                            // These are the local records that will be uploaded; nothing is
                            // fetched from the server first.
                            List<Map<String, String>> paperUserList =
                                    PaperInfoDao.getPaperAnswerList(database,
                                            baseActivity.getCurrUserId(), 1, -1, null);
                            List<Map<String, String>> courseLogList =
                                    CourseLogDao.getCourseLogList(database, null,
                                            baseActivity.getCurrUserId(), null, 100);
                            // One filter instance serves every record because it keeps no state.
                            FilterQuestionData filterQuestionData = new FilterQuestionData();
                            String uploadPaperAnswerUrl =
                                    baseActivity.getString(R.string.uploadPaperAnswerUrl);
                            // 上传答题记录
                            for (int i = 0; i < TypeUtils.getListSize(paperUserList); i++) {
                                // Cancellation is detected through the interrupt flag and turned
                                // into an exception, so the loop stops and the outer catch reports
                                // uploadAllrecordsError.
                                if (Thread.currentThread().isInterrupted()) {
                                    throw new NullPointerException("用户取消操作");
                                }
                                Map<String, String> papwerUser = paperUserList.get(i);
                                Map paperUserDetails =
                                        QuestionInfoDao.getPaperUserAnswerData(database,
                                                TypeUtils.findStringbyName(papwerUser, "AnswerId"),
                                                filterQuestionData);
                                // A record with no answered rows gives null and is skipped, but it
                                // still advances the progress.
                                if (paperUserDetails != null) {
                                    paperUserDetails.put("userId", baseActivity.getCurrUserId());
                                    paperUserDetails.put("paperId",
                                            TypeUtils.findStringbyName(papwerUser, "PaperId"));
                                    StringUtils.executionRequestPost(baseActivity
                                            .getString(R.string.domainName) + uploadPaperAnswerUrl,
                                            paperUserDetails);
                                }
                                // setProgress casts the activity to HomeActivity, so this method
                                // needs that activity. The denominator is the record count plus 2;
                                // with 3 records the dialog shows 20, 40 and 60, and it reaches
                                // 100 only after the course log POST.
                                setProgress(i + 1, TypeUtils.getListSize(paperUserList) + 1 + 1);
                            }
                            // 上传课件浏览记录
                            Map courseLogData = new HashMap();
                            // All courseware ids go into one comma-separated coursewareId value,
                            // for example "a,b".
                            StringBuffer coursewareIds = new StringBuffer();
                            for (int i = 0; i < TypeUtils.getListSize(courseLogList); i++) {
                                if (Thread.currentThread().isInterrupted()) {
                                    throw new NullPointerException("用户取消操作");
                                }
                                Map courseLog = courseLogList.get(i);
                                if (coursewareIds.length() > 0) {
                                    coursewareIds.append(",");
                                }
                                coursewareIds.append(TypeUtils.findStringbyName(courseLog,
                                        "CoursewareId"));
                            }
                            // With no local course logs the value is an empty string, and the
                            // request is still sent.
                            courseLogData.put("coursewareId", coursewareIds.toString());
                            courseLogData.put("userId", baseActivity.getCurrUserId());
                            courseLogData.put("progress", "100");
                            courseLogData.put("ip", "android");
                            courseLogData.put("sign", StringUtils.getSignature());
                            if (courseLogData != null) {
                                String uploadCourseLog =
                                        baseActivity.getString(R.string.uploadCourseLogUrl);
                                StringUtils.executionRequestPost(
                                        baseActivity.getString(R.string.domainName) + uploadCourseLog,
                                        courseLogData);
                            }
                            setProgress(100, 100);
                            return null;
                        } catch (Exception e) {
                            // The original exception's text is kept in the message of the rethrown
                            // NullPointerException.
                            throw new NullPointerException(e.toString());
                        }
                    }

                });
            } catch (Exception e) {
                // 统一包装为NullPointerException交给外层处理
                throw new NullPointerException(e.toString());
            }
            // This point is reached only when execute returns without throwing.
            msg.getData().putString("runMethod", "uploadAllrecordsSuccess");
        } catch (Exception e) {
            e.printStackTrace();
            // On this path msg.obj holds the exception object itself, not a formatted string as in
            // the single uploads.
            msg.obj = e;
            msg.getData().putString("runMethod", "uploadAllrecordsError");
        }
        handler.sendMessage(msg);
    }

    /** 下载答题记录 */
    public void downloadAllrecords() {
        // Merges server records into the local database: it adds answers for each server paper and
        // adds only the courseware logs that are missing locally.
        Handler handler = baseActivity.getHandler();
        Message msg = handler.obtainMessage();
        try {
            // 获取我的应用答题记录列表
            getBaseDao().execute(new BaseDao.CustomExecuteInterface() {
                @Override
                public Object execute(SQLiteDatabase database) {
                    try {
                        // The local lists are read first, so each server item can be matched
                        // against them.
                        List<Map<String, String>> paperUserList =
                                PaperInfoDao.getPaperAnswerList(database,
                                        baseActivity.getCurrUserId(), 1, -1, null);
                        List<Map<String, String>> courseLogList =
                                CourseLogDao.getCourseLogList(database, null,
                                        baseActivity.getCurrUserId(), null, 100);
                        // 本地已有答题记录的试卷id
                        List<String> paperIdList = findValueByList(paperUserList, "PaperId");
                        // 本地已有浏览记录的课件id
                        List<String> coursewareIdList =
                                findValueByList(courseLogList, "CoursewareId");
                        // 获取服务器上的应用答题记录列表
                        String domainName = baseActivity.getString(R.string.domainName);
                        // The list URL is formatted with the user id, a signature and the login
                        // state from ControlsUtils.getNowIsLogin.
                        String getPaperAnswerListUrl =
                                baseActivity.getString(R.string.getPaperAnswerListUrl,
                                        baseActivity.getCurrUserId(), StringUtils.getSignature(),
                                        ControlsUtils.getNowIsLogin(baseActivity));
                        // The response is parsed into nested lists; each element is a positional
                        // list handed to savePaperUserAnswer.
                        List practiceData =
                                (List) SaxXMLReader.getObject(StringUtils
                                        .executionRequest(domainName + getPaperAnswerListUrl));
                        // Cancellation is also checked between the two server requests.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new NullPointerException("用户取消操作");
                        }
                        // 获取服务器上的课件浏览记录列表
                        String getCourseLogListUrl =
                                baseActivity.getString(R.string.getCourseLogListUrl,
                                        baseActivity.getCurrUserId(), StringUtils.getSignature(),
                                        ControlsUtils.getNowIsLogin(baseActivity));
                        // Each element of lessonData is cast to String and treated as one
                        // courseware id.
                        List lessonData =
                                (List) SaxXMLReader.getObject(StringUtils
                                        .executionRequest(domainName + getCourseLogListUrl));
                        int anserIdIndex = -1;
                        // 更新试卷答案
                        for (int i = 0; i < TypeUtils.getListSize(practiceData); i++) {
                            if (Thread.currentThread().isInterrupted()) {
                                throw new NullPointerException("用户取消操作");
                            }
                            List serverPaperAnswerInfo = (List) practiceData.get(i);
                            // The server paper id at index 2 is matched by indexOf, which returns
                            // the first match or -1. The index is valid for paperUserList because
                            // findValueByList keeps the list order.
                            anserIdIndex =
                                    paperIdList.indexOf(TypeUtils.findStringbyIndex(
                                            serverPaperAnswerInfo, 2));
                            savePaperUserAnswer(database, paperUserList, anserIdIndex,
                                    serverPaperAnswerInfo);
                            // The denominator is the paper count plus the lesson count plus 1.
                            // With 2 papers and 3 lessons, the dialog steps through 17, 33, 50, 67
                            // and 83.
                            setProgress(i + 1, TypeUtils.getListSize(practiceData)
                                    + TypeUtils.getListSize(lessonData) + 1);
                        }
                        // 更新课件记录
                        for (int i = 0; i < TypeUtils.getListSize(lessonData); i++) {
                            if (Thread.currentThread().isInterrupted()) {
                                throw new NullPointerException("用户取消操作");
                            }
                            String serverCourseLogInfo = (String) lessonData.get(i);
                            // The same index variable is reused here. Only server courseware ids
                            // that are missing locally are saved; existing logs are left
                            // unchanged.
                            anserIdIndex = coursewareIdList.indexOf(serverCourseLogInfo);
                            if (anserIdIndex == -1) {
                                saveCourseLog(database, serverCourseLogInfo, "");
                            }
                            setProgress(i + 1 + TypeUtils.getListSize(practiceData),
                                    TypeUtils.getListSize(practiceData)
                                            + TypeUtils.getListSize(lessonData) + 1);
                        }
                        return null;
                    } catch (Exception e) {
                        // The exception is rethrown with its text so that the outer catch can
                        // report downloadAllrecordsError.
                        throw new NullPointerException(e.toString());
                    }
                }

            });
            msg.getData().putString("runMethod", "downloadAllrecordsSuccess");
        } catch (Exception e) {
            e.printStackTrace();
            msg.obj = e;
            msg.getData().putString("runMethod", "downloadAllrecordsError");
        }
        handler.sendMessage(msg);
    }

    /** 设置当前运行的进度 */
    public void setProgress(int postion, int length) {
        ((HomeActivity) baseActivity).getSynchronizedProgressDialog().setProgress(
                (int) Math.round((double) postion / length * 100));
    }
}

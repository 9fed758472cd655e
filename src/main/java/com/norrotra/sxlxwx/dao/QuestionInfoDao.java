/*
 * Queries and updates question data in a SQLite database: recorded answers for practice papers
 * (Paper_UserAnswer) and exams (Exam_AnswerDetail), question details with type and combo joins,
 * ordered options, combo child ids, wrong-question records and exam score totals. The two answer
 * readers hand their cursor to BaseDao.bindingCursorData with ";"-joined StringBuilders, then pack
 * the joined strings and a signature from StringUtils into one map. The single-row readers turn
 * the first row into a column-name-to-string map and return at once. Each cursor is closed in a
 * finally block, and comma-separated id lists become bound parameters through inPlaceholders.
 */
package com.norrotra.sxlxwx.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrotra.sxlxwx.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionInfoDao {
	/**
	 * 获取用户答案信息
	 * @param db
	 * @param answerId
	 * @return questionIds:questionId1;questionId2   userAnsers:userAnswer1;userAnswer2  isRights:0;1   sign:签名
	 */
	public static Map<String, String> getPaperUserAnswerData(SQLiteDatabase db,String answerId,BaseDao.BindingCursorDataInterface bindingCursorDatainterface){
		Map<String, String> practiceUserAnswerMap=null;
		Cursor cursor=null;
		// With a null answerId no query runs and null is returned.
		if (answerId!=null) {
			StringBuilder sql=new StringBuilder();
			sql.append("select ");
			sql.append("QuestionId");
			sql.append(",");
			sql.append("UserAnswer");
			sql.append(",");
			sql.append("IsRight");
			sql.append(" from ");
			sql.append("Paper_UserAnswer");
			sql.append(" where ");
			sql.append("AnswerId");
			sql.append("=?");
			try {
				cursor = db.rawQuery(sql.toString(), new String[]{answerId});
				// appendPracticeAnswer reads the whole cursor before the finally block closes it.
				practiceUserAnswerMap = appendPracticeAnswer(cursor,bindingCursorDatainterface);
			} finally {
				if (cursor!=null) {
					cursor.close();
				}
			}
		}else {
			if (practiceUserAnswerMap!=null) {
				cursor.close();
			}
		}
		return practiceUserAnswerMap;
	}

	/**
	 * 生成用户答案相关信息并签名
	 * @param cursor
	 * @return map<Idstring, string>
	 */
	private static Map<String, String> appendPracticeAnswer(Cursor cursor, BaseDao.BindingCursorDataInterface bindingCursorDatainterface) {
		Map<String, String> practiceUserAnswerMap=null;
		StringBuilder questionIdsBuilder=new StringBuilder() ;
		StringBuilder useranswerBuilder=new StringBuilder() ;
		StringBuilder isRightsBuilder=new StringBuilder() ;
		String cursorSplitStr=";";
		// The builders are passed in the same order as the selected columns: QuestionId,
		// UserAnswer, IsRight.
		com.norrotra.sxlxwx.dao.BaseDao.bindingCursorData(cursor, bindingCursorDatainterface, cursorSplitStr, questionIdsBuilder, useranswerBuilder,isRightsBuilder);
		// Returns null when no question id was collected, such as for an answer id with no rows;
		// otherwise all four keys are set, e.g. questionIds "101;102" with userAnswers and
		// isRights joined the same way.
		if (questionIdsBuilder!=null&&questionIdsBuilder.length()>0) {
			practiceUserAnswerMap=new HashMap<String, String>();
			practiceUserAnswerMap.put("questionIds", questionIdsBuilder.toString());
			practiceUserAnswerMap.put("userAnswers", useranswerBuilder.toString());
			practiceUserAnswerMap.put("isRights", isRightsBuilder.toString());
			practiceUserAnswerMap.put("sign", StringUtils.getSignature());
		}
		return practiceUserAnswerMap;
	}
	/**
	 * 获取考试用户答案
	 * @param db
	 * @param answerId
	 * @return questionIds:questionId1;questionId2  userScores:userSorce1;userSorce2   userAnsers:userAnswer1;userAnswer2  isRights:0;1   sign:签名
	 */
	public static Map<String, String> getExamUserAnswerData(SQLiteDatabase db,String answerId,BaseDao.BindingCursorDataInterface bindingCursorDatainterface){

		Cursor cursor=null;
		try {
			StringBuilder sql=new StringBuilder();
			sql.append("select ");
			sql.append("QuestionId");
			sql.append(",");
			sql.append("UserAnswer");
			sql.append(",");
			sql.append("IsRight");
			sql.append(",");
			sql.append("UserScore");
			sql.append(" from ");
			sql.append("Exam_AnswerDetail");
			sql.append(" where ");
			sql.append("AnswerId");
			sql.append("=?");
			cursor = db.rawQuery(sql.toString(), new String[]{answerId});
			// The map is fully built before the finally block closes the cursor.
			return appendExamAnswer(cursor,bindingCursorDatainterface);
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
	}
	/**
	 * 生成考试答案相关信息（含得分）并签名
	 * @param cursor
	 * @return
	 */
	private static Map<String, String> appendExamAnswer(Cursor cursor, BaseDao.BindingCursorDataInterface bindingCursorDatainterface) {
		Map<String, String> examUserAnswerMap=null;
		StringBuilder questionIdsBuilder=new StringBuilder() ;
		StringBuilder useranswerBuilder=new StringBuilder() ;
		StringBuilder userScoresBuilder=new StringBuilder();
		StringBuilder isRightsBuilder=new StringBuilder() ;
		String cursorSplitStr=";";
		// The builders follow the selected column order QuestionId, UserAnswer, IsRight,
		// UserScore, which is why isRights is passed before userScores.
		com.norrotra.sxlxwx.dao.BaseDao.bindingCursorData(cursor, bindingCursorDatainterface, cursorSplitStr, questionIdsBuilder, useranswerBuilder,isRightsBuilder,userScoresBuilder);
		// As in the practice helper, the result is null when no question id was collected.
		if (questionIdsBuilder!=null&&questionIdsBuilder.length()>0) {
			examUserAnswerMap=new HashMap<String, String>();
			examUserAnswerMap.put("questionIds", questionIdsBuilder.toString());
			examUserAnswerMap.put("userAnswers", useranswerBuilder.toString());
			examUserAnswerMap.put("isRights", isRightsBuilder.toString());
			examUserAnswerMap.put("userScores", userScoresBuilder.toString());
			examUserAnswerMap.put("sign", StringUtils.getSignature());
		}
		return examUserAnswerMap;
	}
	/**
	 * 获取试题信息，包含类型名称，复合id
	 * @param db
	 * @param questionId
	 * @return
	 */
	public static Map<String, String> getQuestionInfo(SQLiteDatabase db,String questionId){
		Map<String, String> questionInfoMap=null;
		Cursor cursor=null;
		try {
			StringBuilder sql=new StringBuilder();
			sql.append("select");
			sql.append(" questionInfo.");
			sql.append("TypeId");
			sql.append(",questionInfo.");
			sql.append("Content");
			sql.append(",");
			sql.append("questionType.");
			sql.append("TypeName");
			sql.append(" ,");
			sql.append("questionInfo.");
			sql.append("RightAnswer");
			sql.append(",");
			sql.append("questionInfo.");
			sql.append("Analysis");
			sql.append(",");
			sql.append("questionComboMap.");
			sql.append("ComboId");
			sql.append(",");
			sql.append("questionCombo.");
			sql.append("ComboContent");
			sql.append(" from ");
			sql.append("Question_Info");
			// Left joins keep a question that has no combo mapping; its ComboId and ComboContent
			// come back null.
			sql.append(" as questionInfo left join  ");
			sql.append("Question_Type");
			sql.append(" as questionType on ");
			sql.append("(questionInfo.");
			sql.append("TypeId");
			sql.append("=questionType.");
			sql.append("TypeId");
			sql.append(") left join ");
			sql.append("Question_ComboMap");
			sql.append(" as questionComboMap on(questionComboMap.");
			sql.append("QuestionId");
			sql.append("=");
			sql.append("questionInfo.");
			sql.append("QuestionId");
			sql.append(")");
			sql.append(" left join ");
			sql.append("Question_Combo");
			sql.append(" as questionCombo on(questionCombo.");
			sql.append("ComboId");
			sql.append("=");
			sql.append("questionComboMap.");
			sql.append("ComboId");
			sql.append(")");
			sql.append(" where ");
			sql.append("questionInfo.");
			sql.append("QuestionId");
			sql.append("=?");
			sql.append(" and ");
			sql.append("questionInfo.");
			sql.append("Status");
			sql.append("=");
			sql.append(1);
			// Filtering on questionType.Status in the where clause means a question whose type row
			// is missing or not at status 1 returns no row at all.
			sql.append(" and ");
			sql.append("questionType.");
			sql.append("Status");
			sql.append("=");
			sql.append(1);
			cursor = db.rawQuery(sql.toString(), new String[]{questionId});
			while (cursor.moveToNext()) {
				if (questionInfoMap==null) {
					questionInfoMap=new HashMap<String, String>();
				}
				int columnCount = cursor.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					questionInfoMap.put(cursor.getColumnName(i), cursor.getString(i));
				}
				// Only the first row is kept, so with several combo mappings the one the cursor
				// returns first is used.
				return questionInfoMap;
			}
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return questionInfoMap;
	}
	/**
	 * 获取考试选项内容
	 * @param db
	 * @param questionId
	 * @return 返回选项内容
	 */
	public static List<String> getQuestionOptionContents(SQLiteDatabase db,String questionId) {
		List<String> questionOptionContentList=null;
		Cursor cursor = null;
		try {
			StringBuilder sql=new StringBuilder();
			sql.append("select  ");
			sql.append("Content");
			sql.append(" from ");
			sql.append("Question_Options");
			sql.append(" where ");
			sql.append("QuestionId");
			sql.append("=?");
			// Options come back in Code order, so list index follows that order; null is returned
			// when the question has no options.
			sql.append("  order by ");
			sql.append("Code");
			sql.append("  ");
			cursor = db.rawQuery(sql.toString(), new String[]{questionId});
			while (cursor.moveToNext()) {
				if (questionOptionContentList==null) {
					questionOptionContentList=new ArrayList<String>();
				}
				questionOptionContentList.add(cursor.getString(cursor.getColumnIndex("Content")));
			}
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return questionOptionContentList;
	}
	/**
	 * 获取子id集合
	 * @param db
	 * @param comboId 父id
	 * @return 子题id
	 */
	public static List<String> getComboQuestionIdList(SQLiteDatabase db,int comboId) {
		List<String> questionIdList=null;
		Cursor cursor = null;
		try {
			StringBuilder sql=new StringBuilder();
			sql.append("select ");
			sql.append("QuestionId");
			sql.append(" from ");
			sql.append("Question_ComboMap");
			sql.append(" where ");
			sql.append("ComboId");
			sql.append("=?");
			// Child ids come back in DisplayOrder; null when the combo has none.
			sql.append(" order by ");
			sql.append("DisplayOrder");
			sql.append(" ");
			String[] whereArgs=new String[]{comboId+""};
			cursor = db.rawQuery(sql.toString(), whereArgs);
			while (cursor.moveToNext()) {
				if (questionIdList==null) {
					questionIdList=new ArrayList<String>();
				}
				questionIdList.add(cursor.getString(cursor.getColumnIndex("QuestionId")));
			}
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return questionIdList;
	}
	/**
	 * 获取错题集中未掌握的试题
	 * @param db
	 * @param userId 用户id
	 * @param catalogIds 目录id（逗号分隔）
	 * @return 返回基于错题集中所有试题Id
	 */
	public static List<String> getQuestionWrongIdList(SQLiteDatabase db,String userId,String catalogIds){
		List<String> questionInfoIds=null;
		Cursor cursor=null;
		try {
			List<String> args = new ArrayList<String>();
			StringBuilder sql = new StringBuilder();
			sql.append("select ");
			sql.append("QuestionId");
			sql.append(" from ");
			sql.append("Question_Wrong");
			sql.append("  where ");
			sql.append("UserId");
			sql.append("=?");
			args.add(userId);
			sql.append(" and ");
			sql.append("CatalogId");
			sql.append(" in (");
			sql.append(inPlaceholders(catalogIds, args));
			sql.append(")");
			sql.append(" and ");
			// Only records still at IsRevise 1 are returned, the value addQuestionWrong sets and
			// updateQuestionWrong matches on.
			sql.append("IsRevise");
			sql.append("=");
			sql.append(1);
			cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			// The list is created once the query succeeds, so no match gives an empty list, unlike
			// the readers above that return null.
			questionInfoIds=new ArrayList<String>();
			while (cursor.moveToNext()) {
				questionInfoIds.add(cursor.getString(cursor.getColumnIndex("QuestionId")));
			}
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return questionInfoIds;
	}
	/**
	 * 获取指定试题的错题信息
	 * @param db
	 * @param questionId
	 * @param userId 
	 * @return Map<String, String> <集合的key就是字段名称>
	 */
	public static Map<String,String> getQuestionWrong(SQLiteDatabase db,String questionId,String userId){
		Map<String, String> map=null;
		Cursor cursor=null;
		try {
			StringBuilder sql=new StringBuilder();
			sql.append("select ");
			sql.append("WrongId");
			sql.append(",");
			sql.append("Errors");
			sql.append(" from ");
			sql.append("Question_Wrong");
			sql.append(" where ");
			sql.append("QuestionId");
			sql.append("=?");
			sql.append(" and ");
			sql.append("UserId");
			sql.append("=?");
			// Bind order follows "QuestionId=? and UserId=?".
			String[] whereArgs=new String[]{questionId,userId};
			cursor = db.rawQuery(sql.toString(),whereArgs );
			while(cursor.moveToNext()){
				if (map==null) {
					map=new HashMap<String, String>();
				}
				int columnCount = cursor.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				// Only the first matching record is returned, with keys WrongId and Errors.
				return map;
			}
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return map;
	}
	/**
	 * 修改错题信息
	 * @param db
	 * @param userId 用户id
	 * @param questionId 试题id
	 * @param isRevise (是否未掌握)
	 * @param errors (错误次数)
	 * @return int (影响行数)
	 */
	public static int updateQuestionWrong(SQLiteDatabase db,String userId,String questionId,int isRevise,int errors){
		ContentValues values=new ContentValues();
		values.put("IsRevise", isRevise);
		// An errors value of 0 or less leaves the stored Errors as is and writes only IsRevise.
		if (errors>0) {
			values.put("Errors", errors);
		}
		// Only rows still at IsRevise 1 are changed, so a second call after setting 0 affects 0
		// rows; the return value is the affected row count.
		return db.update("Question_Wrong", values,
				"IsRevise"+"=1 and "+"QuestionId"+"=? and "+"UserId"+"=? ",
				new String[]{questionId,userId});
	}
	/**
	 * 添加错题
	 * @param db
	 * @param userId
	 * @param questionId
	 * @param catalogId
	 * @param typeId
	 * @return
	 */
	public static boolean addQuestionWrong(SQLiteDatabase db,String userId,String questionId,String catalogId,String typeId){
		ContentValues values=new ContentValues();
		// A new record starts with one error and IsRevise 1, so getQuestionWrongIdList picks it up
		// at once.
		values.put("Errors",1);
		values.put("IsRevise", 1);
		values.put("QuestionId", questionId);
		values.put("CatalogId", catalogId);
		values.put("UserId", userId);
		values.put("TypeId", typeId);
		long wrongId = db.insert("Question_Wrong", "WrongId", values);
		if (wrongId!=-1) {
			return true;
		}
		return false;
	}
	
	/**
	 * 统计指定试题的作答情况：作答过的试题数及最少作答次数
	 */
	public static Map<String, String> getUserAnswerFrequency(SQLiteDatabase db,String answerId,String questionIds){
		List<String> args = new ArrayList<String>();
		StringBuilder sql=new StringBuilder();
		sql.append("select ");
		sql.append("COUNT(questionStatistics.questionCount) as questionCount");
		sql.append(",");
		sql.append("MIN(questionStatistics.questionCount) as minQuestionCount");
		sql.append(" from ");
		// The inner query counts rows per QuestionId for this answer; the outer COUNT gives how
		// many listed questions have any row and MIN the smallest per-question count. Example: ids
		// "10,11,12" with rows for 10, 10 and 11 give groups 2 and 1, so questionCount "2" and
		// minQuestionCount "1"; question 12 forms no group and cannot lower the minimum.
		sql.append("(select count("+"QuestionId"+")as questionCount from ");
		sql.append("Paper_UserAnswer");
		sql.append(" where ");
		sql.append("AnswerId");
		sql.append("=?");
		// answerId is added before the IN ids so args follows the "?" order.
		args.add(answerId);
		sql.append(" and ");
		sql.append("QuestionId");
		sql.append(" in (");
		sql.append(inPlaceholders(questionIds, args));
		sql.append(") group by ");
		sql.append("QuestionId");
		sql.append(") as questionStatistics");
		Cursor cursor=null;
		Map<String, String> map=null;
		try {
			cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			// An aggregate without GROUP BY yields one row even with no matches, giving
			// questionCount "0" and a null minQuestionCount.
			while(cursor.moveToNext()){
				if (map==null) {
					map=new HashMap<String, String>();
				}
				int columnCount = cursor.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				return map;
			}
		}finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return map;
	}
	/**
	 * 获取用户答案
	 * @param db
	 * @param answerId
	 * @param questionid
	 * @return
	 */
	public static Map<String, String> getUserAnswer(SQLiteDatabase db,String answerId,String questionid){
		StringBuilder sql=new StringBuilder();
		sql.append("select ");
		sql.append("UserAnswer");
		sql.append(",");
		sql.append("UserScore");
		sql.append(",");
		sql.append("IsRight");
		sql.append(" from ");
		sql.append("Exam_AnswerDetail");
		sql.append(" where ");
		sql.append("AnswerId");
		sql.append("=?");
		sql.append(" and ");
		sql.append("QuestionId");
		sql.append("=?");
		Cursor cursor=null;
		Map<String, String> map=null;
		try {
			cursor = db.rawQuery(sql.toString(),new String[]{answerId,questionid});
			while (cursor.moveToNext()) {
				if (map==null) {
					map=new HashMap<String, String>();
				}
				int columnCount = cursor.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				return map;
			}
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return map;
	}
	/**
	 * Works out a deduction for one answer's TypeId 1070 detail rows from per-IsRight groups.
	 */
	public static float getPaperInfoBuckleScore(SQLiteDatabase db,int answerId) {
		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		sql.append("IsRight");
		sql.append(",sum(");
		sql.append("UserScore");
		sql.append(") as opstionSumScore,");
		// Each IsRight group reports its UserScore sum and its row count times 0.5.
		sql.append("(count(*)*0.5) as buckleScore from ");
		sql.append("Exam_AnswerDetail");
		sql.append(" where ");
		sql.append("TypeId");
		// answerId is an int appended into the SQL text, so rawQuery gets no bind arguments.
		sql.append("=1070  and ");
		sql.append("AnswerId");
		sql.append("=");
		sql.append(answerId);
		sql.append(" GROUP BY "+"IsRight"+"");
		float opstionSumScore = 0;
		float buckleScore =0;
		Cursor cursor=null;
		try {
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor.moveToNext()) {
				// The sum is read from the first IsRight group and the 0.5-per-row value from the
				// second group, when there is one.
				opstionSumScore=cursor.getFloat(cursor.getColumnIndex("opstionSumScore"));
				// Example: a first group summing 3.0 and a second group of 8 rows give 8 × 0.5 =
				// 4.0, capped to 3.0 below; with one group only, the result stays 0.
				if (cursor.moveToNext()) {
					buckleScore=cursor.getFloat(cursor.getColumnIndex("buckleScore"));
				}
				// The deduction is capped at the first group's score sum, so the judged section
				// never goes below 0.
				if (buckleScore>opstionSumScore) {
					buckleScore=opstionSumScore;
				}
			}
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		// Returns 0 when no detail row matches.
		return buckleScore;
	}
	/**
	 * Totals UserScore over every detail row of one answer, with the int id appended into the SQL
	 * text.
	 */
	public static float getPaperInfoSumScore(SQLiteDatabase db,int answerId){
		StringBuilder sql = new StringBuilder();
		sql.append("select sum(");
		sql.append("UserScore");
		sql.append(") as sumScore");
		sql.append(" from ");
		sql.append("Exam_AnswerDetail");
		sql.append(" where ");
		sql.append("AnswerId");
		sql.append("=");
		sql.append(answerId);
		float sumScore=0;
		Cursor cursor=null;
		try {
			cursor = db.rawQuery(sql.toString(), null);
			if (cursor.moveToNext()) {
				sumScore=cursor.getFloat(cursor.getColumnIndex("sumScore"));	
			}
		} finally {
			if (cursor!=null) {
				cursor.close();
			}
		}
		return sumScore;
	}

	private static String inPlaceholders(String ids, List<String> args) {
		// Example: "7, 8" gives "?,?" and appends "7" and "8" to args; a null ids string throws a
		// NullPointerException at split.
		String[] parts = ids.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args.add(parts[i].trim());
		}
		return placeholders.toString();
	}
}

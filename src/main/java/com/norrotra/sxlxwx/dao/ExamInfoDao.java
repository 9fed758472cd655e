/*
 * Tracks exam attempts: it starts an answer row timed in epoch milliseconds, finds an open attempt
 * still inside its time limit, closes an attempt with its scores, and upserts per-question
 * answers.
 */
package com.norrotra.sxlxwx.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class ExamInfoDao {
	 
	public static  Map<String, String>   getExamAnswer(SQLiteDatabase database,String userId,String paperId,String examId,String examTime){
		Cursor cursor=null;
		Map<String, String> examAnswer=null;
		try {
			// The current epoch milliseconds are inlined, so elapsed time equals now minus
			// StartTime and examTime must be given in milliseconds. Only open attempts (Status=1)
			// are considered. Example: an attempt started 60000 ms ago with examTime "3600000"
			// matches and returns that AnswerId with examTime 60000.
			cursor =database.rawQuery("select AnswerId,("+System.currentTimeMillis()+"-StartTime) as examTime from "+BaseDao.EXAMANSWER+" where PaperId=? and UserId=? and ExamId=? and Status=1 and ("+System.currentTimeMillis()+"-StartTime)<=CAST(? AS NUMERIC)",new String[]{paperId,userId,examId,examTime});
			if(cursor.moveToNext()){
				if(examAnswer==null){
					examAnswer=new HashMap<String, String>();
				}
				for(int columnIndex=0;columnIndex<cursor.getColumnCount();columnIndex++){
					examAnswer.put(cursor.getColumnName(columnIndex),cursor.getString(columnIndex));
				}
				return examAnswer;
			}
		} finally {
			if(cursor!=null){
				cursor.close();
			}
		}
		return examAnswer;
	 }
	 
	 public static int addExamAnswer(SQLiteDatabase database,String userId,String paperId,String examId){
			ContentValues values=new ContentValues();
			values.put("ExamId", examId);
			values.put("UserId", userId);
			values.put("PaperId", paperId);
			values.put("Status", 1);
			values.put("Score", 0);
			values.put("Answers", 0);
			values.put("BuckleScore", 0);
			values.put("StartTime", System.currentTimeMillis());
			// AnswerId is passed as the null-column hack. On success the new row id is read
			// through LAST_INSERT_ROWID on the same database; otherwise -1 is returned.
			long addResult=database.insert(BaseDao.EXAMANSWER, "AnswerId", values);
			if(addResult!=-1){
				return BaseDao.getLastInsertRowId(database);
			}
			return -1;
		}
	 
		
		public static boolean updateExamAnswer(SQLiteDatabase database,float buckleScore,float score,String answerId,String userId){
			boolean isSuccess=false;
			try {
				// Status 2 marks the attempt finished. The scores are written into the SQL text.
				// EndTime is stored as local datetime text, unlike StartTime, which is stored in
				// milliseconds. Any SQL error is swallowed and reported as false.
				database.execSQL("update "+BaseDao.EXAMANSWER+" set Status=2,BuckleScore="+buckleScore+",Score="+score+",EndTime=datetime('now','localtime') where AnswerId=? and UserId=?",new Object[]{answerId,userId});
				isSuccess=true;
			} catch (Exception e) {
			}
			return isSuccess;
		}
		/**
		 * 更新或插入用户答案
		 */
		public static void updateOrInsertUserAnswer(SQLiteDatabase database,String userAnswer,int answerId,String questionid,float userScore,int isRight,String typeId){
			ContentValues values=new ContentValues();
			values.put("UserAnswer", userAnswer);
			values.put("IsRight", isRight);
			values.put("UserScore", userScore); 
			// The row is keyed by the pair AnswerId and QuestionId; a row is inserted with TypeId
			// only when no existing row was updated.
			int updateResult=database.update(BaseDao.EXAMUSERANSWER, values, "AnswerId=? and QuestionId=?",new String[]{answerId+"",questionid});
			if(updateResult<=0){
				values.put("AnswerId", answerId);
				values.put("QuestionId", questionid);
				values.put("TypeId", typeId);
				database.insert(BaseDao.EXAMUSERANSWER, null, values);
			}
		}

}

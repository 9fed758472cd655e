/*
 * Reads and writes the Paper_Answer and Paper_Info tables of a SQLite database through static
 * methods that each take the caller's open database or a BaseDao. getPaperAnswerList is the shared
 * query: getPaperAnswer, getPracticeAnswerId and getPracticeFrequency call it with fixed status
 * and frequency values and reshape its rows, each a map from column name to string value. The
 * write methods insert or update rows and report the outcome as a boolean, a row count or an id of
 * -1 on failure. inPlaceholders turns a comma-separated id string into bound "?" parameters for IN
 * clauses.
 */
package com.norrotra.sxlxwx.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrotra.sxlxwx.utils.TypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperInfoDao {

	/**
	 * 获取练习的答题用户id
	 * @param db
	 * @param paperId 
	 * @param userId 
	 * @return
	 */
	public static int getPracticeAnswerId(SQLiteDatabase db,String paperId,String userId){
		// Reads AnswerId from the first matching answer row; getPaperAnswer returns null when the
		// user has no status-1 row for the paper.
		Map<String, String> map = PaperInfoDao.getPaperAnswer(db, paperId,userId);
		return TypeUtils.findIntbyName(map, "AnswerId");
	}
/**
 * 获取指定用户答卷
 * @param db
 * @param paperId
 * @param userId 
 * @return
 */
	public static Map<String, String> getPaperAnswer(SQLiteDatabase db,String paperId,String userId){
		Map<String, String> paperAnswerMap=null;
		// Status 1 and frequency -1 build "where 1=1 and UserId=? and Status=1 and PaperId in (?)"
		// with no Frequency condition; paperId goes through the IN helper, so a comma-separated
		// value can match several papers, and only the first row is kept.
		List<Map<String, String>> paperAnswerList = PaperInfoDao.getPaperAnswerList(db, userId, 1, -1, paperId);
		if (paperAnswerList!=null&&paperAnswerList.size()>0) {
			paperAnswerMap=paperAnswerList.get(0);
		}
		return paperAnswerMap;
	}
	/**
	 * 返回指定用户的做过的试题
	 * @param db
	 * @param frequency 做过次数
	 * @param userId
	 * @return <试卷id,最大做题次数>
	 */
	public static Map<String, Integer> getPracticeFrequency(SQLiteDatabase db,int frequency,String userId){
		Map<String, Integer> frequencyMap=null;
		// Passing null paper ids drops the PaperId condition, so every status-1 row of the user
		// with Frequency >= frequency is read.
		List<Map<String, String>> paperAnswerList = PaperInfoDao.getPaperAnswerList(db, userId, 1, frequency, null);
		int listSize = TypeUtils.getListSize(paperAnswerList);
		for (int i = 0; i < listSize; i++) {
			if (frequencyMap==null) {
				frequencyMap=new HashMap<String, Integer>();
			}
			Map<String, String> map = paperAnswerList.get(i);
			 // Keyed by PaperId, so when one paper has several rows the last row the cursor
			 // returns wins; null is returned when no row matched.
			 frequencyMap.put(map.get("PaperId"), TypeUtils.findIntbyName(map, "Frequency"));
		}
		return frequencyMap;
	}
	/**
	 * 
	 * @param db
	 * @param userId 用户id
	 * @param status 显示
	 * @param frequency 限定次数>=frequency
	 * @param paperIds 用来动态组装paperId条件
	 * @return
	 */
	public static List<Map<String, String>> getPaperAnswerList(SQLiteDatabase db,String userId,int status,int frequency,String paperIds) {
		// Stays null, not an empty list, when nothing matches or the query fails.
		List<Map<String, String>> paperAnswerList=null;
		Cursor cursor=null;
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		sql.append("select * from ");
		sql.append("Paper_Answer");
		// "1=1" lets every optional condition begin with " and " whichever filters are present.
		sql.append(" where 1=1");
		if (userId!=null) {
			sql.append(" and UserId=?");
			args.add(userId);
		}
		// A negative status or frequency turns that filter off; these ints are appended as text,
		// while the user and paper ids are bound in the order their "?" marks were appended.
		if (status>=0) {
			sql.append(" and Status=");
			sql.append(status);
		}
		if (paperIds !=null) {
			sql.append(" and PaperId in (");
			sql.append(inPlaceholders(paperIds, args));
			sql.append(" ) ");
		}
		if (frequency>=0) {
			sql.append(" and Frequency");
			sql.append(">=");
			sql.append(frequency);
		}
		try {
			cursor=db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				if (paperAnswerList==null) {
					paperAnswerList=new ArrayList<Map<String,String>>();
				}
				Map<String,String> map= new HashMap<String, String>();
				int columnCount = cursor.getColumnCount();
				for (int i = 0; i < columnCount; i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				paperAnswerList.add(map);
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		return paperAnswerList;
	 }
	/**
	 * 添加答题相关信息
	 * @param db
	 * @param userId 用户id
	 * @param paperId 试卷id
	 * @return 答题id
	 */
	public static int addPaperAnswer(SQLiteDatabase db,String userId,String paperId){
		ContentValues values=new ContentValues();
		values.put("UserId", userId);
		values.put("PaperId", paperId);
		// New rows start at Status 1 with Frequency 0, so getPracticeFrequency with a frequency of
		// 0 already includes them.
		values.put("Status", 1);
		values.put("Frequency", 0);
		// insert returns -1 on failure; on success the id comes from BaseDao.getLastInsertRowId on
		// the same database.
		long effect = db.insert("Paper_Answer", "AnswerId", values);
		if (effect==-1) {
			return -1;
		}
		return BaseDao.getLastInsertRowId(db);
	}
	/**
	 * 修改做过的次数
	 * @param db 
	 * @param answerId 答题id
	 * @param frequency 做过的次数
	 * @return
	 */
	public static int updatePaperAnswerFrequency(SQLiteDatabase db,String answerId,int frequency){
		ContentValues values=new ContentValues();
		values.put("Frequency", frequency);
		// Returns the number of updated rows, 0 when no row has that AnswerId.
		return db.update("Paper_Answer", values, "AnswerId=?",new String[]{answerId});
	}
	/**
	 * 添加或者修改用户答案
	 * @param db
	 * @param userAnswer 
	 * @param answerId
	 * @param paperId
	 * @param questionId
	 * @return
	 */
	public static  boolean updateOrAddUserAnswer(SQLiteDatabase db,String userAnswer,int answerId,String paperId,String questionId,int errordo){
		// The existing row for answerId and questionId is updated first and a row is inserted only
		// when none matched; the result is true only when that insert succeeds, and false for a
		// failed insert or for an update that changed rows.
		boolean result=true;
		ContentValues values=new ContentValues();
		values.put("UserAnswer", userAnswer);
		values.put("IsRight", errordo);
		int updateRowsCount = db.update("Paper_UserAnswer", values, "answerId=? and questionId=? ", new String[]{answerId+"",questionId});
		if (updateRowsCount <= 0) {
			// The key columns are added only for the insert, because the update already matches on
			// them.
			values.put("AnswerId", answerId);
			values.put("QuestionId", questionId);
			long effect = db.insert("Paper_UserAnswer", null, values);
			if (effect==-1) {
				result=false;
			}
		}else {
			result=false;
		}
		return result;
	}
	/**
	 * 获取指定试卷id集合
	 * @param db
	 * @param catalogIds
	 * @return
	 */
	public static Map<String, Integer> getPaperIdList(SQLiteDatabase db,String catalogIds){
		Map<String, Integer> paperIdMap=null;
			List<String> args = new ArrayList<String>();
			StringBuffer sql=new StringBuffer();
			sql.append("select ");
			sql.append("CatalogId");
			sql.append(",");
			sql.append("PaperId");
			sql.append(" from ");
			sql.append("Paper_Info");
			sql.append(" where ");
			sql.append("CatalogId");
			sql.append(" in (");
			sql.append(inPlaceholders(catalogIds, args));
			sql.append(" )");
			Cursor cursor=null;
			try {
				cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
				while (cursor.moveToNext()) {
					if (paperIdMap==null) {
						paperIdMap=new HashMap<String, Integer>();
					}
					// Maps CatalogId to PaperId read as an int, so a catalog with several papers
					// keeps only the last one read; null when no row matches.
					paperIdMap.put(cursor.getString(0), cursor.getInt(1));
				}
			} finally{
				if (cursor!=null) {
					cursor.close();
				}
			}
		return paperIdMap;
	}
	
	public static boolean addPaperInfo(BaseDao baseDao,String paperId,String catalogId) throws Exception{
		String sql="insert into "+"Paper_Info"+" ("+"PaperId"+","+"CatalogId"+") values (?,?)";
		return baseDao.executeUpdate(sql, paperId,catalogId);
	}
	
	/**
	 * Unlike the BaseDao overload, SQL errors here are caught and turned into false.
	 */
	public static boolean addPaperInfo(SQLiteDatabase db,String paperId,String catalogId) throws Exception{
		boolean flag=true; 
		String sql="insert into "+"Paper_Info"+" ("+"PaperId"+","+"CatalogId"+") values (?,?)";
		try {
			db.execSQL(sql,new String[]{paperId,catalogId});
		} catch (Exception e) {
			flag=false;
		}
		return flag;
	}
	
	public static boolean updatePaperInfo(BaseDao baseDao,String catalogId,String paperId) throws Exception{
		// Changes PaperId on every Paper_Info row of the catalog; the arguments go in "?" order,
		// paperId before catalogId.
		String sql="update "+"Paper_Info"+" set "+"PaperId"+"=? where "+"CatalogId"+"=?";
		return baseDao.executeUpdate(sql, paperId,catalogId);
	}

	private static String inPlaceholders(String ids, List<String> args) {
		// Example: "3, 5" gives "?,?" and appends "3" and "5" to args; a null ids string throws a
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

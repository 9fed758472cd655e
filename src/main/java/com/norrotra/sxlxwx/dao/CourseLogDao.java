/*
 * Reads and writes course learning logs and per-user last playback positions on a caller-supplied
 * SQLiteDatabase. The query methods build their SQL from optional filters and return rows as maps
 * of column name to string value.
 */
package com.norrotra.sxlxwx.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseLogDao {
	public static Map<String, String> getCourseLogData(SQLiteDatabase database,String coursewareId,String userId){
		// Progress 100 is passed as the filter, and only the first matching log is returned. The
		// result is null when getCourseLogList found nothing.
		List<Map<String, String>> courseLogList=getCourseLogList(database, coursewareId, userId, null, 100);
		return courseLogList!=null?courseLogList.get(0):null;
	}
	
	/**
	 * A negative progress disables the Progress filter. Otherwise the integer is written into the
	 * SQL directly. coursewareIds is a comma-separated list bound as an IN clause.
	 */
	public static List<Map<String, String>> getCourseLogList(SQLiteDatabase database,String coursewareIds,String userId,String courseId,int progress){
		List<Map<String, String>> courseLogList=null;
		StringBuilder sql=new StringBuilder();
		sql.append("select * from ");
		sql.append(BaseDao.COURSELEARNLOG);
		sql.append(" where 1=1 ");
		List<String> args=new ArrayList<String>();
		if(userId!=null){
			sql.append(" and UserId=?");
			args.add(userId);
		}
		if(progress>=0){
			sql.append(" and Progress=");
			sql.append(progress);
		}
		if(coursewareIds!=null){
			sql.append(" and CoursewareId in(");
			String[] ids=coursewareIds.split(",");
			for(int i=0;i<ids.length;i++){
				if(i>0){
					sql.append(",");
				}
				sql.append("?");
				args.add(ids[i].trim());
			}
			sql.append(")");
		}
		Cursor cursor=null;
		try {
			cursor=database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			Map<String, String> courseLog;
			while(cursor.moveToNext()){
				if(courseLogList==null){
					courseLogList=new ArrayList<Map<String,String>>();
				}
				courseLog=new HashMap<String, String>();
				for(int columnIndex=0;columnIndex<cursor.getColumnCount();columnIndex++){
					courseLog.put(cursor.getColumnName(columnIndex),cursor.getString(columnIndex));
				}
				courseLogList.add(courseLog);
			}
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		// The result is null rather than an empty list when no row matches.
		return courseLogList;
	}
	public static int getPosition(SQLiteDatabase database,String coursewareId,String userId){
		Cursor cursor=null;
		try {
			// Only positive positions count, so a stored 0 and a missing row both return 0.
			cursor=database.rawQuery("select Position from "+BaseDao.COURSEWARELASTPLAYINFO+" where CourseWareId=? and UserId=? and Position>0",new String[]{coursewareId,userId});
			if(cursor!=null&&cursor.moveToNext()){
				return cursor.getInt(cursor.getColumnIndex("Position"));
			}
			return 0;
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
	/**
	 * The method updates first and inserts only when no row was updated. It returns false only
	 * when that insert fails. The WHERE clause spells CoursewareId differently from getPosition,
	 * but SQLite column names are case-insensitive, so both refer to the same column.
	 */
	public static boolean updateOrAddLastPlayPosition(SQLiteDatabase database,int position,String coursewareId,String userId){
		boolean isSuccess=true;
		ContentValues values=new ContentValues();
		values.put("Position", position);
		int updateResult=database.update(BaseDao.COURSEWARELASTPLAYINFO, values, "CoursewareId=? and UserId=? ", new String[]{coursewareId,userId});
		if(updateResult<=0){
			values.put("CoursewareId", coursewareId);
			values.put("UserId", userId);
			long addResult=database.insert(BaseDao.COURSEWARELASTPLAYINFO, null, values);
			if(addResult==-1){
				isSuccess=false;
			}
		}
		return isSuccess;
	}
	
	/**
	 * progress is stored as the Progress text. Any SQL error is printed and reported as
	 * false, never thrown.
	 */
	public static boolean addCourseLearnLog(SQLiteDatabase database,int totalTime,int progress,String coursewareId,String userId,String courseid){
		boolean isSuccess=true;
		try {
			String sql="insert into "+BaseDao.COURSELEARNLOG+" (CoursewareId,UserId,Progress,CourseId) values (?,?,?,?)";
			Object[] para={coursewareId,userId,progress+"",courseid};
			database.execSQL(sql, para);
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess=false;
		}
		return isSuccess;
	}
}

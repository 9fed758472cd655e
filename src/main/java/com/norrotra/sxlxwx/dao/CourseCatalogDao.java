/*
 * Builds a filtered query over the course catalog table and returns each row as a map from column
 * name to string value, ordered by DisplayOrder and then CreateTime.
 */
package com.norrotra.sxlxwx.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseCatalogDao {

	/**
	 * @param catalogId 目录id
	 * @param status   课件或课程状态
	 * @param level   课件或课程级别
	 * @param removeCatalogId 将课程目录下的指定目录id下课程下级去除
	 */
	public static List<Map<String, String>> getCatalogList(SQLiteDatabase database,String catalogId,String status,String level,String removeCatalogId) {
		StringBuffer sql=new StringBuffer("select * from ");
		sql.append(BaseDao.COURSE_CATALOG);
		// "1=1" lets every optional filter be appended uniformly as " and ...".
		sql.append(" where 1=1 ");
		List<String> args=new ArrayList<String>();
		if(catalogId!=null){
			// Selects rows whose Path contains the id as a substring and excludes the row itself.
			// Because this is a substring match, id "1" also matches a Path containing "12".
			sql.append(" and Path like ? and CatalogId!=?");
			args.add("%"+catalogId+"%");
			args.add(catalogId);
		}
		if(status!=null){
			sql.append(" and Status=?");
			args.add(status);
		}
		if(level!=null){
			sql.append(" and Level in (");
			// Example: level "1, 2" becomes "in (?,?)" with the arguments "1" and "2".
			appendInParameters(sql, args, level);
			sql.append(") ");
		}
		if(removeCatalogId!=null){
			sql.append(" and Path not like ? ");
			args.add("%"+removeCatalogId+"%");
		}
		sql.append(" order by DisplayOrder,CreateTime");
		Cursor cursor=null;
		// Stays null when no row matches, so callers must check for null rather than for an empty
		// list.
		List<Map<String, String>> courseCatalogList=null;
		try {
			cursor=database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			Map<String, String> catalog=null;
			while(cursor.moveToNext()){
				if(courseCatalogList==null){
					courseCatalogList=new ArrayList<Map<String,String>>();
				}
				catalog=new HashMap<String, String>();
				for(int columnIndex=0;columnIndex<cursor.getColumnCount();columnIndex++){
					catalog.put(cursor.getColumnName(columnIndex),cursor.getString(columnIndex));
				}
				courseCatalogList.add(catalog);
			}
			return courseCatalogList;
		} finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	private static void appendInParameters(StringBuffer sql,List<String> args,String values){
		String[] items=values.split(",");
		for(int i=0;i<items.length;i++){
			if(i>0){
				sql.append(",");
			}
			sql.append("?");
			args.add(items[i].trim());
		}
	}

}

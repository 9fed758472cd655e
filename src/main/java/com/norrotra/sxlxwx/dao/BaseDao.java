/*
 * Wraps a named SQLite database behind an SQLiteOpenHelper, whose onCreate and onUpgrade forward
 * to overridable methods of this class. executeUpdate and execute run inside a transaction on the
 * writable database. executeQuery maps rows either to String arrays or, by reflection, to objects
 * of a given class. Each of these calls closes the database when it finishes, and they synchronize
 * on the instance. The static helpers work on an SQLiteDatabase the caller already has open.
 */
package com.norrotra.sxlxwx.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

public class BaseDao {
	   public static final String QUESTIONTYPE="Question_Type";
	   public static final String QUESTIONCOMBO="Question_Combo";
	   public static final String QUESTIONCOMBOMAP="Question_ComboMap";
	   public static final String QUESTIONINFO="Question_Info";
	   public static final String QUESTIONOPTIONS="Question_Options";
	   public static final String COURSELEARNLOG="Course_Logs";
	   public static final String COURSE_CATALOG="Course_Catalog";
	   public static final String QUESTIONUSERWRONG="Question_Wrong";
	   public static final String PAPERINFO="Paper_Info";
	   public static final String PAPERQUESTION="Paper_Question";
	   public static final String PAPERANSWER="Paper_Answer";
	   public static final String PAPERUSERANSWER="Paper_UserAnswer";
	   public static final String EXAMANSWER="Exam_Answer";
	   public static final String EXAMUSERANSWER="Exam_AnswerDetail";
	   public static final String COURSEWARELASTPLAYINFO="CoursewareLastPlayInfo";
	   private String name;
	   private Context context;
	   /**
	    * This is the schema version passed to the helper; a higher value makes the helper call
	    * onUpgrade when the database is next opened.
	    */
	   private int version = 1;
	   private SQLiteOpenHelper connection = null;
	   
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public Context getContext() {
			return context;
		}
		public void setContext(Context context) {
			this.context = context;
		}
		
		public SQLiteOpenHelper getConnection() {
			return connection;
		}
		
		

		public int getVersion() {
			return version;
		}
		public void setVersion(int version) {
			this.version = version;
		}
		public BaseDao(String name,Context context){
			this(name,context,null);
		}
		public BaseDao(String name,Context context,SQLiteOpenHelper connection){
			this(name,context,connection,1);
		}
		
		public BaseDao(String name, Context context, SQLiteOpenHelper connection,
				int version) {
			super();
			this.name = name;
			this.context = context;
			this.version = version;
			// When no helper is supplied, an anonymous helper is built that forwards its callbacks
			// to this instance, so subclass overrides of onCreate and onUpgrade run the first time
			// the database is opened.
			if(connection==null){
				this.connection = new SQLiteOpenHelper(context, name, null, version) {
					@Override
					public void onCreate(SQLiteDatabase db) {
						BaseDao.this.onCreate(db);
					}

					@Override
					public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion) {
				         BaseDao.this.onUpgrade(db, oldVersion, newVersion);
				   }
				};
			}else{
				this.connection=connection;
			}
		}
		/**
		 * This constructor leaves connection null, so the query and update methods cannot be used
		 * on an instance built with it.
		 */
		public BaseDao(){
		}
		
		public void onCreate(SQLiteDatabase db){
			
		}
		
		/**
		 * After this call connection is null, and any later query or update on this instance
		 * throws NullPointerException.
		 */
		public void onDestroy(){
			if(connection!=null){
				connection.close();
				connection=null;
			}			
		}

		public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion){
			
		}
	   
	   
	   
	   /**
	    * Parameters are bound through execSQL's bind arguments. The method returns false when the
	    * database is not open. Any exception is rethrown after the finally block has ended the
	    * transaction.
	    */
	   public synchronized boolean executeUpdate(String sql,Object... parameter) throws Exception
		{
			SQLiteDatabase database=null;
			try {
				database = connection.getWritableDatabase();
				if(database.isOpen()){
					database.beginTransaction();
					database.execSQL(sql, parameter);
					database.setTransactionSuccessful();
				}else{
					return false;
				}
			} catch (Exception e) {
				throw e;
			}finally{
				if(database!=null&&database.isOpen()){
					// endTransaction commits only if setTransactionSuccessful was reached; after
					// an exception it rolls the statement back.
					database.endTransaction();
					database.close();
				}
			}
			return true;
		}
	   
	   
	   /**
	    * Only the primitive types int, long, double and short get typed reads. Every other field
	    * type receives a String, so such fields must be String-typed or field.set will reject the
	    * value.
	    */
	   public Object getValue(Field field, Cursor resultCursor,int columnIndex){
		   Object value=null;
		 if(field.getType()==int.class){
			 value=resultCursor.getInt(columnIndex);
		 }else if(field.getType()==long.class){
			 value=resultCursor.getLong(columnIndex);
		 }else if(field.getType()==double.class){
			 value=resultCursor.getDouble(columnIndex);
		 }else if(field.getType()==short.class){
			 value=resultCursor.getShort(columnIndex);
		 }else{
		     value=resultCursor.getString(columnIndex);
		 }
		 return value;
	   }

	   public Object[] executeQuery(String sql,String... parameter) throws Exception{
		   return executeQuery(sql, null, parameter);
	   }
	  @SuppressWarnings({"rawtypes"})
	public synchronized Object[] executeQuery(String sql,Class clazz,String... parameter) throws Exception
	{
		SQLiteDatabase database=connection.getReadableDatabase();
		Cursor resultCursor=null;
		Object[] returnObjects=null;
		try {
			if(database.isOpen()){
				resultCursor= database.rawQuery(sql,parameter);
				// The array is sized from the cursor's row count and filled in row order.
				returnObjects=new Object[resultCursor.getCount()];
				Object dataObject=null;
				int i=0;
			while(resultCursor.moveToNext()){
				if(clazz==null){
					dataObject=new String[resultCursor.getColumnCount()];
					for(int cursorIndex=0;cursorIndex<resultCursor.getColumnCount();cursorIndex++){
						 ((String[])dataObject)[cursorIndex]=resultCursor.getString(cursorIndex);
					}
				}else{
					// Only public fields are mapped, and each is matched by exact column name.
					// Columns with no matching field are ignored, and fields with no matching
					// column keep their default value. newInstance needs an accessible no-argument
					// constructor.
					Field[] fields=clazz.getFields();
					dataObject=clazz.newInstance();
					int columnIndex=0;
					for(int fieldIndex=0;fieldIndex<fields.length;fieldIndex++){
						Field field=fields[fieldIndex];
						columnIndex=resultCursor.getColumnIndex(field.getName());
						if(columnIndex<0){
							continue;
						}
						field.set(dataObject, getValue(field, resultCursor,columnIndex));
					}
				}
				returnObjects[i++]=dataObject;
			}
			return returnObjects;
			}
		} catch (Exception e) {
			throw e;
		}finally{
			if(resultCursor!=null){
				resultCursor.close();
			}
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
		// This line is reached only when the database was not open, so the result is null.
		return returnObjects;
	  }
	  
	  @SuppressWarnings({"rawtypes"})
	public Object get(String sql,Class clazz,String... parameter) throws Exception {
		Object[] objects=executeQuery(sql, clazz, parameter);
		// No row gives null.
		return objects.length>0?objects[0]:null;
	  }
	  @SuppressWarnings({"rawtypes"})
	public Object get(String sql,String... parameter) throws Exception {
		return get(sql,null,parameter);
	  }
	  
	  /**
	   * The callback runs inside a transaction on the writable database. If it throws, the
	   * exception propagates and the transaction rolls back. The result is null when the database
	   * is not open.
	   */
	  public synchronized Object execute(CustomExecuteInterface customExecute){
		  SQLiteDatabase database=null;
		  Object result=null;
		  try {
			database= connection.getWritableDatabase();
			if(database.isOpen()){
				database.beginTransaction();
				result=customExecute.execute(database);
				database.setTransactionSuccessful();
			}
		} finally{
			if(database!=null&&database.isOpen()){
				database.endTransaction();
				database.close();
			}
			
		}
		  return result;
	  }
	  
	    public static interface CustomExecuteInterface{
	    	public Object execute(SQLiteDatabase databse);
	    }
	  
	    /**
	     * For each row that passes dataIsEffective, builder i receives the value of column i, so
	     * the number of builders decides how many columns are read. Null builders are created and
	     * stored back into the array. Example: rows with column 0 equal to "a" and "b" and
	     * spliceSymbol "," leave data[0] as "a,b".
	     */
	    public static void bindingCursorData(Cursor cursor,BindingCursorDataInterface bindingCursorDataInterface,String spliceSymbol,StringBuilder... data){
	    	while(cursor.moveToNext()){
	    		if(bindingCursorDataInterface!=null&&!bindingCursorDataInterface.dataIsEffective(cursor)){
	    			continue;
	    		}
	    		for(int dataIndex=0;dataIndex<data.length;dataIndex++){
	    			StringBuilder arrayBuilder=data[dataIndex];
	    			if(arrayBuilder==null){
	    				arrayBuilder=new StringBuilder();
	    				data[dataIndex]=arrayBuilder;
	    			}
	    			// The separator goes only between values, so a builder that already held text
	    			// before the call is joined to the new value with a separator.
	    			if(arrayBuilder.length()>0){
	    				arrayBuilder.append(spliceSymbol);
	    			}
	    			if(bindingCursorDataInterface==null){
	    				arrayBuilder.append(cursor.getString(dataIndex));
	    			}else{
	    				arrayBuilder.append(bindingCursorDataInterface.getData(cursor, dataIndex));
	    			}
	    		}
	    	}
	    }
	    
	    public static interface BindingCursorDataInterface{
	    	public String getData(Cursor cursor,int columnIndex);
	    	public boolean dataIsEffective(Cursor cursor);
	    }
	    
	    /**
	     * LAST_INSERT_ROWID is tracked per connection, so this must run on the same SQLiteDatabase
	     * that did the insert. It returns 0 when no value is available, and the value is narrowed
	     * to int.
	     */
	    public static int getLastInsertRowId(SQLiteDatabase database){
	    	int rowId=0;
			Cursor cursor =null;
			try
			{
			cursor =database.rawQuery("select LAST_INSERT_ROWID()", null);
			if(cursor.moveToNext())
			{
			rowId=cursor.getInt(0);
			}
			}finally
			{
			if(cursor !=null)
			cursor.close();
			}
			return rowId;
	    }
}

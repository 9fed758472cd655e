/*
 * Static Android helpers for screens, images and app data. They size a ListView from its measured
 * rows, classify a swipe vector into one of four directions, mask a bitmap to rounded corners,
 * convert dp and px, and read or set brightness. Two SQLite databases are opened through BaseDao
 * on external storage: a local one whose tables and columns are added in its onCreate and
 * onUpgrade callbacks, and a source one that is first replaced by a downloaded file or copied from
 * assets. Message lists are grouped into day-range buckets, written as XML, and the read ids are
 * pruned in shared preferences. The avatar upload posts its outcome to the activity's Handler.
 */
package com.norrotra.sxlxwx.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;
import com.norrotra.sxlxwx.xml.sax.SaxXmlWrite;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @说明:控件 工具类
 */
@SuppressLint("NewApi")
public class ControlsUtils {
	/**向上滑、/*/
	public final static int ON=1;
	/**向下滑、＼*/
	public final static int DOWN=2;
	/**向左滑*/
	public final static int LEFT=3;
	/**向右滑*/
	public final static int RIGHT=4;
	/**最大亮度值*/
	public final static int MAX_BRIGHTNESS=255;

	/**
	 * 设置ListView显示高度，不是Adapter.getView()里面的方法，在Adapter.getView()以外的方法里使用
	 * @param listView ListView对象
	 * @param firstSetViewHeight 从第几项开始累计高度，-1 时按最后一项高度乘以项数计算
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView,int firstSetViewHeight) {   
		// 获取ListView对应的Adapter  
		ListAdapter listAdapter = listView.getAdapter();   
		if (listAdapter != null) {
			int viewHeight = 0;
			// -1 measures only the last row and multiplies it by the count, so all rows are
			// treated as equal height; e.g. a 48px last row with 5 items gives 240.
			if(firstSetViewHeight==-1){
				// With no items there is no last item to measure.
				if(listAdapter.getCount()>0){
					View listItem = listAdapter.getView(listAdapter.getCount()-1, null, listView);  
					// measure(0, 0) passes two UNSPECIFIED specs, so each row reports the height
					// its content wants.
					listItem.measure(0, 0);// 计算子项View 的宽高  
					viewHeight = listItem.getMeasuredHeight()*listAdapter.getCount();// 统计所有子项的总高度  
				}
			}else{
				// Rows before firstSetViewHeight add no height, while the divider term below still
				// counts count-1 dividers over all items.
				for (int i = firstSetViewHeight; i<listAdapter.getCount(); i++) {   
					View listItem = listAdapter.getView(i, null, listView);  
					listItem.measure(0, 0);// 计算子项View 的宽高  
					viewHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度  
				}
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Dividers sit between rows, hence count-1; e.g. 5 rows of 48px with a 2px divider
			// give 240+8=248.
			params.height = viewHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);   
		}   
	}
	
	/**
	 * 计算View高度
	 * @param child
	 */
	public static void measureView(View child) {  
	    ViewGroup.LayoutParams p = child.getLayoutParams();  
	    if (p == null) {  
	        // A view without a parent may have no layout params; full width and content height are
	        // then assumed.
	        p = new ViewGroup.LayoutParams(  
	                ViewGroup.LayoutParams.MATCH_PARENT,  
	                ViewGroup.LayoutParams.WRAP_CONTENT);  
	    }  
	    // With a zero parent spec, a fixed p.width becomes an EXACTLY spec of that size, while
	    // MATCH_PARENT or WRAP_CONTENT leave the width unconstrained.
	    int childWidthSpec = ViewGroup.getChildMeasureSpec(0,  
	                            0 , p.width);  
	    int lpHeight = p.height;  
	    int childHeightSpec;  
	    // Only a positive fixed height is enforced; MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 all
	    // measure with no height limit.
	    if (lpHeight > 0) {  
	        childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);  
	    } else {  
	        childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
	    }  
	    child.measure(childWidthSpec, childHeightSpec);  
	} 
	
	/**
	 * 不联网状态，提示用户联网
	 */
	public static void openNetworkConnect(final Context context){
		try{
			// Any exception while building or showing the dialog is caught and only printed, so
			// callers never see a failure.
			AlertDialog.Builder builder  = new AlertDialog.Builder(context).setTitle(context.getString(R.string.notNetworkAlertDialogTitle))
					.setMessage(context.getString(R.string.notNetworkAlertDialogMess));
			builder.setPositiveButton(context.getString(R.string.determineButtonName), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming passes the same context on to
					// JudgeUtils.openNetworkConnectActivity.
					JudgeUtils.openNetworkConnectActivity(context);
				}
			});
			builder.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * @说明 计算方向
	 * @param x 用户手指x坐标值
	 * @param y 用户手指y坐标值
	 * @return 返回方向
	 */
	public static int jisuanDirection(float x,float y){
		int direction=0;
		//约束范围是水平竖直方向范围在30度内，在两个邻边各30度内属于其它情况
		//向上滑
		if(y<0&&Math.abs(x/y)<=Math.sqrt(3)/3){
			direction=ON;
		}
		//向下滑
		else if(y>0&&Math.abs(x/y)<=Math.sqrt(3)/3){
			direction=DOWN;
		}
		//x为正时返回LEFT
		else if(x>0&&Math.abs(y/x)<Math.sqrt(3)/3){
			direction=LEFT;
		}
		//x为负时返回RIGHT
		else if(x<0&&Math.abs(y/x)<Math.sqrt(3)/3){
			direction=RIGHT;
		}
		return direction;
	}
	
	/**
	 * @说明: 图片圆角转换
	 * @param bitmap 图片
	 * @param pixels 圆角半径
	 * @return 返回带圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels){
	    Bitmap output=null;
		try{
		    // ARGB_8888 gives the output an alpha channel, so the area outside the rounded
		    // rectangle can stay transparent.
		    output=Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),Bitmap.Config.ARGB_8888);
		    Canvas canvas=new Canvas(output);
		    Paint paint=new Paint();
		    Rect rect=new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		    RectF rectF=new RectF(rect);
		    float roundPx=pixels;
		    paint.setAntiAlias(true);//设置画笔无锯齿
		    // Clears the new canvas to fully transparent before the mask is drawn.
		    canvas.drawARGB(0, 0, 0, 0); //填充整个Canvas
		    // With SRC_IN only the mask's alpha matters, so this opaque colour never shows in the
		    // result.
		    paint.setColor(0xff424242);//设置画笔颜色 

		    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);//画圆角矩形,第一个参数为图形显示区域,第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径;

		    //只保留原图与圆角矩形相交的部分
		    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		    // Under SRC_IN the source pixels survive only where the rounded rectangle was painted.
		    canvas.drawBitmap(bitmap, rect, rect, paint);
		}finally{
			// The input bitmap is always recycled, even if building the output threw, so callers
			// must not use it after this call. On failure the exception still propagates and
			// nothing is returned.
			if(!bitmap.isRecycled()){//防止溢出
	    		bitmap.recycle();
	    		System.gc();
	    	}
		}
	    return output;
      }
	
	/**
	 * @说明 获取手机高度和宽度
	 * @param activity
	 * @return
	 */
	public static int[] getCurrScreenSize(Activity activity){
		WindowManager manage=activity.getWindowManager();
		Display display=manage.getDefaultDisplay();
		// Order is {height, width}, not width first.
		int[] screenSize={display.getHeight(),display.getWidth()};
		return screenSize;
	}
	
	/**
	 * 保存创建消息详细文件
	 * @param messageInfoFile
	 * @param messageInfoDetailFile
	 * @param context
	 */
	public static Object saveMessageInfoDetailFile(File messageInfoFile,File messageInfoDetailFile,Context context){
		Object saveObj=null;
		try{
			// The file is parsed by SaxXMLReader into a List and handed to the List overload. Any
			// exception, such as FileNotFoundException from FileInputStream, is printed and null
			// is returned.
			saveObj=saveMessageInfoDetailFile((List)SaxXMLReader.getObject(new FileInputStream(messageInfoFile)),messageInfoDetailFile,context);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return saveObj;
	}
	
	/**
	 * 保存创建消息详细文件
	 * @param list
	 * @param messageInfoDetailFile
	 * @param context
	 */
	public static Object saveMessageInfoDetailFile(List list,File messageInfoDetailFile,Context context){
		//按时间段初始化消息分组数据
		String[] messageInfoTimeArray=context.getResources().getStringArray(R.array.messageInfoTimeArray);
		// Each bucket is a three-element list [start, end, messages]; e.g. an array entry "3and7"
		// becomes ["3","7",[]].
		List newMessageInfoList=new ArrayList();
		for(int i=0;i<messageInfoTimeArray.length;i++){
			String[] timeArray=messageInfoTimeArray[i].split("and");
			List messageInfoItemList=new ArrayList();
			messageInfoItemList.add(timeArray[0]);
			messageInfoItemList.add(timeArray[1]);
			messageInfoItemList.add(new ArrayList());
			newMessageInfoList.add(messageInfoItemList);
		}
		
		SharedPreferences sharedPreferences=context.getSharedPreferences("sxlxwxdata",Context.MODE_PRIVATE);
		String readMessageInfoStr=sharedPreferences.getString("readMessageInfoStr", "");
		StringBuffer newReadMessageInfoStr=null;
		//加入当前时间以前的天数
		for(int i=0;i<list.size();i++){
			List data=(List)list.get(i);
			// Element 3 of a message holds a numeric timestamp as text. Its day count picks the
			// bucket, and that count also serves as the index where the search starts.
			int dayCount = (int)StringUtils.getCurrTimeAfterDayCount(Long.parseLong(data.get(3)+""));
			addAgreeable(newMessageInfoList,dayCount,dayCount,data);
			// Whole ids are matched, so a read message 12 does not mark message 1 read.
			if((readMessageInfoStr+"/").indexOf("/"+data.get(0)+"/")!=-1){
				// Only ids of messages still in the list are carried over, so read marks for
				// messages that are gone are dropped when the preference is rewritten.
				if(newReadMessageInfoStr==null){
					newReadMessageInfoStr=new StringBuffer();
				}
				newReadMessageInfoStr.append("/"+data.get(0));
			}
		}
		//重新覆盖新的已读ids
		if(newReadMessageInfoStr!=null){
			// When none of the current messages is marked read, the old preference is left
			// untouched rather than cleared.
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString("readMessageInfoStr", newReadMessageInfoStr.toString());
			editor.commit();
		}
		
		try {
			// A failure writing the XML is only printed; the grouped list is still returned.
			SaxXmlWrite.listToXml(newMessageInfoList, messageInfoDetailFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newMessageInfoList;
	}
	
	/**
	 * 添加新消息在新列表里位置
	 * @param newMessageInfoList
	 * @param dayCount
	 * @param num
	 * @param data
	 */
	public static void addAgreeable(List newMessageInfoList,int dayCount,int num,List data){
		// Finds the first bucket from index num onward whose end (element 1) is at least dayCount.
		// Past the last bucket, a message older than the last end goes into the last bucket;
		// otherwise the search restarts at 0. That restart always ends, because the last end is
		// then at least dayCount. E.g. with ends 0,1,7,30 and dayCount 5: 5 ≥ size 4, 30 is not
		// below 5, so the search restarts and stops at bucket 2 (end 7). The list must hold at
		// least one bucket, or get(size-1) throws.
		if(newMessageInfoList.size()<=num){//处理超出最后一个时间段的消息
			if(Integer.parseInt((((List)newMessageInfoList.get(newMessageInfoList.size()-1)).get(1))+"")<dayCount){
				((List)(((List)newMessageInfoList.get(newMessageInfoList.size()-1)).get(2))).add(data);//添加在最后一个时间段
			}else{
				addAgreeable(newMessageInfoList,dayCount,0,data);
			}
		}else{
			List list=((List)newMessageInfoList.get(num));
			int newday = Integer.parseInt(""+list.get(1));
			if(newday>=dayCount){
				((List)(list.get(2))).add(data);
			}else{
				addAgreeable(newMessageInfoList,dayCount,num+1,data);
			}
		}
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest; e.g. 11dp at density 1.5 gives
		// 16.5+0.5=17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// E.g. 25px at density 2 gives 12.5+0.5=13.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * 获取本地基本dao
	 * @param context
	 * @return
	 */
	public static BaseDao getSdBaseDao(Context context){
		File databaseFile=new File(Environment.getExternalStorageDirectory(),
				context.getString(R.string.databasePathDirectoryStr)+context.getString(R.string.databaseFileStr));
		// The anonymous subclass adds the app's own tables on top of whatever BaseDao's onCreate
		// and onUpgrade do.
		BaseDao baseDao=new BaseDao(databaseFile.getPath(), context, null, 6){
			@Override
		    public void onCreate(SQLiteDatabase db) {
				super.onCreate(db);
				createTables(db);
			}
			
			// Every statement uses create table if not exists, so this runs safely both on a new
			// file and from onUpgrade on an existing one.
			public void createTables(SQLiteDatabase db) {
				//问题考试表
				db.execSQL("create table if not exists Exam_Answer(" +
						"AnswerId integer primary key AUTOINCREMENT," +
						"BuckleScore integer DEFAULT 0," +
						"ExamId integer," +
						"UserId integer," +
						"PaperId integer," +
						"Score smallint," +
						"Answers integer," +
						"Status smallint," +
						"StartTime datetime," +
						"EndTime datetime" +
						")");
				
				//问题考试详细表
				db.execSQL("create table if not exists Exam_AnswerDetail(" +
						"DetailId integer primary key AUTOINCREMENT," +
						"AnswerId integer," +
						"QuestionId integer," +
						"TypeId integer," +
						"UserAnswer text," +
						"UserScore smallint," +
						"IsRight smallint," +
						"CreateTime datetime DEFAULT (datetime('now', 'localtime'))" +
						")");
				
				//试卷回答表
				db.execSQL("create table if not exists Paper_Answer(" +
						"AnswerId integer primary key AUTOINCREMENT," +
						"UserId integer," +
						"Frequency integer," +
						"PaperId integer," +
						"Status smallint," +
						"CreateTiem datetime DEFAULT (datetime('now', 'localtime'))" +
						")");
				
				//问题回答内容
				db.execSQL("create table if not exists Paper_UserAnswer(" +
						"DetailId integer primary key AUTOINCREMENT," +
						"AnswerId integer," +
						"QuestionId integer," +
						"UserAnswer text," +
						"IsRight smallint," +
						"CreateTime datetime DEFAULT (datetime('now', 'localtime'))" +
						")");
				//课程日志纪录表
				db.execSQL("create table if not exists Course_Logs(" +
						"LogId integer primary key AUTOINCREMENT," +
						"CoursewareId integer," +
						"UserId integer," +
						"CourseId integer," +
						"Progress smallint," +
						"CreateTime datetime DEFAULT  (datetime('now', 'localtime'))"+
						")");
				//错题编辑表
				db.execSQL("create table if not exists Question_Wrong(" +
						"WrongId integer primary key AUTOINCREMENT," +
						"QuestionId integer," +
						"CatalogId integer," +
						"UserId integer," +
						"TypeId smallint," +
						"IsRevise smallint," +
						"Errors smallint," +
						"CreateTime datetime DEFAULT (datetime('now', 'localtime'))"+
						")");
				createCoursewareLastPlayInfoTable(db);
				createPaperInfoTable(db);
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				super.onUpgrade(db, oldVersion, newVersion);
				// Tables are ensured first, so each column check below finds its table. Existing
				// tables that lack a column then get it added.
				createTables(db);
				System.out.println("onUpgrade");
				// Each alter runs only when the column name is absent, so repeating the upgrade
				// never adds a duplicate column.
				if(!isExistsColumn(db,"CourseId","Course_Logs")){
					db.execSQL("alter table Course_Logs add column CourseId integer ");
				}
				if(!isExistsColumn(db,"Frequency","Paper_Answer")){
					db.execSQL("alter table Paper_Answer add column Frequency integer");
				}
				if(!isExistsColumn(db,"BuckleScore","Exam_Answer")){
					db.execSQL("alter table Exam_Answer add column BuckleScore integer DEFAULT 0");
				}
				if(!isExistsColumn(db,"TypeId","Exam_AnswerDetail")){
					db.execSQL("alter table Exam_AnswerDetail add column TypeId integer");
				}
			}
        };
        return baseDao;
	}
	
	/**
	 * 判断指定表中是否存在指定的字段
	 * @param db
	 * @param columnName
	 * @param tableName
	 * @return
	 */
	public static boolean isExistsColumn(SQLiteDatabase db,String columnName,String tableName){    
		Cursor cursor=null;
		try{
			// True only when the column name occurs exactly once as text in the table's create
			// statement. E.g. sql with one "CourseId" shrinks by 8 when the name is removed, which
			// equals length("CourseId"), so a row is returned. The match is case-sensitive.
			cursor=db.rawQuery("select sql from sqlite_master where tbl_name=?"
			        +"  and type='table' and length(sql)-length(replace(sql,?,''))=length(?)",
			        new String[]{tableName,columnName,columnName});    
			// The cursor is closed in finally even when the query throws.
			return cursor.moveToNext();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}   
	
	/**
	 * 创建试卷信息表
	 * @param db
	 */
	private static void createPaperInfoTable(SQLiteDatabase db){
		//试卷附属信息表
		db.execSQL("create table if not exists Paper_Info("+
		        "PaperId integer,"+
		        "CatalogId integer)");
	}
	
	/**
	 * 创建课件最后播放信息表
	 * @param db
	 */
	private static void createCoursewareLastPlayInfoTable(SQLiteDatabase db){
		//课件本地播放视频信息表
		db.execSQL("create table if not exists CoursewareLastPlayInfo("+
		        "CoursewareId integer,"+
		        "UserId integer,"+
		        "Position integer)");
	}
	
	/**
	 * 初始化数据库，如有下载完成的新库则替换，文件不存在时复制assets里的数据库到本地
	 * @param context
	 * @return
	 */
	public static String initSourceBaseDao(Context context){
		// A completed replacement download is recognised by an extra suffix on the source database
		// name. When it exists, it takes the place of the current file before the path is
		// returned.
		File phoneSourceDBDownloadSuccessExtensionFile=new File(Environment.getExternalStorageDirectory(),
				context.getString(R.string.databasePathDirectoryStr)+context.getString(R.string.databaseSourceFileStr)
				+context.getString(R.string.phoneSourceDBDownloadSuccessExtensionStr));
		File file=new File(Environment.getExternalStorageDirectory(),
				context.getString(R.string.databasePathDirectoryStr)+context.getString(R.string.databaseSourceFileStr));
		if(phoneSourceDBDownloadSuccessExtensionFile.exists()){
			try {
				if(file.exists()){
					// The old file is deleted before renameTo, and any exception is ignored,
					// leaving whichever file is then present.
					file.delete();
				}
				phoneSourceDBDownloadSuccessExtensionFile.renameTo(file);
			} catch (Exception e) {
			}
		}
		// With no file on disk, the bundled asset database is copied and phoneSourceDBVersion is
		// set to 5 alongside it. A failed copy returns null, which makes getSourceBaseDao return a
		// null dao.
		if(!file.exists()){
			try {
				StringUtils.copyFile(context.getAssets().open("android_sxlxwx_source.db"), file);
				SharedPreferences.Editor editor=context.getSharedPreferences("sxlxwxdata",Context.MODE_PRIVATE).edit();
				editor.putInt("phoneSourceDBVersion", 5);
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return file.getPath();
	}
	/**
	 * 获取静态信息数据库
	 */
	public static BaseDao getSourceBaseDao(Context context){
		String filePath=initSourceBaseDao(context);
		BaseDao baseDao=null;
		if(filePath!=null){
			baseDao=new BaseDao(filePath, context);
		}
		return baseDao;
	}
	
	/**
	 * 获取屏幕亮度
	 * @param activity
	 */
	public static int getScreenBrightness(Activity activity){
		int nowBrightnessValue=0; 
		ContentResolver contentResolver=activity.getContentResolver();
		try { 
			// A missing setting throws; the error is printed and 0 returned.
			nowBrightnessValue=android.provider.Settings.System.getInt(contentResolver, 
					Settings.System.SCREEN_BRIGHTNESS); 
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		return nowBrightnessValue;
	}
	
	/**
	 * 设置屏幕亮度
	 * @param activity
	 * @param brightness 亮度值
	 */
	public static void setWindowsScreenBrightness(Activity activity,
			int brightness) {
		// The raw value goes to the system setting before the clamp, and the window gets a 0..1
		// fraction; e.g. brightness 0 becomes 1/255 ≈ 0.0039 for the window and 255 gives 1.0.
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, brightness);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		if(brightness<=0){
			brightness=1;
		}
		lp.screenBrightness = brightness/(float)MAX_BRIGHTNESS; 
		activity.getWindow().setAttributes(lp);
	}
	
	/**
	 * 上传个人头像
	 * @param baseActivity
	 */
	public static void uploadAvatarThread(final BaseActivity baseActivity){
		// The upload runs on the calling thread; only its outcome is posted to the activity's
		// Handler. The DCIM photo is deleted after StringUtils.copyImage runs, whether or not that
		// copy produced a file.
		final File sourceFile=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),baseActivity.getString(R.string.currAvatarPath));
		StringUtils.copyImage(sourceFile, baseActivity.getFileStreamPath(baseActivity.getString(R.string.currAvatarPath)), 300);
		if(sourceFile.exists()){
			sourceFile.delete();
		}
		final Handler handler=baseActivity.getHandler();
		final Message message=handler.obtainMessage();
		StringBuffer uploadPhotoUrl=new StringBuffer(baseActivity.getString(R.string.uploadPhotoUrl));
		String[] parameters={baseActivity.getCurrUserId(),"0"};
		// The placeholder "0" is replaced by the signature before indexSetStrValue fills the URL.
		parameters[1]=StringUtils.getSignature(); 
		StringUtils.indexSetStrValue(uploadPhotoUrl, parameters);
		try{
			File uploadFile=baseActivity.getFileStreamPath(baseActivity.getString(R.string.currAvatarPath));
			List returnList=StringUtils.executionRequestGetuploadFile(baseActivity.getString(R.string.domainName)+uploadPhotoUrl.toString(), uploadFile);
			// The message names the outcome in runMethod: uploadAvatarSuccess with avatarPath from
			// the first returned element, or uploadAvatarError with the exception in obj.
			message.getData().putString("runMethod", "uploadAvatarSuccess");
			message.getData().putString("avatarPath",returnList.get(0)+"");
		}catch(Exception ex){
			ex.printStackTrace();
			message.obj=ex;
			message.getData().putString("runMethod", "uploadAvatarError");
		}
		// Sent in both outcomes, so the activity always gets a reply.
		handler.sendMessage(message);
	}
	
	/**
	 * 获取当前登录情况
	 * @param baseActivity 
	 */
	public static String getNowIsLogin(BaseActivity baseActivity){
		// Locking on the activity serialises callers that update beginLoginTime. "0" is returned
		// only when the user is logged in, a beginLoginTime is stored and the current time is past
		// it. beginLoginTime is then reset from StringUtils.getCurrBeforeDawnmilliseconds in both
		// the intent and preferences. Every other case returns "1".
		synchronized(baseActivity){
			if(baseActivity.isLogin()){
				long beginLoginTime=baseActivity.getIntentLong("beginLoginTime", -1);
				if(beginLoginTime!=-1){
					long currTime=System.currentTimeMillis();
					if(currTime>beginLoginTime){
						beginLoginTime=StringUtils.getCurrBeforeDawnmilliseconds(currTime);
						baseActivity.setIntentLong("beginLoginTime", beginLoginTime);
						SharedPreferences sharedPreferences=baseActivity.getSharedPreferences();
						SharedPreferences.Editor editor=sharedPreferences.edit();
						editor.putLong("beginLoginTime", beginLoginTime);
						editor.commit();
						return "0";
					}
				}
			}
		}
		return "1";
	}
	
	/**
	 * 获取手机存储记录
	 * @param baseActivity
	 * @return
	 */
	public static List<String> getStorageDirectory(BaseActivity baseActivity){
		List<String> storageDirectoryList=null;
		StorageManager storageManager=(StorageManager)baseActivity.getSystemService(Context.STORAGE_SERVICE);
		//通过反射获取已挂载的存储卷路径
		try {
			// getVolumePaths and getVolumeState are hidden StorageManager methods reached by
			// reflection. If either is missing or fails, the exception is printed and whatever was
			// collected so far is returned.
			Method getVolumePaths=StorageManager.class.getMethod("getVolumePaths");
			getVolumePaths.setAccessible(true);
			Method getVolumeState=StorageManager.class.getMethod("getVolumeState", String.class);
			getVolumeState.setAccessible(true);
			String[] paths=(String[])getVolumePaths.invoke(storageManager);
			for(int i=0;i<paths.length;i++){
				// The list is created only once the paths array has an element, so callers get
				// null on failure or when no volumes are reported. They get an empty list when
				// none of the volumes is mounted.
				if(storageDirectoryList==null){
					storageDirectoryList=new ArrayList<String>();
				}
				String state=getVolumeState.invoke(storageManager, paths[i])+"";
				if(Environment.MEDIA_MOUNTED.equals(state)){
					storageDirectoryList.add(paths[i]);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return storageDirectoryList;
	}
	
}

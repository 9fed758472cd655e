/*
 * Backs the lesson screen's expandable list of chapter groups and their courseware rows, and
 * drives the action dialog that opens for a clicked courseware. Group rows show a title. Child
 * rows show a name, a duration, an estimated size and a status built from four inputs: whether the
 * video file is on disk, whether the id is in the course log, whether a download task is
 * registered, and any saved completion percentage. A child click stores its holder in childHolder
 * and sets the dialog's two buttons. Each button carries a String tag naming a public no-argument
 * method of this adapter, which onClick(View) runs by reflection. Download, play, practice and
 * log-upload work runs on new threads built from LessonActivity services; endRun receives the
 * play-preparation result.
 */
package com.norrotra.sxlxwx.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.holder.CoursewareListChildHolder;
import com.norrotra.sxlxwx.adapter.holder.GroupHolder;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.CourseLogDao;
import com.norrotra.sxlxwx.event.ListViewItemSelected;
import com.norrotra.sxlxwx.utils.BaseDownloadStatusListener;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.DownloadStatusListener;
import com.norrotra.sxlxwx.utils.ProcessStatusListener;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.LessonActivity;
import com.norrotra.sxlxwx.view.decoration.CoursewareSelectDialogDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程列表的Activity的list适配器
 */
public class CoursewareListAdapter extends BaseExpandableListAdapter implements View.OnClickListener, ExpandableListView.OnGroupExpandListener, ProcessStatusListener, DialogInterface.OnClickListener{
	/**
	 * Nested lists read by position: each group is a List with its title at index 1 and its child
	 * rows at index 2. Each child row is a List holding the courseware id (0), name (1), file name
	 * (3), play seconds (4), paper id (5) and catalog id (6).
	 */
	private List data = null;
	private LessonActivity lessonActivity = null;
	private SharedPreferences sPreferences = null;
	/**
	 * Holder of the most recently clicked child row. Every dialog button handler acts on it, so
	 * childClick must run before any of them.
	 */
	private CoursewareListChildHolder childHolder = null;
	private CoursewareSelectDialogDecoration dialogDecoration = null;//课程弹出对话框界面处理器
	private BaseDao baseDao = null;
	/**
	 * Courseware ids read from the course log, loaded lazily. It stays null until
	 * getPlayOffCoursewareIdList first runs.
	 */
	private List<Integer> playOffCoursewareIdList;
	private SharedPreferences.Editor editor = null;
	
	/**
	 * The activity must be a LessonActivity, or the cast throws ClassCastException.
	 */
	public CoursewareListAdapter(List data, BaseActivity baseActivity)
	{
		this.data = data;
		this.lessonActivity = (LessonActivity)baseActivity;
		this.sPreferences = baseActivity.getCurrUserSharedPreferences();
		this.dialogDecoration = new CoursewareSelectDialogDecoration();
		this.baseDao = ControlsUtils.getSdBaseDao(baseActivity);
	}
	
	public CoursewareListChildHolder getChildHolder()
	{
		return childHolder;
	}
	
	public CoursewareSelectDialogDecoration getCoursewareSelectDialogDecoration()
	{
		return this.dialogDecoration;
	}
	
	@Override
	public int getGroupCount() {
		return TypeUtils.getListSize(data);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the entries under index 2 of the group at groupPosition.
		return TypeUtils.findChildrenCountbyChildPosition(data, groupPosition, 2);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Every group and child id is reported as 0, so ids are declared unstable.
		return false;
	}
	
	/**
	 * 初始化课程列表中子对象的View
	 * @param groupPosition
	 * @param childPosition
	 * @param convertView
	 * @param parent 父容器对象
	 * @return View
	 */
	public View initConvertView(int groupPosition, int childPosition, View convertView, ViewGroup parent)
	{
		// Inflation and listener setup happen only for a new row. A recycled row keeps its holder
		// and listeners, and getChildView rebinds its content on every call.
		if(convertView == null)
		{
			// This local shadows the childHolder field, which is set only by childClick.
			CoursewareListChildHolder childHolder = new CoursewareListChildHolder();//创建子对象
			
			convertView = lessonActivity.getLayoutInflater().inflate(R.layout.lesson_festival_catalog_item, null);
			childHolder.festivalCatalogId = (TextView) convertView.findViewById(R.id.festivalCatalogId);
			childHolder.festivalStatus = (TextView) convertView.findViewById(R.id.festivalStatus);
			childHolder.coursewareTimeExplain = (TextView) convertView.findViewById(R.id.coursewareTimeExplain);
			childHolder.coursewareSizeExplain = (TextView) convertView.findViewById(R.id.coursewareSizeExplain);
			
			convertView.setTag(childHolder);//子对象绑定到View上面
			convertView.setOnTouchListener(ListViewItemSelected.getListViewItemSelected());
			// Row clicks go to onClick(View), where the CoursewareListChildHolder tag routes them
			// to childClick.
			convertView.setOnClickListener(this);//点击事件
		}
		
		return convertView;
	}
	
	//获取view
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = GroupHolder.initConvertView(convertView, groupPosition, lessonActivity.getLayoutInflater(), this);
		GroupHolder groupHolder = (GroupHolder)convertView.getTag();
		
		List itemData = (List)TypeUtils.findObjectbyIndex(data, groupPosition);
		groupHolder.groupTextItem1.setText(TypeUtils.findStringbyIndex(itemData, 1));
		// Stored so that groupClick acts on the group this row currently shows.
		groupHolder.groupPosition = groupPosition;
		return convertView;
	}
	
	//获取view
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = initConvertView(groupPosition, childPosition, convertView, parent);
		CoursewareListChildHolder childHolder = (CoursewareListChildHolder)convertView.getTag();
		// Follows groupPosition, then index 2, then childPosition to reach this row's data list.
		List itemData = (List)TypeUtils.findObjectbyResultIndexs(data, null, groupPosition, 2, childPosition);
		childHolder.data = itemData;
		
		childHolder.festivalCatalogId.setText(TypeUtils.findStringbyIndex(itemData, 1));
		
		// playTime is in seconds. For 125, minutes = 2 and second = 5, which is padded to "05".
		// The size figure is ceil(125*11/1024.0) = ceil(1.34) = 2.
		int playTime = TypeUtils.findIntbyIndex(itemData, 4);
		int second = playTime%60;
		String coursewareTimeExplainStr = lessonActivity.getString(R.string.coursewareTimeExplainStr, playTime/60, second < 10 ? "0"+second : second);
		String coursewareSizeExplainStr = lessonActivity.getString(R.string.coursewareSizeExplainStr, (int) Math.ceil(playTime*11/1024.0));
		
		childHolder.coursewareTimeExplain.setText(coursewareTimeExplainStr);
		childHolder.coursewareSizeExplain.setText(coursewareSizeExplainStr);
		
		// True when the id at index 0 is found in the course log list.
		childHolder.isNotCoursewareEndPlay = isNotCoursewareEndPlay(TypeUtils.findStringbyIndex(itemData, 0));
		childHolder.videoStorageFile = new File(lessonActivity.getVideoStorageDirectory(), TypeUtils.findStringbyIndex(itemData, 3));
		setCoursewareChildHolderStatus(childHolder);
		return convertView;
	}
	
	/**
	 * Checks run in order: file on disk and in the log gives the green finished text; file on disk
	 * alone gives blue downloaded. With no file, an active download task shows its live
	 * percentage. Without a task, a saved percentage is shown, and if none is saved the text
	 * depends on the log.
	 */
	public void setCoursewareChildHolderStatus(CoursewareListChildHolder childHolder)
	{
		if(childHolder.videoStorageFile.exists() && childHolder.isNotCoursewareEndPlay)
		{
			childHolder.festivalStatus.setText(R.string.yiXuanWanStr);
			childHolder.festivalStatus.setTextColor(Color.parseColor("#15a230"));
		}
		else if(childHolder.videoStorageFile.exists())
		{
			childHolder.festivalStatus.setText(R.string.yiDownloadedStr);
			childHolder.festivalStatus.setTextColor(Color.parseColor("#0066cc"));
		}
		else
		{
			if(lessonActivity.getDownloadTaskManagement(TypeUtils.findStringbyIndex(childHolder.data, 0)) == null){
				// The key is the activity's courseid followed directly by the courseware id; "12"
				// and "7" give "127". -1 means no progress was saved.
				int completionRate = sPreferences.getInt(lessonActivity.getIntentString("courseid") + TypeUtils.findStringbyIndex(childHolder.data, 0), -1);
				if(completionRate == -1)
				{
					if(childHolder.isNotCoursewareEndPlay)
					{
						childHolder.festivalStatus.setText(R.string.yiXuanWanStr);
						childHolder.festivalStatus.setTextColor(Color.parseColor("#15a230"));//选播过的颜色
					}
					else
					{
						childHolder.festivalStatus.setTextColor(Color.parseColor("#999999"));
						childHolder.festivalStatus.setText(R.string.noDownloadsStr);	
					}
					
				}
				else
				{
					childHolder.festivalStatus.setTextColor(Color.parseColor("#999999"));
					childHolder.festivalStatus.setText(completionRate + lessonActivity.getString(R.string.percentageStr));
				}
			}
			else
			{
				childHolder.festivalStatus.setTextColor(Color.parseColor("#999999"));
				BaseDownloadStatusListener baseDownloadStatusListener = lessonActivity.getDownloadTaskManagement(TypeUtils.findStringbyIndex(childHolder.data, 0));
				childHolder.festivalStatus.setText(baseDownloadStatusListener.getCompletionRate() + lessonActivity.getString(R.string.percentageStr));
				// Hands this holder to the running task's listener, so the row it updates is the
				// one now on screen.
				baseDownloadStatusListener.setProperty(childHolder);
			}
		}
	}
	
	public boolean isNotCoursewareEndPlay(String coursewareId)
	{
		boolean success = false;
		// Returns false for a null id. Calling getPlayOffCoursewareIdList here loads the log list
		// if it has not been loaded yet.
		if(coursewareId != null && (coursewareId.trim().length() != 0 || getPlayOffCoursewareIdList() != null))
		{
			for(int i=0; i<getPlayOffCoursewareIdList().size(); i++)
			{
				// Compares against each Integer's decimal text, so "7" matches 7 but "07" does
				// not.
				if(coursewareId.equals(""+getPlayOffCoursewareIdList().get(i)))
				{
					success = true;
					break;
				}
			}
		}
		return success;
	}
	
	public List<Integer> getPlayOffCoursewareIdList()
	{
		// Loaded once through baseDao.execute. Later calls return the cached list, kept current by
		// addPlayOffCoursewareId.
		if(playOffCoursewareIdList == null)
		{
			baseDao.execute(new BaseDao.CustomExecuteInterface() {
				@Override
				public Object execute(SQLiteDatabase _db) {
					List<Map<String,String>> courseLogList = null;
					courseLogList = CourseLogDao.getCourseLogList(_db, null, lessonActivity.getCurrUserId(), lessonActivity.getIntentString("courseid"), 100);
					playOffCoursewareIdList = new ArrayList<Integer>();
					for(int i=0; i<TypeUtils.getListSize(courseLogList); i++)
					{
						// Each log entry contributes the int read from its "CoursewareId" field.
						playOffCoursewareIdList.add(TypeUtils.findIntbyName(courseLogList.get(i), "CoursewareId"));
					}
					return null;
				}
			});
		}
		return this.playOffCoursewareIdList;
	}
	
	public void addPlayOffCoursewareId(int coursewareId)
	{
		// If the list is not loaded yet, nothing is cached here. The next
		// getPlayOffCoursewareIdList call builds the list from the log.
		if(this.playOffCoursewareIdList != null)
		{
			this.playOffCoursewareIdList.add(coursewareId);
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report not selectable. Their clicks are handled by the View listener set in
		// initConvertView.
		return false;
	}

	@Override
	public void onClick(View v) {
		// The tag type picks the handler: a group holder toggles its group, a child holder opens
		// the dialog, and a String names an adapter method to run.
		Object tagObj = v.getTag();
		if(tagObj instanceof GroupHolder)
		{
			GroupHolder gHolder = (GroupHolder)tagObj;
			gHolder.groupClick(v, lessonActivity.getExpandableListView());
			
		}
		else if(tagObj instanceof CoursewareListChildHolder)
		{
			childClick(v);
		}
		else if(tagObj instanceof String)
		{
			if(tagObj == null || "".equals(tagObj))
			{
				return;
			}
			
			// getMethod with null parameter types finds a public no-argument method of this class
			// with the tag's name. Any failure, such as a missing method, is printed and ignored.
			try {
				//通过对象名称取得对象的方法
				this.getClass().getMethod(tagObj+"", null).invoke(this, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 子对象的点击事件
	 */
	public void childClick(View v)
	{	
		this.childHolder = (CoursewareListChildHolder)v.getTag();
		
		lastcoursewareOnClickAndShowDialog();//课程的触发事件。
	}
	
	/**
	 * 最后点击的课程的弹出框
	 */
	public void lastcoursewareOnClickAndShowDialog()
	{
		if(this.childHolder != null)
		{
			// Opens the dialog titled with the courseware name at index 1, then fills its buttons
			// for this row's state.
			this.dialogDecoration.initBaseDialog(lessonActivity, this, TypeUtils.findStringbyIndex(this.childHolder.data, 1)/*课程名称*/);
			coursewareDialogStatus(childHolder);
		}
	}
	
	/**
	 * 根据已下载的课程具体信息信息
	 * 来设置弹出框上的文本
	 * @param childHolder 下载视频的引用
	 */
	public void coursewareDialogStatus(CoursewareListChildHolder childHolder)
	{	
		//初始化弹出框
		if(childHolder.isNotCoursewareEndPlay && childHolder.videoStorageFile.exists())/*判断是否是，选择已经播放过的*//*视频文件已经存在了硬盘上*/
		{
			setDownloadSuccessReplayStatus();
		}
		else
		{
			if(childHolder.videoStorageFile.exists())/*视频文件已经存在了硬盘上*/
			{
				setDownloadSuccessStatus();
			}
			else
			{
				BaseDownloadStatusListener dListener = lessonActivity.getDownloadTaskManagement(TypeUtils.findStringbyIndex(childHolder.data, 0));
				if(dListener == null)
				{
					if(childHolder.isNotCoursewareEndPlay)
					{
						setBeginDownloadReplayStatus();
					}
					else
					{
						setDownloadBeforeStatus();
					}
				}
				else
				{
					// Cancelled and unknown task statuses fall back to the pre-download buttons.
					switch(dListener.getTaskStatus()){
						//下载中
						case DownloadStatusListener.DOWNLOAD_STATUS:
							setDownloadInStatus();
							break;
						//下载暂停
						case DownloadStatusListener.PAUSE_STATUS:
							setDownloadPauseStatus();
							break;
						case DownloadStatusListener.CANCEL_STATUS:
							setDownloadBeforeStatus();
							break;
						default:
							setDownloadBeforeStatus();
							break;
					}
				}
			}
		}
	}
	
	/**
	 * 取消点击
	 */
	public void cancelClick()
	{
		dialogDecoration.hide();
	}
	
	/**
	 * 设置课程弹出框的状态为下载处理中的状态
	 */
	public void setDownloadInStatus()
	{
		dialogDecoration.getTextViewItem1().setText(R.string.pauseDownloadStr);
		dialogDecoration.getTextViewItem1().setTag("pauseDownloadClick");
		dialogDecoration.getTextViewItem2().setText(R.string.cancelDownloadStr);
		dialogDecoration.getTextViewItem2().setTag("cancelDownloadClick");
	}
	
	/**
	 * 设置课程弹出框的状态为下载前的状态
	 */
	public void setDownloadBeforeStatus()
	{
		dialogDecoration.getTextViewItem2().setText(R.string.downloadVideoStr);
		dialogDecoration.getTextViewItem2().setTag("downloadCoursewareClick");
		dialogDecoration.getTextViewItem1().setText(R.string.playVideoStr);
		dialogDecoration.getTextViewItem1().setTag("playVideoCoursewareClick");
	}
	
	/**
	 * 设置课程弹出框的状态为下载成功后的状态
	 */
	public void setDownloadSuccessStatus()
	{
		dialogDecoration.getTextViewItem2().setText(R.string.deleteCoursewareStr);
		dialogDecoration.getTextViewItem2().setTag("deleteCoursewareClick");
		dialogDecoration.getTextViewItem1().setText(R.string.playVideoStr);
		dialogDecoration.getTextViewItem1().setTag("playVideoCoursewareClick");
	}
	
	/**
	 * 设置课程弹出框的状态为未下载且已播放过的状态
	 */
	public void setBeginDownloadReplayStatus()
	{
		dialogDecoration.getTextViewItem2().setText(R.string.downloadVideoStr);
		dialogDecoration.getTextViewItem2().setTag("downloadCoursewareClick");
		dialogDecoration.getTextViewItem1().setText(R.string.replayStr);
		dialogDecoration.getTextViewItem1().setTag("playVideoCoursewareClick");
	}
	
	public void setDownloadSuccessReplayStatus()
	{
		dialogDecoration.getTextViewItem2().setText(R.string.deleteCoursewareStr);
		dialogDecoration.getTextViewItem2().setTag("deleteCoursewareClick");
		dialogDecoration.getTextViewItem1().setText(R.string.replayStr);
		dialogDecoration.getTextViewItem1().setTag("playVideoCoursewareClick");	
	}
	
	/**
	 * 设置课程弹出框的状态为下载暂停状态
	 */
	public void setDownloadPauseStatus()
	{
		dialogDecoration.getTextViewItem1().setText(R.string.continueToDownloadStr);
		dialogDecoration.getTextViewItem1().setTag("continueToDownloadClick");
		dialogDecoration.getTextViewItem2().setText(R.string.cancelDownloadStr);
		dialogDecoration.getTextViewItem2().setTag("cancelDownloadClick");
	}
	
	/**
	 * 下载课程点击
	 */
	public void downloadCoursewareClick()
	{
		// Needs mounted external storage and isAllowDownload(0); otherwise a message is shown and
		// nothing starts.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if(lessonActivity.isAllowDownload(0))
			{
				// An existing file is removed so the download writes a fresh file.
				if (childHolder.videoStorageFile.exists()) {
					/**删除原来写入的文件*/
					childHolder.videoStorageFile.delete();
				}
				// Runs before the task is registered, so the row shows the saved percentage or the
				// not-downloaded text; the colour is then forced to grey.
				setCoursewareChildHolderStatus(childHolder);
				childHolder.festivalStatus.setTextColor(Color.parseColor("#999999"));
				setDownloadInStatus();
				
				// addDownloadTaskManagement registers the task under the courseware id and returns
				// the Runnable started here. Later getDownloadTaskManagement calls find the task
				// by that id.
				Thread thread = new Thread(lessonActivity.addDownloadTaskManagement(
						TypeUtils.findStringbyIndex(childHolder.data, 0)
						,childHolder));
				thread.start();
			}
			else
			{
				lessonActivity.showMess(lessonActivity.getString(R.string.downloadCoursewareNetworkErrorStr));
			}
		}
		else
		{
			lessonActivity.showMess(lessonActivity.getString(R.string.downloadCoursewareSdErrorStr));
		}
	}
	
	/**
	 * 播放视频
	 */
	public void playVideoCoursewareClick()
	{
		// Plays only a file already on disk. The progress dialog shown here is what isContinueRun
		// and endRun check while the "playCourseware" service runs.
		if(childHolder.videoStorageFile.exists())
		{
			dialogDecoration.hide();
			lessonActivity.showProgressDialog(lessonActivity.getString(R.string.jiemiVideoStr));
			Thread thread = new Thread(lessonActivity.getBaseThreadService("playCourseware"));
			thread.start();
		}
		else
		{
			lessonActivity.showMess(lessonActivity.getString(R.string.playVideoFileNotExistStr));
		}
	}
	
	/**
	 * 本课程试题点击事件
	 */
	public void practiceCoursewareQuestionClick()
	{
		// The practice check uses isAllowPractice(1). The paper id (index 5) and catalog id (index
		// 6) must both be positive before the service starts.
		if(lessonActivity.isAllowPractice(1)){
			int paperId = TypeUtils.findIntbyIndex(childHolder.data, 5);
			int catalogId = TypeUtils.findIntbyIndex(childHolder.data, 6);
			if(paperId > 0 && catalogId > 0)
			{
				lessonActivity.showProgressDialog(lessonActivity.getString(R.string.getPaperIdAllQuestionIdStr));
				//系统提交服务器获取课程目录和试卷Id的实体
				lessonActivity.setIntentString("catalogId",catalogId+"");
				lessonActivity.setIntentString("paperName", TypeUtils.findStringbyIndex(childHolder.data, 1));
				lessonActivity.setIntentString("paperId", paperId+"");
				Thread thread = new Thread(lessonActivity.getBaseThreadService("practiceCoursewareQuestion"));
				thread.start();
			}
			else
			{
				lessonActivity.showMess(lessonActivity.getString(R.string.coursewareOfPracticeQuestionNotFindErrorStr));
			}
		}
	}
	
	/**
	 * 上传某个课程的日志
	 */
	public void uploadCourseLog()
	{
		cancelClick();
		//coursewareId
		String coursewareId = TypeUtils.findStringbyIndex(childHolder.data, 0);
		// The id is stored under "coursewareId" before the "uploadCourseLog" thread starts.
		lessonActivity.setIntentString("coursewareId", coursewareId);
		lessonActivity.showProgressDialog(lessonActivity.getString(R.string.uploadCourseLogProgressStr));
		Thread thread = new Thread(lessonActivity.getBaseThreadService("uploadCourseLog"));
		thread.start();
	}
	
	/**
	 * 暂停下载
	 */
	public void pauseDownloadClick()
	{
		// Only the first button changes; the second keeps its cancel action. A task must be
		// registered for this id, since the lookup result is used without a check.
		dialogDecoration.getTextViewItem1().setText(R.string.continueToDownloadStr);
		dialogDecoration.getTextViewItem1().setTag("continueToDownloadClick");
		
		lessonActivity.getDownloadTaskManagement(TypeUtils.findStringbyIndex(childHolder.data, 0)).pause();//暂停
	}
	
	/**
	 * 继续下载
	 */
	public void continueToDownloadClick()
	{
		dialogDecoration.getTextViewItem1().setText(R.string.pauseDownloadStr);
		dialogDecoration.getTextViewItem1().setTag("pauseDownloadClick");
		
		lessonActivity.getDownloadTaskManagement(TypeUtils.findStringbyIndex(childHolder.data, 0)).continueDownload();//继续
	}
	
	/**
	 * 取消下载
	 */
	public void cancelDownloadClick()
	{
		// The first-button text set here is replaced by setDownloadBeforeStatus, which also resets
		// the second button after the task is cancelled and unregistered.
		dialogDecoration.getTextViewItem1().setText(R.string.pauseDownloadStr);
		dialogDecoration.getTextViewItem1().setTag("pauseDownloadClick");
		
		lessonActivity.getDownloadTaskManagement(TypeUtils.findStringbyIndex(childHolder.data, 0)).cancel();//取消
		lessonActivity.removeDownloadTaskManagement(TypeUtils.findStringbyIndex(childHolder.data, 0));
		setDownloadBeforeStatus();
	}
	
	/**
	 * 删除课程
	 */
	public void deleteCoursewareClick()
	{
		// Both buttons call onClick(DialogInterface, int): the negative button confirms and the
		// neutral one only closes.
		AlertDialog.Builder b = lessonActivity.getBuilder(R.string.whetherDeleteCoursewareStr);
		b.setNegativeButton(com.norrotra.sxlxwx.R.string.determineStr, this);
		b.setNeutralButton(com.norrotra.sxlxwx.R.string.cancelStr, this);
		b.show();
	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}
	
	public void destroy() {
		// editor is committed only when it is not null.
		if(this.editor != null)
		{
			this.editor.commit();
		}
		
		if(this.dialogDecoration != null)
		{
			this.dialogDecoration.cancel();
		}
	}

	@Override
	public boolean isContinueRun() {
		// A background run continues only while the progress dialog is showing, so closing the
		// dialog tells the worker to stop.
		return lessonActivity.getProgressDialog().isShowing();
	}

	@Override
	public void endRun(Object data, boolean runSuccess) {
		// Results go back to the activity as handler messages whose "runMethod" value names the
		// action.
		if(!runSuccess)
		{
			Message msg = lessonActivity.getHandler().obtainMessage();
			msg.getData().putString("runMethod", "jiemiError");
			lessonActivity.getHandler().sendMessage(msg);
		}
		else
		{
			if(lessonActivity.getProgressDialog().isShowing())
			{
				Message msg = lessonActivity.getHandler().obtainMessage();
				msg.getData().putString("runMethod", "openPlayVideoActivity");
				lessonActivity.getHandler().sendMessage(msg);
			}
			else
			{
				// On success after the dialog was closed, data is expected to be a File, and it is
				// deleted.
				File outFile = (File)data;
				//进度框已关闭，删除解密后的文件
				outFile.delete();
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// On confirm, both the file and the saved progress key, built as in
		// setCoursewareChildHolderStatus, are removed. The row and dialog are then refreshed to
		// the not-downloaded state. Any button closes the dialog.
		if(which == DialogInterface.BUTTON_NEGATIVE)
		{
			if (childHolder.videoStorageFile.exists()) {
				/**删除原来写入的文件*/
				childHolder.videoStorageFile.delete();
			}
			// 删除保存的下载进度
			sPreferences.edit().remove(lessonActivity.getIntentString("courseid") + TypeUtils.findStringbyIndex(childHolder.data, 0)).commit();
			setCoursewareChildHolderStatus(childHolder);
			coursewareDialogStatus(childHolder);
		}
		dialog.cancel();
	}
}

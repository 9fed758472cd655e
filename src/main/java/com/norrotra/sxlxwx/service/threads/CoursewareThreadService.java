/*
 * Plays courseware and stores practice papers for LessonActivity. playCourseware takes the
 * adapter's current child holder and empties a fixed subdirectory beside the holder's stored video
 * file. It records the video path, title and courseware id as intent strings, then calls
 * StringUtils.jiemi to write the file into that directory. practiceCoursewareQuestion defers to
 * selectCatalogIdCorrespondPaperId, and addPaperInfo records a paper and catalog pair in
 * Paper_Info.
 */
package com.norrotra.sxlxwx.service.threads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrotra.sxlxwx.adapter.holder.CoursewareListChildHolder;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.LessonActivity;

import java.io.File;

public class CoursewareThreadService extends OnlinePracticeThreadService {

	public CoursewareThreadService(String runMethod, BaseActivity baseActivity) {
		super(runMethod, baseActivity);
	}
	
	public void playCourseware(){
		CoursewareListChildHolder holder=((LessonActivity)baseActivity).getCoursewareListAdapter().getChildHolder();
		File tempFile=new File(holder.videoStorageFile.getParent()+"/data/a/b/c/d/");
		// Clearing first leaves only the newly written file; mkdirs recreates the path if it is
		// missing.
		StringUtils.deleteDirectoryAllFiles(tempFile);
		if (!tempFile.exists())
			tempFile.mkdirs();
		baseActivity.setIntentString("videoPath",tempFile.getAbsolutePath()+"/"+TypeUtils.findStringbyIndex(holder.data, 0));
		baseActivity.setIntentString("title", TypeUtils.findStringbyIndex(holder.data, 1));
		baseActivity.setIntentString("coursewareId", TypeUtils.findStringbyIndex(holder.data, 0));
		StringUtils.jiemi(holder.videoStorageFile, new File(tempFile,TypeUtils.findStringbyIndex(holder.data, 0)),  0x400,((LessonActivity)baseActivity).getCoursewareListAdapter());
	}

	//练习课件中的碎片，用catalogId查询对应的试卷id
	public void practiceCoursewareQuestion() throws Exception {
		selectCatalogIdCorrespondPaperId();
	}
	
	@Override
	public void addPaperInfo(final String paperId, final String catalogId) {
		getBaseDao().execute(new BaseDao.CustomExecuteInterface() {
			
			@Override
			public Object execute(SQLiteDatabase db) {
				try{
					Cursor cursor=db.rawQuery("select * from Paper_Info where CatalogId=?", new String[]{String.valueOf(catalogId)});	//查询 试卷id
					// A row is inserted only when none exists for this catalogId, so repeated
					// calls add no duplicates and never change an existing PaperId.
					if (!cursor.moveToNext()) {
						db.execSQL("insert into Paper_Info (PaperId,CatalogId) values (?,?)", new Object[]{paperId,catalogId});
					} 
					cursor.close();
				}catch(Exception e){
					// Database errors are printed and swallowed; execute returns null either way.
					e.printStackTrace();
				}
				return null;
			}
		});
	}
}

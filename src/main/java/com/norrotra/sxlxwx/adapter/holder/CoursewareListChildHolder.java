/*
 * Holds a courseware row's text views and per-row state (the data list, a local video file and a
 * flag); this class itself never sets them.
 */
package com.norrotra.sxlxwx.adapter.holder;

import android.widget.TextView;

import java.io.File;
import java.util.List;

public class CoursewareListChildHolder {
	public TextView festivalCatalogId;
	public TextView coursewareTimeExplain;
	public TextView coursewareSizeExplain;
	public TextView festivalStatus;
	public boolean isNotCoursewareEndPlay;
	public File videoStorageFile;
	public List data;
}

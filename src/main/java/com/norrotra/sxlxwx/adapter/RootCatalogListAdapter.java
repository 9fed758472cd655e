/*
 * Loads a catalog tree from the source database into the parent adapter's data and marks it as a
 * catalog. A child click hands that child's first two values to the CatalogListActivity.
 */
package com.norrotra.sxlxwx.adapter;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.CourseCatalogDao;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.CatalogListActivity;
import com.norrotra.sxlxwx.view.handle.OnlinePracticeHandler;

/**
 * 考点
 * 
 * 
 */
public class RootCatalogListAdapter extends ChapterCatalogListAdapter {

	private BaseDao sourceBaseDao;

	public RootCatalogListAdapter(BaseActivity baseActivity) {
		super();
		// The DAO must be set before initData runs, because initData queries through it.
		this.sourceBaseDao = ControlsUtils.getSourceBaseDao(baseActivity);
		this.baseActivity = baseActivity;
		initData();
		isCatalog = true;
	}

	/**
	 *  初始化资源
	 */
	public void initData() {
		sourceBaseDao.execute(new BaseDao.CustomExecuteInterface() {
			@Override
			public Object execute(SQLiteDatabase sqLiteDatabase) {
				// The keyPoint value is passed both to the catalog query and to getCourseCatalog.
				String keyPoint = "1000";
				data = OnlinePracticeHandler.getCourseCatalog(CourseCatalogDao
						.getCatalogList(sqLiteDatabase, keyPoint, "1", "1,2",
								"1110"), null, keyPoint, false);
				return null;
			}
		});
	}

	@Override
	public void childClick(View v) {
		// The activity must be a CatalogListActivity, otherwise the cast fails. The "" + prefix
		// turns each value into a String, so a null value becomes "null".
		FestivalcatalogHolder childHolder = (FestivalcatalogHolder) v.getTag();
		((CatalogListActivity) baseActivity).selectCatalogClick(""
				+ childHolder.data.get(0), "" + childHolder.data.get(1));
	}
}

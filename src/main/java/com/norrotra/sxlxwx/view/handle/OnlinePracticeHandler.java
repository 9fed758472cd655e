/*
 * Builds and shows the chapter catalog for practice, and handles results of practice-related
 * background work. initCatalogId makes sure a root catalog id and name are in the intent, then
 * loads that catalog's entries from the local database through initCatalogList. getCourseCatalog
 * nests those entries, and setCatalogListShow fills the expandable list with the result. Other
 * methods switch the screen to the strengthening practice list, start the practice question screen
 * and choose the message for denied access. The dialog handling in invokeEnd is shared by several
 * of these results.
 */
package com.norrotra.sxlxwx.view.handle;

import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.ChapterCatalogListAdapter;
import com.norrotra.sxlxwx.adapter.StrengtheningPracticeAdapter;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.CourseCatalogDao;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.OnlinePracticeActivity;
import com.norrotra.sxlxwx.view.decoration.BaseDialogDecoration1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnlinePracticeHandler extends  BaseHandler {

	/**
	 * Obtained once from ControlsUtils in the constructor; initCatalogList is its only user here.
	 */
	private BaseDao sourceBaseDao;
	
	public OnlinePracticeHandler(BaseActivity baseActivity){
		super(baseActivity);
		sourceBaseDao=ControlsUtils.getSourceBaseDao(baseActivity);
	}
	
	/**
	 * Does nothing when isAllowPractice(-1) is false. A missing or empty rootCatalogId is filled
	 * from the kuaijijicId string resource, read as two comma-separated parts: id first, name
	 * second. If loading throws, initCatalogList returns null and the list is left unshown.
	 */
	public void initCatalogId(){
		if(!baseActivity.isAllowPractice(-1)){
			return ;
		}
		String catalogId=baseActivity.getIntentString("rootCatalogId");
		if(catalogId==null||"".equals(catalogId)){
			baseActivity.setIntentString("rootCatalogId", baseActivity.getString(R.string.kuaijijicId).split(",")[0]);
			baseActivity.setIntentString("rootCatalogName", baseActivity.getString(R.string.kuaijijicId).split(",")[1]);
		}
		ArrayList  catalogLists=initCatalogList();
		if(catalogLists!=null){
			setCatalogListShow(catalogLists);
		}
	}
	
	/**
	 * 
	 * @param courseCatalogList：目录列表
	 * @param rootCatalog：出参：根目录（可为空）
	 * @param fatherCatalogId：父目录ID
	 * @param isAddCatalogIds：是否在末尾追加逗号分隔的目录ID串
	 * @return 
	 */
	public static ArrayList getCourseCatalog(List<Map<String,String>> courseCatalogList,ArrayList rootCatalog,String fatherCatalogId,boolean isAddCatalogIds){
		// catalogIds starts with the father id itself, so the returned id string begins with it.
		// It stays null when isAddCatalogIds is false, and then an empty string is appended
		// instead. fatherCatalogId must not be null.
		StringBuilder   catalogIds=null;
		if(isAddCatalogIds){
			catalogIds=new StringBuilder(fatherCatalogId);
		}
		if(rootCatalog==null){
			rootCatalog=new ArrayList();
		}
		// The list is read as flat and ordered. Each entry whose ParentId equals fatherCatalogId
		// opens a chapter, and the entries after it, up to the next such entry, become its
		// sections. Example with father 10 and entries A(10), a1(A), a2(A), B(10): the result is
		// [[A, nameA, [[a1, n], [a2, n]]], [B, nameB, []], "10,A,a1,a2,B"].
		for(int i=0;i<TypeUtils.getListSize(courseCatalogList);i++){
			Map<String,String>  courseI=courseCatalogList.get(i);
			ArrayList   catalogList=new ArrayList();
			catalogList.add(TypeUtils.findStringbyName(courseI, "CatalogId"));
			catalogList.add(TypeUtils.findStringbyName(courseI, "CatalogName"));
			if(catalogIds!=null){
				if(catalogIds.length()>0){
					catalogIds.append(",");
				}
				catalogIds.append(TypeUtils.findStringbyName(courseI, "CatalogId"));
			}
			// An entry whose ParentId is not the father keeps only its id and name, with no
			// section list. This can happen only for entries before the first chapter, because
			// later ones are absorbed as sections.
			if(fatherCatalogId.equals(TypeUtils.findStringbyName(courseI, "ParentId"))){
				ArrayList   festivalList=new ArrayList();
				for(int j=i+1;j<TypeUtils.getListSize(courseCatalogList);j++){
					Map<String,String>  courseJ=courseCatalogList.get(j);
					// i follows j so the outer loop resumes after the consumed sections. When j
					// reaches the next chapter, i is stepped back one so that the outer i++ lands
					// on that chapter instead of skipping it.
					i++;
					if(fatherCatalogId.equals(TypeUtils.findStringbyName(courseJ, "ParentId"))){
						i--;
						break;
					}
					if(catalogIds!=null){
						if(catalogIds.length()>0){
							catalogIds.append(",");
						}
						catalogIds.append(TypeUtils.findStringbyName(courseJ, "CatalogId"));
					}
					ArrayList   festivalitem=new ArrayList();
					festivalitem.add(TypeUtils.findStringbyName(courseJ, "CatalogId"));
					festivalitem.add(TypeUtils.findStringbyName(courseJ, "CatalogName"));
					festivalList.add(festivalitem);
				}
				catalogList.add(festivalList);
			}
			rootCatalog.add(catalogList);
		}
		// The id string, or an empty string, is always the last element, so the list holds one
		// more element than there are catalog entries.
		if(catalogIds!=null){
			rootCatalog.add(catalogIds.toString());
		}else{
			rootCatalog.add("");
		}
		return rootCatalog;
	}
	
	/**
	 * 
	 * @param courseCatalogList：子目录列表
	 * @param rootCatalog：出参：根目录（入参）
	 * @param fatherCatalogId：当前目录
	 * @return 
	 */
	public static ArrayList getCourseCatalog(List<Map<String,String>> courseCatalogList,ArrayList rootCatalog,String fatherCatalogId){
		// Always builds the id string.
		return  getCourseCatalog(courseCatalogList, rootCatalog, fatherCatalogId, true);
	}
	
	public ArrayList initCatalogList(){
		ArrayList   list=null;
		try {
			// The query runs inside sourceBaseDao.execute, which passes the database to the
			// callback and returns the callback's ArrayList. Any exception is printed and shown as
			// a long message, and null is returned.
			list=(ArrayList)sourceBaseDao.execute(new BaseDao.CustomExecuteInterface() {
				
				@Override
				public Object execute(SQLiteDatabase db){
					ArrayList   catalogLists=new ArrayList();
					List<Map<String,String>>  courseCatalogList=CourseCatalogDao.getCatalogList(db, baseActivity.getRootCatalogId(), "1", null, null);
					getCourseCatalog(courseCatalogList,catalogLists, baseActivity.getRootCatalogId());
					return  catalogLists;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			baseActivity.showMesslong(e.toString());
		}
		return list;
	}
	
	public void setCatalogListShow(ArrayList catalogLists){
		TextView   textView=(TextView)baseActivity.findViewById(R.id.title);
		// The root catalog name is put in front of whatever the title already shows, so each call
		// adds it again.
		textView.setText(baseActivity.getIntentString("rootCatalogName")+textView.getText());
		// Assumes baseActivity is an OnlinePracticeActivity. The new adapter is stored on the
		// activity as well as set on the list, and then every group is expanded.
		OnlinePracticeActivity   onlinePracticeActivity=(OnlinePracticeActivity)baseActivity;
		ChapterCatalogListAdapter   chapterCatalogListAdapter=new ChapterCatalogListAdapter(catalogLists,baseActivity);
		onlinePracticeActivity.setChapterCatalogListAdapter(chapterCatalogListAdapter);
		baseActivity.getExpandableListView().setAdapter(chapterCatalogListAdapter); 
		for (int i = 0; i < chapterCatalogListAdapter.getGroupCount(); i++) { 
				baseActivity.getExpandableListView().expandGroup(i); 
        } 
		
	}
	
	public void startConductExamActivity(Message msg) {
		baseActivity.startActivityForResult(R.string.conductExamActivity, OnlinePracticeActivity.PRACTICE_QUESTION_REQUSET_CODE);
		baseActivity.openBeforeOperating();
	}

	/**
	 * msg.obj must be an ArrayList for the practice adapter. invokeEnd runs before the list swap:
	 * it dismisses the progress dialog and shows the activity's dialog decoration again if one
	 * exists.
	 */
	public void getStrengtheningPracticeResponse(Message msg) {
		((OnlinePracticeActivity)baseActivity).setBottomBackground(R.id.showStrengtheningPracticeRelative);
		invokeEnd(msg);
		/**  柔性展示列表*/
		strengtheningPracticeShowAnimation();
		ListView   strengtheningPracticeList=(ListView)baseActivity.findViewById(R.id.strengtheningPracticeList);
		StrengtheningPracticeAdapter   strengtheningPracticeAdapter=new StrengtheningPracticeAdapter((ArrayList)msg.obj,baseActivity);
		((OnlinePracticeActivity)baseActivity).setStrengtheningPracticeAdapter(strengtheningPracticeAdapter);
		strengtheningPracticeList.setAdapter(strengtheningPracticeAdapter); 
	}

	/**
	 * The strengthening practice list is made visible and the catalog list gone before the out and
	 * in animations are attached.
	 */
	public void strengtheningPracticeShowAnimation() {
		View   goneView=baseActivity.findViewById(R.id.catalogListId);
		baseActivity.findViewById(R.id.strengtheningPracticeList).setVisibility(View.VISIBLE);
		goneView.setVisibility(View.GONE);
		baseActivity.addOutAnimation(goneView);
		baseActivity.addInAnimation(R.id.strengtheningPracticeList);
	}

	/**
	 * WRONGTITLEPRACTICE shows its own message. CATALOGPRACTICE has no break, so it falls into
	 * default with the chapter-specific string. Any other type shows defaultNoAuthority.
	 */
	public void noAuthorityAccess(Message msg) {
		int   errorAlerStrReId=R.string.defaultNoAuthority;
		switch(baseActivity.getIntentInt("currOperatingType")){
		case OnlinePracticeActivity.WRONGTITLEPRACTICE:
			baseActivity.showMess(baseActivity.getString(R.string.wrongTitleDoneStr));
			break;
		case OnlinePracticeActivity.CATALOGPRACTICE:
			errorAlerStrReId=getChapterPracticeErrorStrReid();
		default:
			baseActivity.showMess(baseActivity.getString(errorAlerStrReId));
		}
		
	}
	
	/**
	 * Each of the three fixed root catalog ids maps to its own string. Any other id, including a
	 * missing one, gets defaultNoAuthority.
	 */
	public int   getChapterPracticeErrorStrReid(){
		String  rootCatalogId=baseActivity.getIntentString("rootCatalogId");
		if("1003".equals(rootCatalogId)){
			return R.string.kuaijijichuNoAuthorityErroStr;
		}else if("1002".equals(rootCatalogId)){
			return R.string.caijingfanguiNoAuthorityErroStr;
		}else if("1001".equals(rootCatalogId)){
			return R.string.diansuanhuaNoAuthorityErroStr;
		}else{
			return R.string.defaultNoAuthority;
		}
	}
	
	/**
	 * Replaces the base version without calling it.
	 */
	@Override
	public void invokeEnd(Message msg) {
		cancelProgressDialog();
		if (baseActivity instanceof OnlinePracticeActivity) {
			BaseDialogDecoration1 baseDialogDecoration1 = ((OnlinePracticeActivity) baseActivity)
					.getBaseDialogDecoration1();
			if(baseDialogDecoration1!=null){
				baseDialogDecoration1.show();
			}
		}
	}

	public void executionError(Message msg) {
		baseActivity.showMesslong(baseActivity.getString(R.string.connecti_ont_snotsuccessful));
	}

	public void uploadPracticeAnswerSuccess(Message msg) {
		baseActivity.showMess(baseActivity.getString(R.string.uploadPracticeAnswerSuccessStr));
	}

	public void uploadPracticeAnswerError(Message msg) {
		baseActivity.showMess(msg.obj.toString());
	}

}

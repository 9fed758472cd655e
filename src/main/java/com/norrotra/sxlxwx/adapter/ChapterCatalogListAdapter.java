/*
 * Shows a two-level chapter catalog in an expandable list. Each group in data is a list whose
 * index 1 holds its title, and each child is a list with the catalog id at index 0 and the name at
 * index 1. The last element of data is a SQL where-clause, not a group. Child rows turn green when
 * the activity reports practice for the paper mapped to their catalog id, using a catalog-to-paper
 * map loaded lazily through the activity's BaseDao. Group and child clicks both reach onClick; a
 * child click remembers its holder so a later addPaperIdMap can store a paper id for that row.
 */
package com.norrotra.sxlxwx.adapter;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.holder.GroupHolder;
import com.norrotra.sxlxwx.dao.BaseDao;
import com.norrotra.sxlxwx.dao.PaperInfoDao;
import com.norrotra.sxlxwx.event.ListViewItemSelected;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;
import com.norrotra.sxlxwx.view.OnlinePracticeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterCatalogListAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
	public static final String FESTIVAL_SPLIESYMBOL="_";
	protected List data;
	/**
	 * Null until first loaded. It stays null when the where-clause is empty or isCatalog is set,
	 * and setChildStatus then leaves row colours unchanged.
	 */
	protected Map<String,Integer> paperIdMap=null;
	protected boolean isCatalog=false;
	protected BaseActivity baseActivity;
	/**
	 * Holder of the most recently clicked child; addPaperIdMap writes the saved paper id into it.
	 */
	protected FestivalcatalogHolder festivalcatalogHolder=null;
	protected ChapterCatalogListAdapter(){		
	}
	public ChapterCatalogListAdapter(List data,BaseActivity baseActivity) {
		this.data=data;
		this.baseActivity=baseActivity;
	}
	public FestivalcatalogHolder getFestivalcatalogHolder() {
		return festivalcatalogHolder;
	}
	public List getData() {
		return data;
	}
	public OnlinePracticeActivity getOnlinePracticeActivity(){
		return 	(OnlinePracticeActivity)baseActivity;
	}
	 /**
	  * Inflates a child row only when there is no view to recycle, giving it a new holder as tag
	  * and this adapter as click listener, so recycled rows keep both.
	  */
	 public  View initConvertView(int groupPosition,int childPosition,View convertView,ViewGroup parent){
	 	if(convertView==null){
			convertView=baseActivity.getLayoutInflater().inflate(R.layout.festival_catalog_item, null);
			FestivalcatalogHolder holder=new FestivalcatalogHolder();
			holder.festivalCatalogId=(TextView) convertView.findViewById(R.id.festivalCatalogId);	
			convertView.setOnTouchListener(ListViewItemSelected.getListViewItemSelected());
			convertView.setTag(holder);
			convertView.setOnClickListener(this);			
		}
	 	return convertView;
	 }
	@Override
	public int getGroupCount() {
		// The where-clause takes the last slot, so data of size 4 yields 3 groups.
		return TypeUtils.getListSize(data)-1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return TypeUtils.findChildrenCountbyChildPosition(data,groupPosition,2);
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
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		 return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		List currCatalogList=(List) data.get(groupPosition);
		View view=GroupHolder.initConvertView(convertView, groupPosition, baseActivity.getLayoutInflater(), this); 
		 GroupHolder holder=(GroupHolder) view.getTag();
		
		holder.groupTextItem1.setText(TypeUtils.findStringbyIndex(currCatalogList, 1));
		// Stored on the holder so groupClick can work on this group when the row is tapped.
		holder.groupPosition=groupPosition;
		
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {		
		// Finds the child through index 2 of the group's entry and the child position.
		ArrayList catalogList=(ArrayList)TypeUtils.findObjectbyResultIndexs(data, null,groupPosition, 2,childPosition);
		
		View view=initConvertView( groupPosition,childPosition,convertView,parent); 
		 FestivalcatalogHolder holder=(FestivalcatalogHolder) view.getTag();
		 // Replaced on every bind, since a recycled view may have shown another entry.
		 holder.data=catalogList;		 
		 holder.festivalCatalogId.setText(TypeUtils.findStringbyIndex(catalogList, 1));
		setChildStatus( holder);				
		return view;
	}
	public Map<String, Integer> getPaperIdMap() {
		if(!isCatalog&&paperIdMap==null){
			// Reads the last element of data as the where-clause, defaulting to an empty string.
			final String sqlWhere=TypeUtils.findStringbyIndex(data, data.size()-1, "");			
			if(sqlWhere!=null&&sqlWhere.length()>0){
				 OnlinePracticeActivity onlinePracticeActivity=(OnlinePracticeActivity)baseActivity;
				 BaseDao baseDao=onlinePracticeActivity.getBaseDao();	
				baseDao.execute(new BaseDao.CustomExecuteInterface(){	
					@Override
					public Object execute(SQLiteDatabase sqLiteDatabase) {
						paperIdMap=PaperInfoDao.getPaperIdList(sqLiteDatabase, sqlWhere);
						// An empty map replaces a null result, so the non-null check above stops
						// the query from running again on the next bind.
						if(paperIdMap==null)
						paperIdMap=new HashMap<String,Integer>();
						return null;
					}
				});				
			}
		}
		return paperIdMap;
	}
	public void setChildStatus( FestivalcatalogHolder holder){
		//设置章节状态
		if(!isCatalog&&(baseActivity instanceof OnlinePracticeActivity)&&getPaperIdMap()!=null){			
			Integer paperId=paperIdMap.get(TypeUtils.findStringbyIndex(holder.data, 0));
			int practionCount=0;
			// A recycled row takes this entry's paper id, or none, not the one it showed before.
			holder.paperId=paperId==null?null:paperId.toString();
			if(paperId!=null){
				OnlinePracticeActivity onlinePractionActivity=(OnlinePracticeActivity)baseActivity;
				practionCount=onlinePractionActivity.getPracticeCount(paperId.toString());
			}
			// Any recorded practice for the paper marks the chapter green; zero, or no mapped
			// paper, sets it back to black.
			if(practionCount>0){
				holder.festivalCatalogId.setTextColor(Color.parseColor("#15a230"));
			}else{
				holder.festivalCatalogId.setTextColor(Color.parseColor("#000000"));
			}			
		}
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child taps are handled by the OnClickListener set on each row in initConvertView, not by
		// list selection.
		return false;
	}
	 public void onClick(View v) {
		 Object tagObj=v.getTag();
		 if(tagObj instanceof GroupHolder){
			GroupHolder holder=(GroupHolder)tagObj;
			holder.groupClick(v, baseActivity.getExpandableListView());
		}else if(tagObj instanceof FestivalcatalogHolder){
			this.childClick(v);	
		}
	}
	/**
	 * Expects a child row whose tag is a FestivalcatalogHolder. It keeps the holder for
	 * addPaperIdMap, passes the title to the activity, stores the catalog id, name and paper id as
	 * intent strings, then tags the dialog's first text item.
	 */
	public void childClick(View v) {
		FestivalcatalogHolder childHolder=(FestivalcatalogHolder)v.getTag();
		festivalcatalogHolder=childHolder;
		getOnlinePracticeActivity().selectOptionsClick(TypeUtils.findStringbyIndex(childHolder.data,1));
		baseActivity.setIntentString("catalogId",TypeUtils.findStringbyIndex(childHolder.data,0));
		baseActivity.setIntentString("paperName",TypeUtils.findStringbyIndex(childHolder.data,1));
		baseActivity.setIntentString("paperId",childHolder.paperId);
		getOnlinePracticeActivity().getBaseDialogDecoration1().getTextViewItem1().setTag("catalogPracticeOpenExam");
	}
	/**
	 * Needs the map from getPaperIdMap and a holder from childClick; any exception is printed and
	 * swallowed. With no stored entry a paper row is added. When the stored id differs as text it
	 * is updated, so a map holding "12"->5 given paperId "7" updates to "12"->7. An equal id
	 * writes nothing to the database, but the holder and map are still refreshed.
	 */
	public void addPaperIdMap(String catalogId,String paperId){
		try{
			if(paperId==null)return;
			OnlinePracticeActivity onlinePracticeActivity=(OnlinePracticeActivity)baseActivity;
			BaseDao baseDao=onlinePracticeActivity.getBaseDao();					
			if(paperIdMap.get(catalogId+"")==null){
				PaperInfoDao.addPaperInfo(baseDao, paperId, catalogId);
			}else if(!paperId.equals(""+String.valueOf(paperIdMap.get(catalogId)))){
				PaperInfoDao.updatePaperInfo(baseDao,catalogId,paperId);
			};	
			festivalcatalogHolder.paperId=paperId;
			paperIdMap.put(catalogId, TypeUtils.toInt(paperId));  
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static class FestivalcatalogHolder{
		public TextView festivalCatalogId; 
		public List data;
		/**
		 * Null when the catalog id has no mapped paper; set on each bind by setChildStatus and
		 * after a save by addPaperIdMap.
		 */
		private String paperId;
	}

}

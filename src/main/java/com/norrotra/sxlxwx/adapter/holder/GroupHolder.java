/*
 * Caches a chapter row's text and arrow icon and toggles its group in an ExpandableListView.
 * initConvertView inflates the row once and tags it with a GroupHolder. groupClick reads that tag
 * back from the clicked view.
 */
package com.norrotra.sxlxwx.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;

public class GroupHolder {
	public TextView groupTextItem1;
	public ImageView groupImgItem1;
    public int groupPosition;
    
	public void groupClick(View v,ExpandableListView expandableListView){
			   // The holder comes from the clicked view's tag, not from this instance.
			   // initConvertView never sets groupPosition, so the adapter must store it on every
			   // bind or the wrong group toggles.
			   GroupHolder seGroupHolder=(GroupHolder) v.getTag();
			   // Expanding sets the icon to icon8 and collapsing sets it to icon9, so the icon
			   // always follows the new state.
			   if (!expandableListView.isGroupExpanded(seGroupHolder.groupPosition)) {
				// 展开被选的group
				   seGroupHolder.groupImgItem1.setBackgroundResource(R.drawable.icon8);
				   expandableListView.expandGroup(seGroupHolder.groupPosition);
			   } else {
				 // 收缩被选的group
				   seGroupHolder.groupImgItem1.setBackgroundResource(R.drawable.icon9);
				   expandableListView.collapseGroup(seGroupHolder.groupPosition);
			   }
	}
	
	
	static public View initConvertView(View convertView,int groupPosition,LayoutInflater inflater,View.OnClickListener onclick) {
		if (convertView == null){
			convertView = inflater.inflate(R.layout.chapter_catalog_item, null);
			GroupHolder groupHolder=new GroupHolder();
			groupHolder.groupTextItem1 = (TextView) convertView.findViewById(R.id.chapterCatalogId);
			groupHolder.groupImgItem1 = (ImageView) convertView.findViewById(R.id.chapterCatalogListImg1);
			convertView.setTag(groupHolder);
			convertView.setOnClickListener(onclick);
		}
		return convertView;
	}
	
}

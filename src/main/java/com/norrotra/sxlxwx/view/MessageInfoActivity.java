/*
 * Lists message notices grouped under headings in an expandable list and shows a notice's title
 * and content in a dialog when it is tapped. The data is a list of groups; in each group item 0 is
 * the heading and item 2 is the list of notices. Each notice is a list of id, title, content and
 * send time in milliseconds. The data comes from the intent, or else from a detail file that is
 * rebuilt when it is missing or a day old and then parsed as XML. Read notices are tracked in a
 * "/id/id" string: showAlertDilog appends to it, the adapter bolds ids missing from it, and
 * onDestroy saves it to shared preferences.
 */
package com.norrotra.sxlxwx.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.event.ListViewItemSelected;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Slash-separated ids of opened messages, for example "/12/7"; the code only ever appends to
	 * it.
	 */
	StringBuffer readMessageInfoStr = null;
	/**
	 * Built by the first showAlertDilog call and reused after that.
	 */
	AlertDialog alertDialog;
	ExpandableListView listView;
	List dataList;
	Date date;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_info);
		listView = (ExpandableListView) findViewById(R.id.selectcourserUpdateMessageListId);
		dataList = (List) getIntentSerializable("messageInfodetailList");
		date = new Date();

		readMessageInfoStr = new StringBuffer(getSharedPreferences().getString("readMessageInfoStr", ""));

		// A list passed in the intent means a specific message was already chosen, so its dialog
		// opens at once and the message is marked read.
		if (dataList != null)
		{
			showAlertDilog(getIntentString("currMessageInfoId"), getIntentString("currMessageInfoTitle"),
				getIntentString("currMessageInfoContent"));
		}

		initializeUserControls();
	}

	/**
	 * 该方法主要时初始化UI中用户的控件
	 */
	public void initializeUserControls()
	{

		File messageInfoDetailFile = getFileStreamPath(getString(R.string.messageInfoFileNameStr) + "detail");
		// Only when no list came in the intent, the detail file is regenerated from the main
		// message file if it does not exist or StringUtils reports a positive day count since it
		// was last modified.
		if (dataList == null
			&& (!messageInfoDetailFile.exists() || (StringUtils.getCurrTimeAfterDayCount(messageInfoDetailFile.lastModified()) > 0)))
		{
			dataList =
				(List) ControlsUtils.saveMessageInfoDetailFile(getFileStreamPath(getString(R.string.messageInfoFileNameStr)), messageInfoDetailFile, this);
		}
		// Reached when the file was fresh or regeneration returned null. A parse failure leaves an
		// empty list so the adapter still works.
		if (dataList == null)
		{
			try
			{
				dataList = (List) SaxXMLReader.getObject(new FileInputStream(messageInfoDetailFile));
			} catch (Exception e)
			{
				showMess(e.toString());
				dataList = new ArrayList();
				e.printStackTrace();
			}
		}

		BaseExpandableListAdapter adapter = new BaseExpandableListAdapter() {
			@Override
			public Object getChild(int groupPosition, int childPosition)
			{

				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition)
			{

				return childPosition;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
			{
				// Item 2 of the group is its notice list, and each child row holds id, title,
				// content and send time.
				List data = (List) ((List) dataList.get(groupPosition)).get(2);
				data = (List) data.get(childPosition);
				View view = initConvertView(convertView, groupPosition, childPosition);
				MessageInfoChildAdapterHolder msgHolder = (MessageInfoChildAdapterHolder) view.getTag();
				msgHolder.messageInfoItemText.setText(data.get(1) + "");
				// Adding "/" at the end lets the last id match and keeps id 1 from matching inside
				// 12. For example, "/12/7" becomes "/12/7/", which contains "/7/" but not "/1/".
				// Unread rows are drawn bold.
				if ((readMessageInfoStr + "/").indexOf("/" + data.get(0) + "/") == -1)
				{
					msgHolder.messageInfoItemText.getPaint().setFakeBoldText(true);
				} else
				{
					msgHolder.messageInfoItemText.getPaint().setFakeBoldText(false);
				}

				// A day count of 1 or more shows month-day, with getMonth made 1-based. Otherwise,
				// under a minute shows seconds rounded up, so 0.25 gives 15秒之前. Under an hour
				// shows whole minutes, and beyond that it shows hours:minutes, so 150 gives 2:30.
				String dateStr = "";
				long time = Long.parseLong(data.get(3) + "");
				//显示发出时间
				if (StringUtils.getCurrTimeAfterDayCount(time) >= 1)
				{
					date = new Date(time);
					dateStr = (date.getMonth() + 1) + "-" + (date.getDate());
				} else
				{
					double minute;
					if ((minute = StringUtils.getCurrTimeAfterMinuteCount(time)) < 1)
					{
						dateStr = (int) Math.ceil(60 * minute) + "秒之前";
					} else if (minute >= 1 && minute < 60)
					{
						dateStr = (int) minute + "分钟";
					} else
					{
						dateStr = (int) (minute / 60) + ":" + (int) (((minute / 60.0) - (int) (minute / 60)) * 60);
					}
				}
				// The holder keeps the row so a click can open the dialog without asking the
				// adapter.
				msgHolder.data = data;
				msgHolder.messageInfoItemDate.setText(dateStr);
				return view;
			}

			@Override
			public int getChildrenCount(int groupPosition)
			{
				return ((List) ((List) dataList.get(groupPosition)).get(2)).size();
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
			{
				List data = (List) dataList.get(groupPosition);
				View view = initConvertView(convertView, groupPosition);
				MessageInfoGroupAdapterHolder msgHolder = (MessageInfoGroupAdapterHolder) view.getTag();
				msgHolder.groupPosition = groupPosition;

				msgHolder.chapterCatalogId.setText(data.get(0) + "");
				// icon8 marks an expanded group and icon9 a collapsed one; groupClick swaps
				// between the same pair.
				if (listView.isGroupExpanded(groupPosition))
				{
					msgHolder.chapterCatalogListImg1.setBackgroundResource(R.drawable.icon8);
				} else
				{
					msgHolder.chapterCatalogListImg1.setBackgroundResource(R.drawable.icon9);
				}
				return view;
			}

			@Override
			public Object getGroup(int groupPosition)
			{

				return null;
			}

			@Override
			public int getGroupCount()
			{
				return dataList.size();
			}

			@Override
			public long getGroupId(int groupPosition)
			{

				return groupPosition;
			}

			@Override
			public boolean hasStableIds()
			{

				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition)
			{

				return false;
			}

			// Inflates a child row only when no recycled view is given, and attaches its holder,
			// the activity as click listener and the shared touch listener at that point. Recycled
			// views keep what they already have.
			public View initConvertView(View converView, int groupPosition, int childPosition)
			{
				if (converView == null)
				{
					converView = getLayoutInflater().inflate(R.layout.message_info_item, null);
					MessageInfoChildAdapterHolder msgHolder = new MessageInfoChildAdapterHolder();
					msgHolder.messageInfoItemText = (TextView) converView.findViewById(R.id.messageInfoItemText);
					msgHolder.messageInfoItemDate = (TextView) converView.findViewById(R.id.messageInfoItemDate);
					converView.setTag(msgHolder);
					converView.setOnClickListener(MessageInfoActivity.this);
					converView.setOnTouchListener(ListViewItemSelected.getListViewItemSelected());
				}
				return converView;
			}

			// Group rows use the chapter catalog layout and get a click listener but no touch
			// listener.
			public View initConvertView(View converView, int groupPosition)
			{
				if (converView == null)
				{
					converView = getLayoutInflater().inflate(R.layout.lesson_chapter_catalog_itme, null);
					MessageInfoGroupAdapterHolder msgHolder = new MessageInfoGroupAdapterHolder();
					msgHolder.chapterCatalogId = (TextView) converView.findViewById(R.id.chapterCatalogId);
					msgHolder.chapterCatalogListImg1 = (ImageView) converView.findViewById(R.id.chapterCatalogListImg1);
					converView.setTag(msgHolder);
					converView.setOnClickListener(MessageInfoActivity.this);
				}
				return converView;
			}
		};
		listView.setAdapter(adapter);
		// Every group starts expanded.
		for (int i = 0; i < adapter.getGroupCount(); i++)
		{
			listView.expandGroup(i);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Group and child rows share this listener, and the holder class stored in the tag tells
		// them apart.
		if (v.getTag() instanceof MessageInfoGroupAdapterHolder)
		{
			groupClick((MessageInfoGroupAdapterHolder) v.getTag());
		} else if (v.getTag() instanceof MessageInfoChildAdapterHolder)
		{
			childClick((MessageInfoChildAdapterHolder) v.getTag());
		}
	}

	/**
	 * 当点击组件时，将会打开当前点击的list组件，并将icon更改
	 * 
	 * @param msgHolder
	 */
	public void groupClick(MessageInfoGroupAdapterHolder msgHolder)
	{
		if (listView.isGroupExpanded(msgHolder.groupPosition))
		{
			listView.collapseGroup(msgHolder.groupPosition);
			msgHolder.chapterCatalogListImg1.setBackgroundResource(R.drawable.icon9);

		} else
		{
			listView.expandGroup(msgHolder.groupPosition);
			msgHolder.chapterCatalogListImg1.setBackgroundResource(R.drawable.icon8);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Read ids are only appended, so a changed length means new messages were opened and the
		// string is saved.
		if (readMessageInfoStr.length() != getSharedPreferences().getString("readMessageInfoStr", "").length())
		{
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString("readMessageInfoStr", readMessageInfoStr.toString());
			editor.commit();
		}
		// Cancels a dialog that is still showing before the activity goes away.
		if (alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.cancel();
		}
		super.onDestroy();
	}

	public void showAlertDilog(String messageId, String title, String content)
	{
		// Uses the same trailing-slash test as getChildView, so each id is recorded only once.
		if ((readMessageInfoStr + "/").indexOf("/" + messageId + "/") == -1)
		{
			readMessageInfoStr.append("/" + messageId);
		}

		// The first call builds and shows the dialog, and later calls reuse it with the new title
		// and content.
		if (alertDialog == null)
		{
			AlertDialog.Builder builder = JudgeUtils.getBuilder(R.string.messageInfoDetailStr, this);
			builder.setTitle(title);
			builder.setMessage(content);
			builder.setNeutralButton(R.string.determineStr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					alertDialog.cancel();
				}
			});
			alertDialog = builder.show();
		} else
		{
			alertDialog.setTitle(title);
			alertDialog.setMessage(content);
			alertDialog.show();
		}
	}

	public void childClick(MessageInfoChildAdapterHolder msgHolder)
	{
		// Unbolds the row right away, because the adapter only recomputes boldness on its next
		// getChildView; the dialog call then records the id as read.
		msgHolder.messageInfoItemText.setText(msgHolder.data.get(1) + "");
		msgHolder.messageInfoItemText.getPaint().setFakeBoldText(false);

		showAlertDilog(msgHolder.data.get(0) + "", msgHolder.data.get(1) + "", msgHolder.data.get(2) + "");
	}

	class MessageInfoGroupAdapterHolder
	{
		TextView chapterCatalogId;
		ImageView chapterCatalogListImg1;
		/**
		 * Set on every bind so a click toggles the group this view currently shows.
		 */
		int groupPosition;
	}

	class MessageInfoChildAdapterHolder
	{
		TextView messageInfoItemText;
		TextView messageInfoItemDate;
		/**
		 * The notice row shown: id, title, content, send time.
		 */
		List data;
	}
}

/*
 * Lists the names of entries directly inside a root directory, one row per name with a text and a
 * radio button. The names are read once in the constructor, so later changes on disk are not
 * shown. Each row's holder stores its entry name, and every row shares this adapter as its click
 * listener.
 */
package com.norrotra.sxlxwx.adapter;

import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.io.File;

public class FolderManagerAdapter extends BaseAdapter implements OnClickListener {

	private BaseActivity baseActivity;
	private String[] folderNames = null;
	private StringBuilder absolutePath = null;

	public FolderManagerAdapter(BaseActivity baseActivity, String rootFolderStr) {
		this.baseActivity = baseActivity;
		File file = new File(rootFolderStr);

		// File.list() returns null when the path is not a readable directory, and it gives names
		// in no guaranteed order.
		folderNames = file.list();
		// Holds the root path as given, kept as a builder.
		absolutePath = new StringBuilder(rootFolderStr);

	}

	@Override
	public int getCount() {
		return TypeUtils.getListSize(folderNames);
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed; a row's name lives only in its holder's folderName.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View initConverView(int position, View convertView) {
		if (convertView == null) {
			convertView = baseActivity.getLayoutInflater().inflate(R.layout.folder_item, null);
			FolderManagerHolder folderManagerHolder = new FolderManagerHolder();
			folderManagerHolder.folderItemText = (TextView) convertView.findViewById(R.id.folderItemText);
			folderManagerHolder.folderItemRadio = (RadioButton) convertView.findViewById(R.id.folderItemRadio);
			// Listener and holder are attached only at inflation; recycled rows keep them.
			convertView.setOnClickListener(this);
			convertView.setTag(folderManagerHolder);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = initConverView(position, convertView);
		FolderManagerHolder folderManagerHolder = (FolderManagerHolder) view.getTag();
		// Rebound on every call because a recycled row still holds the previous row's name.
		folderManagerHolder.folderName = TypeUtils.findStringbyIndex(folderNames, position);
		folderManagerHolder.folderItemText.setText(folderManagerHolder.folderName);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Clicking any row prints the device's system data directory path to standard output,
		// whichever row was clicked.
		File f = Environment.getDataDirectory();
		System.out.println(f.getPath());
	}

	class FolderManagerHolder {
		TextView folderItemText;
		RadioButton folderItemRadio;

		String folderName;
	}

}

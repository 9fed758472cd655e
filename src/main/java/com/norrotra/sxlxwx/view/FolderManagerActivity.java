/*
 * Shows the folder_manager layout with its list filled by a FolderManagerAdapter rooted at "/";
 * the activity only connects that adapter to the list view.
 */
package com.norrotra.sxlxwx.view;

import android.os.Bundle;
import android.widget.ListView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.FolderManagerAdapter;

public class FolderManagerActivity extends BaseActivity {
    private FolderManagerAdapter folderManagerAdapter;
    private ListView folderManagerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_manager);
        folderManagerList = (ListView) findViewById(R.id.folderManagerList);
        folderManagerAdapter = new FolderManagerAdapter(this, "/");
        folderManagerList.setAdapter(folderManagerAdapter);
    }

}

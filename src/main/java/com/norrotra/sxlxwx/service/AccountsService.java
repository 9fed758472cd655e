/*
 * Builds an account-selection dialog for the exam screen once per instance and shows the same
 * dialog on later calls. The list is an XML asset parsed by SaxXMLReader into a List and shown
 * through SelectAccountsAdapter. cancelAlertDialog closes it.
 */
package com.norrotra.sxlxwx.service;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.adapter.SelectAccountsAdapter;
import com.norrotra.sxlxwx.view.ConductExamActivity;
import com.norrotra.sxlxwx.xml.sax.SaxXMLReader;

import java.util.List;

/**
 * 会计科目选择：分录题的科目输入框点击后弹出科目列表，选中的科目由ConductExamHandle.selectedAccounts填入
 */
public class AccountsService {
	private ConductExamActivity conductExamActivity;
	private AlertDialog alertDialog;

	public AccountsService(ConductExamActivity conductExamActivity) {
		this.conductExamActivity = conductExamActivity;
	}

	/**
	 * 显示科目选择对话框，科目数据来自资源文件
	 */
	public void showAccounts() {
		// The dialog is built lazily and cached, so the asset is read only on the first call.
		if (alertDialog == null) {
			View view = conductExamActivity.getLayoutInflater().inflate(R.layout.select_accounts, null);
			ListView listView = (ListView) view.findViewById(R.id.selectAccountsListId);
			try {
				List accounts = (List) SaxXMLReader.getObject(conductExamActivity.getAssets().open(
						conductExamActivity.getString(R.string.accountsFileName)));
				listView.setAdapter(new SelectAccountsAdapter(conductExamActivity, accounts));
			} catch (Exception e) {
				e.printStackTrace();
			}
			alertDialog = new AlertDialog.Builder(conductExamActivity).setTitle(R.string.accountsAlertTitle)
					.setView(view).create();
		}
		alertDialog.show();
	}

	/**
	 * 关闭科目选择对话框
	 */
	public void cancelAlertDialog() {
		// Does nothing before the first showAccounts or when the dialog is already closed.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
		}
	}
}

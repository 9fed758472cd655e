/*
 * Dialog button listener that cancels the dialog whichever button was pressed.
 */
package com.norrotra.sxlxwx.event;

import android.content.DialogInterface;

public class DialoClickListener implements DialogInterface.OnClickListener{


	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}

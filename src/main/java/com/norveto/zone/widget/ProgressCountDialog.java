package com.norveto.zone.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Horizontal progress dialog that counts items done, shown as "done/max" and a percentage.
 */
public class ProgressCountDialog extends ProgressDialog {

	public ProgressCountDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setIndeterminate(false);
		setCancelable(false);
	}
}

package com.norveto.zone.widget;

import android.content.Context;

/**
 * Confirm/cancel dialog over the warning-dialog layout. Call show() before the setters. Each button
 * reports to its listener, then the dialog dismisses itself.
 */
public class ConfirmDialog extends MyCustomTransparentDialog implements
		MyCustomTransparentDialog.OnTransparentDialogClickListener {

	/** Told when the ok button is pressed. */
	public interface ConfirmListener {
		void onConfirm();
	}

	/** Told which button was pressed. */
	public interface OnDialogClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}

	private ConfirmListener confirmListener;
	private OnDialogClickListener dialogClickListener;

	public ConfirmDialog(Context context, boolean isIconWarnShow) {
		super(context, isIconWarnShow);
		setOnTransparentDialogClickListener(this);
	}

	public void setOkText(int resId) {
		setConfirmBtnText(resId);
	}

	public void setCancelText(int resId) {
		setCancelBtnText(resId);
	}

	public void setContentText(int resId) {
		setMessage(resId);
	}

	public void setPositiveText(int resId) {
		setConfirmBtnText(resId);
	}

	public void setNegativeText(int resId) {
		setCancelBtnText(resId);
	}

	public void setConfirmListener(ConfirmListener listener) {
		this.confirmListener = listener;
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.dialogClickListener = listener;
	}

	@Override
	public void onConfirmBtnClick() {
		if (confirmListener != null) {
			confirmListener.onConfirm();
		}
		if (dialogClickListener != null) {
			dialogClickListener.onPositiveClick();
		}
		dismiss();
	}

	@Override
	public void onCancelBtnClick() {
		if (dialogClickListener != null) {
			dialogClickListener.onNegativeClick();
		}
		dismiss();
	}
}

/*
 * Shows a warning dialog with a message, an optional icon, and confirm and cancel text views whose
 * clicks go to a listener the caller supplies. The layout is only inflated in onCreate, which runs
 * when the dialog is first shown. The view fields are null until then, so the message, button and
 * icon setters need that step to have happened first. The icon flag has to come through the
 * constructor, because initView reads it when it applies the default icon.
 */
package com.norveto.zone.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveto.zone.R;

public class MyCustomTransparentDialog extends Dialog implements
        android.view.View.OnClickListener {

	// 接口定义
	public interface OnTransparentDialogClickListener {

		/**
		 * 点击取消按钮时回调
		 */
		void onCancelBtnClick();

		/**
		 * 点击确定按钮时回调
		 */
		void onConfirmBtnClick();
	}

	/**
	 * Optional; while it is null, button clicks are ignored.
	 */
	private OnTransparentDialogClickListener mDialogClickListener;
	private ImageView iv_warning;
	private TextView tv_warning;
	private TextView tv_confirm;
	private TextView tv_cancel;
	private View line1;

	/**
	 * Defaults to false, so the icon keeps its layout state unless the two-argument constructor
	 * sets this.
	 */
	private boolean isIconWarnShow;

	public MyCustomTransparentDialog(Context context) {
		this(context, R.style.TransparentDialog);
	}

	/**
	 * @param isIconWarnShow
	 *            是否显示warn图标
	 */
	public MyCustomTransparentDialog(Context context, boolean isIconWarnShow) {
		this(context);
		// This is set after the delegated constructor returns, which is still before onCreate, so
		// initView sees the value.
		this.isIconWarnShow = isIconWarnShow;
	}

	public MyCustomTransparentDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyCustomTransparentDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_warning);

		initView();
		// 监听
		initListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_warning = (ImageView) findViewById(R.id.icon_iv);
		tv_warning = (TextView) findViewById(R.id.warn_tv);
		tv_confirm = (TextView) findViewById(R.id.sure_tv);
		tv_cancel = (TextView) findViewById(R.id.cancel_tv);

		//divider line
		line1 = findViewById(R.id.v_line1);
		// Applies the default icon, which only takes effect when the icon flag was set at
		// construction.
		setWarningIcon(R.drawable.icon_circlewarning);

	}

	/**
	 * 设置事件监听器
	 */
	private void initListener() {
		tv_confirm.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	/**
	 * 使warn图标显示,图标更换,默认为no icon
	 * 
	 * @param warnId
	 */
	public void setWarningIcon(int warnId) {
		// When the flag is false the call does nothing, and the icon view keeps whatever
		// visibility the layout gives it.
		if (isIconWarnShow) {
			iv_warning.setVisibility(View.VISIBLE);
			iv_warning.setImageResource(warnId);
		}
	}

	/**
	 * 设置消息内容
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		tv_warning.setText(message);
	}

	/**
	 * 设置消息内容
	 * 
	 * @param resId
	 */
	public void setMessage(int resId) {
		tv_warning.setText(resId);
	}

	public void setMessageTextColor(int resId) {
		tv_warning.setTextColor(resId);
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param btnName
	 */
	public void setConfirmBtnText(String btnName) {
		tv_confirm.setText(btnName);
	}

	/**
	 * 设置确定按钮
	 * 
	 * @param resId
	 */
	public void setConfirmBtnText(int resId) {
		tv_confirm.setText(resId);
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param btnName
	 */
	public void setCancelBtnText(String btnName) {
		tv_cancel.setText(btnName);
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param resId
	 */
	public void setCancelBtnText(int resId) {
		tv_cancel.setText(resId);
	}

	/**
	 * 设置点击回调
	 * 
	 * @param listener
	 */
	public void setOnTransparentDialogClickListener(
			OnTransparentDialogClickListener listener) {
		this.mDialogClickListener = listener;
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View view) {
		// Routes by view id; only the two views registered in initListener send clicks here.
		switch (view.getId()) {
		case R.id.cancel_tv:
			if (mDialogClickListener != null) {
				mDialogClickListener.onCancelBtnClick();
			}
			break;

		case R.id.sure_tv:
			if (mDialogClickListener != null) {
				mDialogClickListener.onConfirmBtnClick();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 只显示一个按钮
	 * @param resId Int
	 */
	public void hideCancelButton(int resId) {
		// Hides the confirm view and its divider, leaving the cancel view as the single button
		// with the given text; its clicks still reach onCancelBtnClick.
		tv_confirm.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
		tv_cancel.setText(resId);
	}

}

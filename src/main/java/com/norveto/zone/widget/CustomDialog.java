/*
 * A modal AlertDialog with a title, a message and up to two text buttons; any part whose string is
 * empty is hidden. Button clicks are passed to a DialogClickListener together with the dialog
 * itself, and the dialog does not dismiss itself. The window is sized to five sixths of the
 * display width, and neither back presses nor outside touches close it. Only the full constructor
 * supplies the strings and the listener that onCreate and onClick need.
 */
package com.norveto.zone.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveto.zone.R;

public class CustomDialog extends AlertDialog implements View.OnClickListener{
    private String title;
    private String content;
    private String leftBtnText;
    private String rightBtnText;
    private Context mContext;
    private LinearLayout titleFrame,contentFrame,bottomFrame;
    private TextView dialogTitle,dialogContent,dialogLeft,dialogRight;
    private DialogClickListener listener;
    public CustomDialog(Context context) {
        super(context);
        this.mContext=context;
    }
    /**
     * All four strings and the listener are read when the dialog is created and clicked, so this
     * is the constructor that makes the dialog usable.
     */
    public CustomDialog(Context context, int theme, String title, String content, String leftBtnText, String rightBtnText, DialogClickListener listener) {
        super(context, theme);
        this.mContext = context;
        this.title = title;
        this.content = content;
        this.leftBtnText = leftBtnText;
        this.rightBtnText = rightBtnText;
        this.listener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_custom_dialog);

        titleFrame = (LinearLayout) findViewById(R.id.dialog_title_frame);
        contentFrame = (LinearLayout) findViewById(R.id.dialig_content_frame);
        bottomFrame = (LinearLayout) findViewById(R.id.dialog_bottom_frame);
        dialogTitle = (TextView) findViewById(R.id.tv_dialog_title);
        dialogContent = (TextView) findViewById(R.id.tv_dialog_content);
        dialogLeft = (TextView) findViewById(R.id.tv_dialog_left);
        dialogRight = (TextView) findViewById(R.id.tv_dialog_right);

        initView();
        initDialog();

        dialogLeft.setOnClickListener(this);
        dialogRight.setOnClickListener(this);
    }


    private void initView() {
        // content must not be null, because equals is called on it. The other strings are compared
        // with the literal first, so a null one simply leaves its view shown.
        if (content.equals("")) {
            contentFrame.setVisibility(View.GONE);
        }
        if ("".equals(title)) {
            titleFrame.setVisibility(View.GONE);
        }
        if ("".equals(leftBtnText)) {
            dialogLeft.setVisibility(View.GONE);
        }
        if ("".equals(rightBtnText)) {
            dialogRight.setVisibility(View.GONE);
        }
        // The whole button row goes only when both button texts are empty. With one empty, just
        // that button is hidden.
        if ("".equals(leftBtnText) && "".equals(rightBtnText)) {
            bottomFrame.setVisibility(View.GONE);
        }

        dialogTitle.setText(title);
        dialogContent.setText(content);
        dialogLeft.setText(leftBtnText);
        dialogRight.setText(rightBtnText);

    }

    /**
     * 根据屏幕设置dialog宽度
     */
    private void initDialog() {
        // 设置点击屏幕Dialog不消失
        this.setCanceledOnTouchOutside(false);
        //设置返回键无效
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A first back press (repeat count 0) is consumed, so the dialog stays open; held
                // repeats fall through to default handling.
                if(keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){
                    return true;
                }else{
                    return false;
                }
            }
        });
        // 根据屏幕设置dialog宽度
        WindowManager m = this.getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Integer division happens first, so a 1080 px display gives 1080/6*5=900 and a 1000 px
        // one gives 166*5=830.
        p.width = d.getWidth() / 6 * 5;
        this.getWindow().setAttributes(p); // 设置生效
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_left:
                // listener must be set, because it is called without a check; closing the dialog
                // is left to the listener.
                listener.onLeftBtnClick(this);
                break;
            case R.id.tv_dialog_right:
                listener.onRightBtnClick(this);
                break;
            default:
                break;
        }
    }

    public interface DialogClickListener {
        void onRightBtnClick(Dialog dialog);
        void onLeftBtnClick(Dialog dialog);
    }


}

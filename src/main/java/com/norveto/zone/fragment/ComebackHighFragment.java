/*
 * Text-entry page for the return height. initData reads RTL_ALT divided by 100 for display, plus
 * FENCE_ALT_MAX as a cap. On confirm, the typed number must lie in 15–80. If it is also above the
 * cap, it is lowered to the cap and a dialog asks before sending it; otherwise it goes straight to
 * the listener. Empty or out-of-range input only shows a toast.
 */
package com.norveto.zone.fragment;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.MyCustomTransparentDialog;

/**
 * 返航高度
 *
 */
public class ComebackHighFragment extends BaseFragment {
    private TextView tv_title, tv_detail;
    private EditText ev_value;
    /**
     * Inclusive bounds for the typed value; the range toast labels them in m.
     */
    private int MinValue = 15;
    private int MaxValue = 80;
    private int value = 0;
    /**
     * Cap from FENCE_ALT_MAX, compared directly with the typed value.
     */
    private int ALTiValue = 0;

    private Button confirm;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.limithigh_layout01, null);
        tv_title = (TextView) view.findViewById(R.id.limitheight_title);
        tv_detail = (TextView) view.findViewById(R.id.tv_detail);
        confirm = (Button) view.findViewById(R.id.confirm);
        ev_value = (EditText) view.findViewById(R.id.ev_value);
        return view;
    }

    @Override
    protected void initData() {
        tv_title.setText(R.string.drone_setting_backhigh);
        tv_detail.setText(R.string.back_high);
        // Integer division for display: a stored 3000 shows as 30.
        value = AeeApplication.getInstance().GetFlightValue("RTL_ALT")/100;
        ALTiValue = AeeApplication.getInstance().GetFlightValue("FENCE_ALT_MAX");
        SetValue();
    }

    public void SetValue() {

        ev_value.setText("" + value);
        Log.i("AEE", "SetValue ivalue=" + value);
    }

    @Override
    protected void initListener() {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = getResources().getString(R.string.waypoint_hint);
                if (TextUtils.isEmpty(ev_value.getText().toString().trim())) {
                    ToastUtil.showInfoCenter(String.format(str, getResources().getString(R.string.drone_setting_backhigh)), true);
                    return;
                }

                value = Integer.parseInt(ev_value.getText().toString().trim());

                if ((MinValue <= value) && (value <= MaxValue)) {
                    // With a cap of 50, typing 60 passes the range check, is lowered to 50, and
                    // waits for the dialog.
                    if(value > ALTiValue)
                    {
                        // value is overwritten before the dialog, so the send and SetValue both
                        // use the capped number. Cancel leaves value capped, but the field still
                        // shows what was typed.
                        value=ALTiValue;
                        str= String.format(getResources().getString(R.string.limit_bh),ALTiValue);
                        ShowConfirmDialog(str);
                    }
                    else
                    {
                        if (listener != null) {
                            listener.onRefresh(FragmentFactory.FRAGMENT_COMEBACKHIGH, "" + value);
                        }
                    }
                } else {
                    ToastUtil.showInfoCenter(
                            String.format(getResources().getString(R.string.value_limit),
                                    getResources().getString(R.string.drone_setting_backhigh),
                                    MinValue + "m",MaxValue +"m"
                            ), true);
                }
            }
        });
    }

    /**
     * Shows a confirm/cancel dialog with the given message. Confirm sends the current value and
     * refreshes the field; cancel only dismisses.
     */
    private void ShowConfirmDialog(String str)
    {
        final MyCustomTransparentDialog mTransparentDialog = new MyCustomTransparentDialog(getActivity(), false);
        mTransparentDialog.show();

        mTransparentDialog.setMessageTextColor(getResources().getColor(R.color.white));
        mTransparentDialog.setCancelBtnText(R.string.cancel);
        mTransparentDialog.setConfirmBtnText(R.string.sure);
        mTransparentDialog.setMessage(str);
        mTransparentDialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                if (listener != null) {
                    listener.onRefresh(FragmentFactory.FRAGMENT_COMEBACKHIGH, "" + value);
                    // Runs only when a listener exists, so the field shows the capped value only
                    // after it has been sent.
                    SetValue();
                }
                mTransparentDialog.dismiss();
            }

            @Override
            public void onCancelBtnClick() {
                mTransparentDialog.dismiss();
            }
        });
    }
}

/*
 * Text-entry page for the CIRCLE_RADIUS setting, shown divided by 100. initData loads and displays
 * the value. The confirm button sends the typed number to the listener when it is in 20–100,
 * otherwise shows a toast naming the allowed range; empty input shows a prompt instead.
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

/**
 * 设置跟随范围
 *
 */
public class LimitFollowMeSpaceFragment extends BaseFragment {
    private TextView tv_title, tv_detail;
    private EditText ev_value;
    private int iValue = 0;
    /**
     * Inclusive bounds for the typed value; the toast labels them in m.
     */
    private int MinValue = 20;
    private int MaxValue = 100;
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

        tv_detail.setText(R.string.followmelimit);
        tv_title.setText(R.string.drone_setting_followmelimit);
        iValue = AeeApplication.getInstance().GetFlightValue("CIRCLE_RADIUS");
        // Integer division: a stored 2550 shows as 25.
        iValue = iValue / 100;
        SetValue();
    }

    /**
     * Shows iValue in the field without rereading the setting.
     */
    public void SetValue() {
        ev_value.setText("" + iValue);
        Log.i("AEE", "SetValue ivalue=" + iValue);

    }

    @Override
    protected void initListener() {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String str = getResources().getString(R.string.waypoint_hint);
                if (TextUtils.isEmpty(ev_value.getText().toString().trim())) {
                    ToastUtil.showInfoCenter(String.format(str, getResources().getString(R.string.drone_setting_followmelimit)), true);

                    return;
                }

                // Sent as typed, without multiplying back by 100.
                iValue = Integer.parseInt(ev_value.getText().toString().trim());

                // Both ends are inclusive: 20 and 100 are sent, while 19 and 101 raise the range
                // toast.
                if ((MinValue <= iValue) && (iValue <= MaxValue)) {
                    if (listener != null) {
                        listener.onRefresh(FragmentFactory.FRAGMENT_FOLLOWME_LIMITSPACE, "" + iValue);
                    }

                } else {
                    ToastUtil.showInfoCenter(
                            String.format(getResources().getString(R.string.value_limit),
                                    getResources().getString(R.string.drone_setting_followmelimit),
                                    MinValue + "m", MaxValue + "m"
                            ), true);
                }
            }
        });

    }

}

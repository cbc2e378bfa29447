/*
 * Settings page with two seek bars for battery alarm percentages; the first spans 30–99 and the
 * second 10–99. initData loads both starting values from the application's PowerAlterValue array
 * and remembers them. On release, each bar converts its percentage into a share of a fixed 7000
 * and checks it against a flight setting; the first bar is also checked against the battery's
 * present capacity. An accepted value goes to the listener as text offset by 100 for the first bar
 * and by 200 for the second. A refused value shows a toast and snaps the bar back to the last
 * accepted value.
 */
package com.norveto.zone.fragment;

import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.utils.ToastUtil;

/**
 * 电池异常页面
 *
 */
public class BatteryAlarmFragment extends BaseFragment {
    /**
     * Progress p maps to FIRST_MIN + p, so setMax(69) gives 30–99.
     */
    private static int FIRST_MIN = 30;
    /**
     * Same offset for the second bar: progress 0–89 maps to 10–99.
     */
    private static int SECOND_MIN = 10;
    private int iFirstValue = 0;
    private int iSecondValue = 0;

    /**
     * Last accepted values, used to restore a bar when a new value is refused; they change only
     * when a listener receives the new value.
     */
    private int oldiFirstValue = 0;
    private int oldiSecondValue = 0;

    private View rootView;
    private SeekBar sbFirst;
    private SeekBar sbSecond;
    private TextView tv_one, tv_two;

    @Override
    protected View initView() {
        rootView = View.inflate(getActivity(), R.layout.batteryalarm_layout1, null);
        return rootView;
    }

    @Override
    protected void initData() {

        sbFirst = (SeekBar) rootView.findViewById(R.id.sb_alarm_one);
        sbSecond = (SeekBar) rootView.findViewById(R.id.sb_alarm_two);

        sbFirst.setMax(99 - FIRST_MIN);
        sbSecond.setMax(99 - SECOND_MIN);

        tv_one = (TextView) rootView.findViewById(R.id.tv_one);
        tv_two = (TextView) rootView.findViewById(R.id.tv_two);

        //保存原有值,设置时可能会失败；
        sbFirst.setProgress(AeeApplication.getInstance().PowerAlterValue[0] - FIRST_MIN);
        oldiFirstValue = AeeApplication.getInstance().PowerAlterValue[0];
        sbSecond.setProgress(AeeApplication.getInstance().PowerAlterValue[1] - SECOND_MIN);
        oldiSecondValue = AeeApplication.getInstance().PowerAlterValue[1];
        tv_one.setText(AeeApplication.getInstance().PowerAlterValue[0] + "%");
        tv_two.setText(AeeApplication.getInstance().PowerAlterValue[1] + "%");

        Log.i("AEE","电池异常：" + AeeApplication.getInstance().PowerAlterValue[0] + "//" + AeeApplication.getInstance().PowerAlterValue[1]);

    }

    @Override
    protected void initListener() {
        sbFirst.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // initData sets progress before this listener exists, so iFirstValue is read from the
            // bar here as well as in onProgressChanged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                iFirstValue = FIRST_MIN + seekBar.getProgress();
                // The bar number sits in the hundreds digit: 40% becomes 140.
                int iTag = iFirstValue + 100;
                int iCapacity = 7000;
                // Integer share of the fixed 7000: 40% gives 7000*40/100 = 2800.
                int iCapacityValue = (iCapacity * iFirstValue) / 100;

                // A missing setting reads as 0, which skips this check.
                int iMinBatPer = GetFlightValue("FS_CRITICAL_BATT");

                if (iMinBatPer > 0) {
                    if (iCapacityValue < iMinBatPer) {
                        ToastUtil.showInfo(R.string.battery_alert1, true);
                        // Restoring progress fires onProgressChanged, which also resets
                        // iFirstValue and the label to the old value.
                        sbFirst.setProgress(oldiFirstValue - FIRST_MIN);
                        return;
                    }
                }
                // The value is also refused when the battery's present capacity is below the
                // computed amount.
                if (AeeApplication.getInstance().biData.getCapacity() < iCapacityValue) {
                    ToastUtil.showInfo(R.string.battery_alert1, true);
                    sbFirst.setProgress(oldiFirstValue - FIRST_MIN);
                    return;
                }

                String strValue = "" + iTag;
                if (listener != null) {
                    oldiFirstValue = iFirstValue;
                    listener.onRefresh(FragmentFactory.FRAGMENT_BATTERYALARM, strValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_one.setText((FIRST_MIN + progress) + "%");

                iFirstValue = FIRST_MIN + progress;
            }
        });

        sbSecond.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            iSecondValue = SECOND_MIN + seekBar.getProgress();
            // Second-bar tags are in the 200s: 20% gives 220 and a computed amount of 1400.
            int iTag = iSecondValue + 200;
            int iCapacity = 7000;
            int iCapacityValue = (iCapacity * iSecondValue) / 100;

            int iMinBatPer = GetFlightValue("FS_LOW_BATT");

            if (iMinBatPer > 0) {
                // The opposite direction from the first bar: this value is refused when its amount
                // is above FS_LOW_BATT.
                if (iCapacityValue > iMinBatPer) {
                    ToastUtil.showInfo(R.string.battery_alert, true);
                    sbSecond.setProgress(oldiSecondValue - SECOND_MIN);
                    return;
                }
            }


            String strValue = "" + iTag;
            if (listener != null) {
                oldiSecondValue = iSecondValue;
                listener.onRefresh(FragmentFactory.FRAGMENT_BATTERYALARM, strValue);
            }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_two.setText((SECOND_MIN + progress) + "%");

                iSecondValue = SECOND_MIN + progress;
            }
        });
    }

    public int GetFirstValue() {
        return iFirstValue;
    }

    public int GetSecondValue() {
        return iSecondValue;
    }

    /**
     * Reads a flight setting by key and truncates it toward zero, so "12.9" gives 12 and an absent
     * key gives 0. A non-numeric string makes Float.valueOf throw NumberFormatException.
     */
    private int GetFlightValue(String strKey) {
        int iValue = 0;
        String strV = AeeApplication.getInstance().FlightSettings.get(strKey);
        if (null == strV) {
            iValue = 0;
        } else {
            float fV = Float.valueOf(strV).floatValue();
            iValue = (int) fV;
        }
        return iValue;
    }
}

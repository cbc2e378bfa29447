/*
 * Seek bar page for the PILOT_GMB_SPD flight value, limited to 1–5. The value is read from the
 * application in both initView and initData. SetValue puts it on the bar and the label, and each
 * drag updates iValue. Releasing the bar sends the value to the listener only when it differs from
 * the last one sent.
 */
package com.norveto.zone.fragment;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;

/**
 * 云台速度
 *
 */
public class CloudSpeedFragment extends BaseFragment {
    private TextView tv_title, hight;
    private SeekBar seekBar;
    /**
     * Progress 0–4 maps to 1–5 by adding MIN_VALUE.
     */
    private static final int MAX_VALUE = 5;
    private static final int MIN_VALUE = 1;
    private int iValue = 1;
    /**
     * Last value sent; a release with no change sends nothing.
     */
    private int oldValue = 1;

    @Override
    protected View initView() {
        View view =  View.inflate(getActivity(), R.layout.limithigh_layout_001, null);
        tv_title = (TextView) view.findViewById(R.id.limitheight_title);
        seekBar = (SeekBar) view.findViewById(R.id.sb_limitheight);
        hight = (TextView) view.findViewById(R.id.tv_value);

        iValue = AeeApplication.getInstance().GetFlightValue("PILOT_GMB_SPD");
        oldValue = iValue;
        return view;
    }

    @Override
    protected void initData() {
        tv_title.setText(R.string.drone_setting_cloudspeed);
        iValue = AeeApplication.getInstance().GetFlightValue("PILOT_GMB_SPD");
        oldValue = iValue;
        SetValue();
    }

    public void SetValue() {
        seekBar.setMax(MAX_VALUE - 1);
        // Values at or below the minimum show as progress 0, while the label still shows the raw
        // value.
        if (iValue > MIN_VALUE) {
            seekBar.setProgress(iValue - MIN_VALUE);
        } else {
            seekBar.setProgress(0);
        }
        hight.setText("" + iValue);
    }

    @Override
    protected void initListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (oldValue == iValue) {
                    return;
                }


                if (listener != null) {
                    listener.onRefresh(FragmentFactory.FRAGMENT_CLOUDSPEED, "" + iValue);
                    // Recorded only after a listener receives it, so with no listener each release
                    // tries again.
                    oldValue = iValue;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                iValue = MIN_VALUE + progress;
                hight.setText("" + iValue);
            }
        });

    }
}

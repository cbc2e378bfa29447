/*
 * Read-only battery page that fills its text views from the application's biData and refreshes
 * them every second. initView finds the views, fills them once, and starts a Handler loop whose
 * runnable calls initData and reposts itself. onDestroyView removes the runnable, so the loop
 * stops along with the view. Voltages are divided by 1000 and shown with one decimal. The
 * temperature has 2731 subtracted, is clamped at 0, and is shown in tenths.
 */
package com.norveto.zone.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;

import java.text.DecimalFormat;

/**
 * 电池信息
 *
 */
public class BatteryInfoFragment extends BaseFragment {
    private View rootView;
    private TextView tv_dumperengy1, tv_dumperengy2, tv_dumperengy3, tv_voltage, tv_temperature, tv_energy, tv_capacity, tv_circle, tv_life;
    private Handler handler;
    private String strShow = "";

    @Override
    protected View initView() {
        rootView = View.inflate(getActivity(), R.layout.batteryinfo_layout, null);
        tv_dumperengy1 = (TextView) rootView.findViewById(R.id.tv_dumperengy1);
        tv_dumperengy2 = (TextView) rootView.findViewById(R.id.tv_dumperengy2);
        tv_dumperengy3 = (TextView) rootView.findViewById(R.id.tv_dumperengy3);

        tv_voltage = (TextView) rootView.findViewById(R.id.tv_voltage);
        tv_temperature = (TextView) rootView.findViewById(R.id.tv_temperature);
        tv_energy = (TextView) rootView.findViewById(R.id.tv_energy);
        tv_capacity = (TextView) rootView.findViewById(R.id.tv_capacity);
        tv_circle = (TextView) rootView.findViewById(R.id.tv_circle);
        tv_life = (TextView) rootView.findViewById(R.id.tv_life);
        initData();

        handler = new Handler();
        handler.postDelayed(runnable, 1000);
        return rootView;
    }

    /**
     * Reposts itself every 1000 ms; each run reads fresh values from biData on the main-thread
     * Handler.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            initData();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Divides by 1000 and formats with one decimal: 3700 becomes "3.7". Values under 1000 lose the
     * leading zero, so 500 gives ".5".
     */
    private String dblToStr(int iValue) {
        float dblValue = (float) (iValue / 1000.0);
        DecimalFormat df = new DecimalFormat("##.0");//format 返回的是字符串
        return df.format(dblValue);
    }

    /**
     * Same format in tenths: 253 becomes "25.3".
     */
    private String tempToStr(int i) {
        float dblValue = (float) (i / 10.0);
        DecimalFormat df = new DecimalFormat("##.0");//format 返回的是字符串
        return df.format(dblValue);
    }

    @Override
    protected void initData() {
        // Index 0 fills the voltage view and indexes 1–3 fill the three dumperengy views, so the
        // array needs at least four entries.
        int[] data = AeeApplication.getInstance().biData.GetVol();

        tv_dumperengy1.setText(dblToStr(data[1]) + "V");
        tv_dumperengy2.setText(dblToStr(data[2]) + "V");
        tv_dumperengy3.setText(dblToStr(data[3]) + "V");

        tv_voltage.setText(dblToStr(data[0]) + "V");

        strShow = AeeApplication.getInstance().biData.getTotalCapacity() + "mAH";
        tv_capacity.setText(strShow);

        strShow = AeeApplication.getInstance().biData.getCapacity() + "mAH";
        tv_energy.setText(strShow);

        strShow = AeeApplication.getInstance().biData.GetChargeCycles() + "";
        tv_circle.setText(strShow);

        int temper = AeeApplication.getInstance().biData.GetTemperature();
        // Subtract the offset, then clamp negatives to 0: a raw 2981 gives 250, shown as 25.0℃.
        temper = temper - 2731;
        temper = (temper >= 0) ? temper : 0;
        strShow = tempToStr(temper) + "℃";
        tv_temperature.setText(strShow);

        strShow = AeeApplication.getInstance().biData.GetLife() + "%";
        tv_life.setText(strShow);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onDestroyView() {
        // handler is null if initView never ran.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroyView();
    }
}

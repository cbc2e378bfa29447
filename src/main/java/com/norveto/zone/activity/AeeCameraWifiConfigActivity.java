/*
 * Reads a new network name and password from three fields when the save control is clicked. It
 * validates them in order, stopping at the first failure with a toast, then sends the pair as one
 * command through the shared command channel. The reply callback shows a restart notice on any
 * non-null reply and a failure notice otherwise.
 */
package com.norveto.zone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norveto.zone.R;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.utils.ToastUtil;

/**
 * wifi 配置
 *
 */
public class AeeCameraWifiConfigActivity extends BaseActivity {
    private EditText et_ssid;
    private EditText et_password;
    private EditText confirm_password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aeecamera_wificonfig);
        initView();
    }

    private void initView() {
        et_ssid = (EditText) findViewById(R.id.new_ssid);
        et_password = (EditText) findViewById(R.id.new_password);
        confirm_password  = (EditText) findViewById(R.id.confirm_password);
    }

    private void saveWifiConfig() {
        String ssid = et_ssid.getText().toString();
        String password = et_password.getText().toString();
        String confirm_pw = confirm_password.getText().toString();

        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.showInfo(R.string.new_ssid_is_empty, true);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showInfo(R.string.new_password_is_empty, true);
            return;
        }

        if (TextUtils.isEmpty(confirm_pw)) {
            ToastUtil.showInfo(R.string.confirm_password_is_empty, true);
            return;
        }

        // Length is checked after the emptiness checks, so a 7-character password reaches here and
        // is rejected, while 8 or more passes on to the equality check.
        if (password.length() < 8 || confirm_pw.length() < 8) {
            ToastUtil.showInfo(R.string.password_is_too_short, true);
            return;
        }

        if (!TextUtils.equals(confirm_pw, password)) {
            ToastUtil.showInfo(R.string.password_is_not_consistent, true);
            return;
        }

        // The name and password are joined by a single separator character into one payload string
        // for the command.
        String content = ssid + "\u0024" + password;
        SendMsg sendMsg = new SendMsg(2049, content, null);

        ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
            @Override
            public void returnInfo(Object info) {
                ReceiveMsg resultBack = (ReceiveMsg) info;

                if (resultBack != null) {
                    ToastUtil.showInfo(R.string.wifi_restart, true);
                } else {
                    ToastUtil.showInfo(R.string.failed, true);
                }

            }
        }, sendMsg);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the save control is handled; other ids are ignored here after the base class has
        // had its turn.
        switch (v.getId()) {
            case R.id.save:
                saveWifiConfig();
                break;
        }
    }


}

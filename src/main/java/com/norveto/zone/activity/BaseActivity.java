/*
 * Base for the app's activities. On creation it registers the activity with the application,
 * creates a Handler whose callback is the activity, and applies the language stored in
 * preferences. It applies that language again on resume, restart and configuration change.
 * switchLanguage maps the stored code to a locale, pushes it into the resources configuration and
 * writes the code back. Subclasses such as AutoCalibrationTwoActivity override onClick.
 */
package com.norveto.zone.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.utils.PreferenceUtil;

import java.util.Locale;

public class BaseActivity extends FragmentActivity implements Handler.Callback, View.OnClickListener {
    public Handler mHandler;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler(this);
        mContext = this;
        AeeApplication.getInstance().addActivity(this);
        // PreferenceUtil has to be initialised before the language is read just below.
        PreferenceUtil.init(this);
        String language = PreferenceUtil.getString("language", "default");
        switchLanguage(language);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String language = PreferenceUtil.getString("language", "default");
        switchLanguage(language);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        String language = PreferenceUtil.getString("language", "default");
        switchLanguage(language);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String language = PreferenceUtil.getString("language", "default");
        switchLanguage(language);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Codes other than en, zh, cs, default and ja leave the locale unchanged, yet the
     * configuration is still updated and the code is still stored. The code "default" takes the
     * JVM default locale.
     */
    protected void switchLanguage(String language) {
        Resources resources = getResources(); // 获得res资源对象
        Configuration config = resources.getConfiguration(); // 获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
        if (language.equals("en"))
            config.locale = Locale.ENGLISH;
        else if (language.equals("zh"))
            config.locale = Locale.SIMPLIFIED_CHINESE;
        else if (language.equals("cs"))
            config.locale = new Locale("cs", "CZ");
        else if (language.equals("default"))
            config.locale = Locale.getDefault();
        else if (language.equals("ja"))
            config.locale = Locale.JAPANESE;
        resources.updateConfiguration(config, dm); // language更改完成后，更新配置
        PreferenceUtil.commitString("language", language);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler fall back to its own handleMessage, so messages are
        // ignored unless a subclass overrides this method.
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}

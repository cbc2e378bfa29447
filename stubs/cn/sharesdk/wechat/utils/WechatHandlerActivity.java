// Stand-in for ShareSDK's WechatHandlerActivity: the activity WeChat calls back into; with no WeChat here it has nothing to handle and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    /** WeChat asks this app for a message. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows a message from this app. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}

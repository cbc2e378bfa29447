/*
 * Answers WeChat requests through ShareSDK's handler activity. A request for an app message just
 * starts this app through its package launch intent, and a shown message is toasted only when it
 * carries a WXAppExtendObject.
 */
package com.norveto.zone.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * 处理微信发出的向第三方应用请求app message
	 * <p>
	 * 这里仅仅只是打开自己而已
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg)
	{
		// 获取当前包名 
		String packageName = (getPackageName()); 
		// 获取该包名下的启动Activity 
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName); 
		// 启动 
		startActivity(intent);
	}
	
	/**
	 * 处理微信向第三方应用发起的消息
	 * <p>
	 * 此处只是做一个简单的Toast显示而以，并不做任何的数据存储或传递
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg)
	{
		// A null message, or any other media type, is ignored.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}

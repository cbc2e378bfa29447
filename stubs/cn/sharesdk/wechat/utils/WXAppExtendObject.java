// Stand-in for ShareSDK's WeChat WXAppExtendObject: holds an app message payload.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}

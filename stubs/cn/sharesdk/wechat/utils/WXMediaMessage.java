// Stand-in for ShareSDK's WeChat WXMediaMessage: holds a message's values.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    /** The payload of a message. */
    public interface IMediaObject {
    }
}

/*
 * The test builds WXEntryActivity and calls its WeChat callbacks directly. A request for a message
 * must start ProductActivity. A shown message without a payload must show no toast, and one with a
 * WXAppExtendObject must toast that object's extInfo.
 */
package com.norveto.zone.wxapi;

import android.content.Intent;

import com.norveto.zone.activity.ProductActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** WeChat's callbacks into WXEntryActivity: a request opens the app, a shown message toasts its text. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void callbacksOpenTheLauncherAndShowTheMessage() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onGetMessageFromWXReq(new WXMediaMessage());
        Intent opened = shadowOf(entry).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), opened.getComponent().getClassName());

        WXMediaMessage message = new WXMediaMessage();
        entry.onShowMessageFromWXReq(message);
        // The first call is made with mediaObject still null.
        assertNull("no payload, no toast", ShadowToast.getLatestToast());
        WXAppExtendObject app = new WXAppExtendObject();
        app.extInfo = "open camera 3";
        // The same message is reused, now with a payload.
        message.mediaObject = app;
        entry.onShowMessageFromWXReq(message);
        assertEquals("open camera 3", ShadowToast.getTextOfLatestToast());
    }
}

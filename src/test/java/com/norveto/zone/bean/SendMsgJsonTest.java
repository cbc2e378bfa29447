/*
 * Checks the camera link's JSON in both directions. SendMsg.toJson output is compared as exact
 * strings, and ResolveJson.resolveNormalInfo is fed replies, with checkRval, the param type,
 * options and permission checked on the ReceiveMsg it returns.
 */
package com.norveto.zone.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.ResolveJson;

import org.junit.Test;

/** Camera link JSON: requests from SendMsg, replies through ResolveJson into ReceiveMsg. */
public class SendMsgJsonTest {

	@Test
	public void requestsBecomeTheLinkJson() {
		// Null param and type are left out of the JSON, while an empty string is kept as
		// "param":"".
		assertEquals("{\"msg_id\":257,\"token\":0}", new SendMsg(257, 0, null, null).toJson());
		assertEquals("{\"msg_id\":1,\"token\":3,\"param\":\"\",\"type\":\"get_dv_bat\"}",
				new SendMsg(1, 3, "", "get_dv_bat").toJson());
		// The param stays a quoted string even when it holds digits.
		assertEquals("{\"msg_id\":1794,\"token\":3,\"param\":\"16\"}", new SendMsg(1794, 3, "16", null).toJson());
	}

	@Test
	public void repliesParseIntoReceiveMsg() {
		ReceiveMsg login = ResolveJson.resolveNormalInfo("{\"rval\":0,\"msg_id\":257,\"param\":1}", ReceiveMsg.class);
		assertTrue(ResolveJson.checkRval(login, 257));
		// A bare JSON number in param comes back as an Integer; a quoted one stays a String.
		assertTrue(login.getParam() instanceof Integer);
		assertEquals(1, Integer.parseInt(login.getParam().toString()));

		ReceiveMsg bat = ResolveJson.resolveNormalInfo(
				"{\"rval\":0,\"msg_id\":1,\"type\":\"get_dv_bat\",\"param\":\"80\"}", ReceiveMsg.class);
		assertEquals("get_dv_bat", bat.getType());
		assertEquals("80", (String) bat.getParam());
		// checkRval needs both rval 0 and a matching msg_id: this reply is for msg_id 1, so asking
		// for 2 fails.
		assertFalse(ResolveJson.checkRval(bat, 2));

		ReceiveMsg options = ResolveJson.resolveNormalInfo("{\"rval\":0,\"msg_id\":9,\"param\":\"key_tone\","
				+ "\"options\":[\"on\",\"off\"],\"permission\":\"settable\"}", ReceiveMsg.class);
		assertEquals("settable", options.getPermission());
		assertArrayEquals(new String[] { "on", "off" }, AppUtil.getStringArray(options.getOptions()));

		ReceiveMsg failed = ResolveJson.resolveNormalInfo("{\"rval\":-4,\"msg_id\":513}", ReceiveMsg.class);
		// Here the msg_id matches but rval is -4, so the check still fails.
		assertFalse(ResolveJson.checkRval(failed, 513));
		// Truncated JSON yields null rather than an exception.
		assertNull(ResolveJson.resolveNormalInfo("{\"rval\":0,\"msg_", ReceiveMsg.class));
	}
}

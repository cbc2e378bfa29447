/*
 * Builds frames with the SendSetPara and FollowMePara beans, checks their trailing CRC against an
 * independent X.25 computation, then feeds them to MVLinkData.GetListData. One test checks
 * lengths, fields and a byte-for-byte round trip; the other flips single bits and checks that only
 * the damaged frame is dropped.
 */
package com.norveto.zone.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norveto.zone.utils.Hex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/** Frames built by the beans parse back through MVLinkData.GetListData with their CRC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MVLinkDataFrameTest {

	/** Bitwise CRC-16/MCRF4XX (X.25) over bytes 1..N+5, then the MAVLink extra byte. */
	private static int x25(byte[] frame, int extra) {
		// Copies from byte 1 to one short of the end: for the 11-byte control frame that is 9
		// bytes, whose last slot is then overwritten with the extra byte.
		byte[] data = Arrays.copyOfRange(frame, 1, frame.length - 1);
		data[data.length - 1] = (byte) extra;
		int crc = 0xFFFF;
		for (byte value : data) {
			crc ^= value & 0xFF;
			for (int k = 0; k < 8; k++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
		}
		return crc;
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.write(p, 0, p.length);
		return out.toByteArray();
	}

	private static byte[] controlOtherFrame() {
		// SetContent rewrites this content, as the parsed frame later carries a different third
		// byte.
		SendSetPara para = new SendSetPara(15, new byte[] { (byte) 0x80, 0x01, 0x01 });
		para.SetPitch(0x80);
		para.SetFly(true);
		para.SetContent();
		return para.toSendBytes();
	}

	private static byte[] followMeFrame() {
		FollowMePara fm = new FollowMePara(86, new byte[53]);
		fm.SetXY(225000000L, 1139000000L);
		fm.SetAlt(12.5f);
		fm.SetContent();
		return fm.toSendBytes();
	}

	@Test
	public void beanFramesParseBackWithTheirCrc() {
		byte[] control = controlOtherFrame();
		byte[] follow = followMeFrame();
		// Each frame is its payload plus 8 bytes: 3 + 8 = 11 and 53 + 8 = 61.
		assertEquals(11, control.length);
		assertEquals(61, follow.length);
		// The CRC sits in the last two bytes, low byte first: control[9] and control[10] for the
		// 11-byte frame.
		assertEquals(x25(control, 0), (control[9] & 0xFF) | (control[10] & 0xFF) << 8);
		assertEquals(x25(follow, 5), (follow[59] & 0xFF) | (follow[60] & 0xFF) << 8);

		// Two leading bytes come before the first frame, so GetListData must skip data that does
		// not start a frame.
		List<MVLinkData> list = MVLinkData.GetListData(concat(new byte[] { 0x00, 0x13 }, control, follow));
		assertEquals(2, list.size());

		MVLinkData first = list.get(0);
		assertEquals(15, first.cmdType);
		// length is the whole frame size, 11, not the 3-byte payload.
		assertEquals(11, first.length);
		assertArrayEquals(new byte[] { (byte) 0x80, 0x01, 0x05 }, first.cmdContent);

		MVLinkData second = list.get(1);
		assertEquals(86, second.cmdType);
		assertEquals(53, second.cmdContent.length);
		// Latitude and longitude come back as unsigned 32-bit values at payload offsets 4 and 8,
		// with the altitude float at offset 12.
		assertEquals(225000000, Hex.u32ToInt(4, second.cmdContent));
		assertEquals(1139000000, Hex.u32ToInt(8, second.cmdContent));
		assertEquals(12.5f, Hex.byte32ToFloat(12, second.cmdContent), 0f);
		// Re-encoding the parsed frame must reproduce the sent bytes exactly.
		assertArrayEquals(follow, second.toSendBytes());
	}

	@Test
	public void corruptedCrcIsRejected() {
		byte[] control = controlOtherFrame();
		byte[] follow = followMeFrame();
		// Flipping a bit of the control frame's CRC high byte drops only that frame; the follow
		// frame after it still parses.
		control[control.length - 1] ^= 0x01;
		List<MVLinkData> list = MVLinkData.GetListData(concat(control, follow));
		assertEquals(1, list.size());
		assertEquals(86, list.get(0).cmdType);

		// Index 20 lies inside the follow frame's payload, so the stored CRC no longer matches and
		// nothing is returned.
		follow[20] ^= 0x40;
		assertTrue(MVLinkData.GetListData(follow).isEmpty());
	}
}

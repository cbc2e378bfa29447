/*
 * Each time the screen resumes and the application reports a camera connection, this sends a
 * change-directory command for a fixed media path over the shared command channel. Only from that
 * command's non-null reply does it send a list command, and it passes any listing in that reply to
 * FileAttr.getFileAttr. The two requests are chained through callbacks, so the listing always
 * follows a confirmed directory change.
 */
package com.norveto.zone.activity;

import android.os.Bundle;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.bean.FileAttr;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;


public class AeeCameraPlaybackActivity extends BaseActivity {

	/**
	 * Written from the reply callback; volatile so a value set there is visible to whichever
	 * thread reads it.
	 */
	volatile boolean cdDirectory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cdFileDirecyory();
	}

	/**
	 * change current directory to path
	 */
	private void cdFileDirecyory() {
		if (AeeApplication.getInstance().isConnectCamera) {
			String path = "/tmp/SD0/DCIM/100MEDIA/";
			SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_CD, path, null);

			ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
				@Override
				public void returnInfo(Object info) {

					ReceiveMsg msg = (ReceiveMsg) info;
					if (msg != null) {
						cdDirectory = true;
						getFileList();
					} else {
						cdDirectory = false;
					}

				}
			}, sendMsg);

			// The listing is requested from the CD reply once it arrives. A null reply clears the flag.
		}
	}

	/**
	 * list contents of directory
	 */
	private void getFileList() {
		SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_LS, null, null);

		ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
			@Override
			public void returnInfo(Object info) {

				ReceiveMsg msg = (ReceiveMsg) info;
				if (msg != null) {
					Object object = msg.getListing();
					// A reply whose listing is null is dropped without further action.
					if (object != null) {
						FileAttr.getFileAttr(object);
					}
				}

			}
		}, sendMsg);

	}

}

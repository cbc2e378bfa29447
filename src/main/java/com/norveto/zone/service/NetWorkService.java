/*
 * An IntentService whose onHandleIntent does nothing, so each delivered intent has no effect.
 */
package com.norveto.zone.service;

import android.app.IntentService;
import android.content.Intent;

public class NetWorkService extends IntentService {
	public NetWorkService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}
}

package com.norveto.zone.bean;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotix.wificam.customer.type.d;

/**
 * Progress of one camera file download in the S91 download list, shaped like S91DownloadBean.
 * status: 1 waiting, 2 downloading, 3 done. The views stay null until the row binds them.
 */
public class DownloadTask {

	public d file;
	public long fileSize;
	public long curFileLength;
	public int progress;
	public int status = 1;
	public ProgressBar progressBar = null;
	public TextView stateText = null;
	public TextView progressText = null;

	public DownloadTask(d file, long fileSize, long curFileLength, int progress) {
		this.file = file;
		this.fileSize = fileSize;
		this.curFileLength = curFileLength;
		this.progress = progress;
	}
}

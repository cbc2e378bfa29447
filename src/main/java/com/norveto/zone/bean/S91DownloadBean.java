/*
 * Holds the state of one ICatchFile download as public mutable fields: total and received byte
 * counts, a progress value, a state code starting at 1, and the ProgressBar and TextViews that
 * display it.
 */
package com.norveto.zone.bean;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.icatchtek.reliant.customer.type.ICatchFile;

public class S91DownloadBean {


    public ICatchFile file = null;

    public long fileSize = 0L;
    public long curFileLength = 0L;

    public long progress = 0L;

    public int downloadState = 1;

    public ProgressBar progressBar = null;
    public TextView tv_progress = null;
    public TextView tv_downloadState = null;


    public S91DownloadBean(ICatchFile ifile, long filesize, long currentfileLength, int progress){
        this.file = ifile;
        this.fileSize = filesize;
        this.curFileLength = currentfileLength;
        // The int progress is widened into the long field.
        this.progress = progress;
    }

}

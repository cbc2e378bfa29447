package com.lannotix.wcmapp3.Activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.activity.BaseActivity;
import com.norveto.zone.bean.DownloadTask;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.widget.ConfirmDialog;
import com.lannotix.wcmapp3.camera.FileManager;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wcmapp3.global.controller.DownloadController;
import com.lannotix.wificam.customer.type.d;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads the files listed in AeeApplication.downloadFiles one at a time. Task status 1 means
 * waiting, 2 means downloading and 3 means done. Statuses 1 and 2 count as pending on back press.
 */
public class AeeS91DownloadActivity extends BaseActivity
{
    private ImageView previewImage;

    private ListView fileListView;

    private DownloadListAdapter fileAdapter;

    private LinkedList<d> mediaFiles;

    private DownloadController cameraController;

    private ExecutorService downloadExecutor;

    private Future<Object> downloadFuture;

    Timer progressTimer;

    ArrayList<com.norveto.zone.bean.DownloadTask> downloadTasks = new ArrayList<com.norveto.zone.bean.DownloadTask>();

    d currentFile;

    long currentFileSize;

    FileManager fileManager = FileManager.getInstance();

    int currentIndex = 0;

    boolean hasPendingDownloads;

    boolean deleteRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_layout);
        findViews();
        initData();
        bindListeners();
    }

    private void findViews() {
        previewImage = (ImageView) findViewById(R.id.dl_video_thumbnail_image);
        fileListView = (ListView) findViewById(R.id.download_list);

    }

    private void initData() {
        ExitApp.getInstance().addActivity(this);
        cameraController = new DownloadController(uiHandler);
        cameraController.setMessageType(74);
        mediaFiles = AeeApplication.getInstance().downloadFiles;
        // With no files, the adapter, executor and timer are never created.
        if(mediaFiles.size() == 0)
            return;
        for (int i = 0; i < mediaFiles.size(); i++) {
            com.norveto.zone.bean.DownloadTask downloadTask
              = new com.norveto.zone.bean.DownloadTask(mediaFiles.get(i), mediaFiles.get(i).f(), 0, 0);
            // The local name is the text after the first "T" of d(), followed by c(). d() must
            // contain a "T"; for example, "abcTxyz" gives "xyz".
            String videoName = mediaFiles.get(i).d().split("T")[1];
            File file = new File(AeeConstants.DOWNLOAD_PATH + "/" + videoName +mediaFiles.get(i).c());
            // a local file of full size counts as downloaded
            if (file.exists()) {
                // Only a local file whose length equals the camera size f() counts as done. A
                // shorter or longer file is queued again.
                if (file.length() == mediaFiles.get(i).f())
                    downloadTask.status = 3;
                else
                    downloadTask.status = 1;
            } else {
                downloadTask.status = 1;
            }
            downloadTasks.add(downloadTask);
        }
        fileAdapter = new DownloadListAdapter(this);
        fileListView.setAdapter(fileAdapter);
        // A single worker thread keeps downloads in list order, which the advance of currentIndex
        // in handleMessage relies on.
        downloadExecutor = Executors.newSingleThreadExecutor();
        downloadFuture = downloadExecutor.submit(new DownloadRunnable(this), null);
        progressTimer = new Timer();
        // Progress updates start at once and repeat every 110 ms.
        progressTimer.schedule(new ProgressTimerTask(this), 0, 110);
    }

    private void bindListeners() {
        previewImage.setOnClickListener(new PreviewClickListener(this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                com.norveto.zone.bean.DownloadTask task = (com.norveto.zone.bean.DownloadTask) msg.obj;
                if (task.progressBar != null)
                    downloadTasks.get(currentIndex).status = 2;
                // Progress 100 moves currentIndex to the next file and resets the size of the file
                // in progress.
                if(task.progress == 100){
                    currentIndex++;
                    if(task.stateText != null){
                        task.stateText.setText(R.string.downloaded);
                        task.progressBar.setVisibility(View.GONE);
                        task.progressText.setVisibility(View.GONE);
                        task.status = 3;
                    }
                    currentFileSize = 0;
                }
                fileAdapter.notifyDataSetChanged();
                break;
            case 4104:
                // Removes the local file of the entry at currentIndex before the app exits.
                String fileName = mediaFiles.get(currentIndex).c();
                String videoName = mediaFiles.get(currentIndex).d().split("T")[1];
                File file = new File(AeeConstants.DOWNLOAD_PATH + "/" + videoName + fileName);
                if (file.exists()) {
                    file.delete();
                }
                deleteRequested = true;
                ExitApp.getInstance().exit();
                break;
        }
        return super.handleMessage(msg);
    }

    final void showCancelDialog() {
        ConfirmDialog progressDialog = new ConfirmDialog(this,false) ;
        progressDialog.show() ;
        progressDialog.setCancelText(R.string.cannel) ;
        progressDialog.setOkText(R.string.ok) ;
        progressDialog.setContentText(R.string.cancel_downloading) ;
        progressDialog.setConfirmListener(new DeleteOkListener(this,progressDialog)) ;
    }

    @Override
    public void onBackPressed() {
        checkPendingDownloads();
        if (hasPendingDownloads)
            showCancelDialog();
        else
            super.onBackPressed();

    }

    final void checkPendingDownloads() {
        // The flag is reset on every call, so a finished queue no longer blocks leaving the
        // screen.
        hasPendingDownloads = false;
        for (int i = 0; i < downloadTasks.size(); i++) {
            if (downloadTasks.get(i).status == 2 || downloadTasks.get(i).status == 1) {
                hasPendingDownloads = true;
                break;
            }
        }
    }
}

/*
 * Downloads a queue of camera files into the local download folder and shows each file's progress
 * in a list. initData pairs each queued file with a task at the same index, marks files already
 * present at full size as done, then starts DownloadRunnable on a single worker thread and
 * ProgressTimerTask on a timer. The worker sets currentFile, currentFileSize and currentIndex for
 * each file it fetches. The timer compares the local file length with the camera size and posts
 * the task to the handler, whose handleMessage updates the row and clears currentFileSize so the
 * worker can move on. Leaving while files are pending goes through a confirm dialog, whose
 * DeleteOkListener stops both threads and removes the partial file.
 */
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
import com.lannotix.wcmapp3.global.event.DownloadController;
import com.lannotix.wificam.customer.type.d;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Downloads the files listed in AeeApplication.downloadList one at a time. Task status 1 means
 * waiting, 2 means downloading and 3 means done. Statuses 1 and 2 count as pending on back press.
 */
public class AeeS91DownloadActivity extends BaseActivity
{
    private ImageView previewImage;

    private ListView fileListView;

    private DownloadListAdapter fileAdapter;

    /**
     * The application's download list object itself; downloadTasks holds one task per entry at the
     * same index.
     */
    private LinkedList<d> mediaFiles;

    private DownloadController eventForwarder;

    private ExecutorService downloadExecutor;

    private Future<Object> downloadFuture;

    /**
     * Runs ProgressTimerTask every 110 ms. It is stopped in onDestroy, on a confirmed cancel, or
     * by the task itself once every task is done.
     */
    Timer progressTimer;

    ArrayList<com.norveto.zone.bean.DownloadTask> downloadTasks = new ArrayList<com.norveto.zone.bean.DownloadTask>();

    /**
     * File the worker is fetching, read by the timer and by DeleteOkListener; it is set to null
     * when a download fails.
     */
    d currentFile;

    /**
     * Camera size of the current file while it is unfinished; handleMessage sets it to 0 on
     * progress 100, which ends the worker's wait.
     */
    long currentFileSize;

    FileManager fileManager = FileManager.getInstance();

    /**
     * Index of the task being downloaded: the worker sets it before each file, and handleMessage
     * advances it when a file reaches 100.
     */
    int currentIndex = 0;

    boolean hasPendingDownloads;

    /**
     * Set on a confirmed cancel or on message 4104; the worker stops at its next check and skips
     * removing a failed file's copy.
     */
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
        eventForwarder = new DownloadController(mHandler);
        eventForwarder.setMessageType(74);
        mediaFiles = AeeApplication.getInstance().downloadList;
        // With an empty queue, no adapter, worker or timer is created; the null checks in
        // onDestroy cover that case.
        if(mediaFiles.size() == 0)
            return;
        for (int i = 0; i < mediaFiles.size(); i++) {
            com.norveto.zone.bean.DownloadTask downloadTask
              = new com.norveto.zone.bean.DownloadTask(mediaFiles.get(i), mediaFiles.get(i).f(), 0, 0);
            // The local name is the second piece of d() split on 'T', followed by c(), the same
            // rule as localFileOf.
            String videoName = mediaFiles.get(i).d().split("T")[1];
            File file = new File(AeeConstants.DOWNLOAD_PATH + "/" + videoName +mediaFiles.get(i).c());
            // a local file of full size counts as downloaded
            if (file.exists()) {
                // A local file with exactly the camera's size is marked done and skipped by the
                // worker; a file of any other length is queued again.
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
        downloadExecutor = Executors.newSingleThreadExecutor();
        // Submitting with a null result wraps the runnable in a Future; shutdownNow interrupts the
        // worker thread.
        downloadFuture = downloadExecutor.submit(new DownloadRunnable(this), null);
        progressTimer = new Timer();
        // Starts at once and repeats every 110 ms.
        progressTimer.schedule(new ProgressTimerTask(this), 0, 110);
    }

    private void bindListeners() {
        previewImage.setOnClickListener(new PreviewClickListener(this));
    }

    @Override
    protected void onDestroy() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (downloadExecutor != null) {
            downloadExecutor.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                com.norveto.zone.bean.DownloadTask task = (com.norveto.zone.bean.DownloadTask) msg.obj;
                // Once getView has bound a row to the task, the task at currentIndex is marked as
                // downloading.
                if (task.progressBar != null)
                    downloadTasks.get(currentIndex).status = 2;
                // At 100 the queue moves on: currentIndex advances, the row switches to the
                // downloaded text, and setting currentFileSize to 0 releases the worker's wait for
                // this file.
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
                // Redraws the list so that getView reapplies progress and state to every visible
                // row.
                fileAdapter.notifyDataSetChanged();
                break;
            case 4104:
                // Removes the local file of the entry at currentIndex, unless it is complete, before the app exits.
                if (currentIndex < mediaFiles.size() && downloadTasks.get(currentIndex).status != 3) {
                    String fileName = mediaFiles.get(currentIndex).c();
                    String videoName = mediaFiles.get(currentIndex).d().split("T")[1];
                    File file = new File(AeeConstants.DOWNLOAD_PATH + "/" + videoName + fileName);
                    if (file.exists()) {
                        file.delete();
                    }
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
        // Back with any waiting or downloading task asks for confirmation; otherwise the screen
        // closes normally.
        checkPendingDownloads();
        if (hasPendingDownloads)
            showCancelDialog();
        else
            super.onBackPressed();

    }

    final void checkPendingDownloads() {
        // The flag is reset first so an earlier result doesn't stick, and the loop stops at the
        // first task with status 1 or 2.
        hasPendingDownloads = false;
        for (int i = 0; i < downloadTasks.size(); i++) {
            if (downloadTasks.get(i).status == 2 || downloadTasks.get(i).status == 1) {
                hasPendingDownloads = true;
                break;
            }
        }
    }

    /** Local path of a camera file in this screen: the time part of its date, then its name. */
    static File localFileOf(d file) {
        String videoName = file.d().split("T")[1];
        return new File(AeeConstants.DOWNLOAD_PATH + "/" + videoName + file.c());
    }

    /** One row per task: name, state, progress bar and percentage, built in code. */
    static class DownloadListAdapter extends android.widget.BaseAdapter {
        private final AeeS91DownloadActivity activity;

        DownloadListAdapter(AeeS91DownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.downloadTasks.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.downloadTasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            RowViews row;
            if (convertView == null) {
                // Rows are built in code and their views kept in the tag, so recycled rows skip
                // building them again.
                row = new RowViews(activity);
                convertView = row.root;
                convertView.setTag(row);
            } else {
                row = (RowViews) convertView.getTag();
            }
            com.norveto.zone.bean.DownloadTask task = activity.downloadTasks.get(position);
            row.nameText.setText(activity.mediaFiles.get(position).c());
            // The task keeps references to whichever row displays it now, and handleMessage writes
            // through them. A recycled row is rebound to its new task on the next getView.
            task.progressBar = row.progressBar;
            task.stateText = row.stateText;
            task.progressText = row.progressText;
            row.progressBar.setProgress(task.progress);
            row.progressText.setText(task.progress + "%");
            // Done tasks hide the bar and percentage; other tasks show them with the stored
            // progress.
            if (task.status == 3) {
                row.stateText.setText(R.string.downloaded);
                row.progressBar.setVisibility(View.GONE);
                row.progressText.setVisibility(View.GONE);
            } else {
                row.stateText.setText("");
                row.progressBar.setVisibility(View.VISIBLE);
                row.progressText.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    static class RowViews {
        final android.widget.LinearLayout root;
        final android.widget.TextView nameText;
        final android.widget.TextView stateText;
        final android.widget.ProgressBar progressBar;
        final android.widget.TextView progressText;

        RowViews(android.content.Context context) {
            // Padding is 8 dp, which is 16 px at density 2.0.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            root = new android.widget.LinearLayout(context);
            root.setOrientation(android.widget.LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            android.widget.LinearLayout top = new android.widget.LinearLayout(context);
            nameText = new android.widget.TextView(context);
            stateText = new android.widget.TextView(context);
            // Width 0 with weight 1 lets the name take whatever space the state text leaves; the
            // bar row works the same way with the percentage.
            top.addView(nameText, new android.widget.LinearLayout.LayoutParams(0,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            top.addView(stateText);
            android.widget.LinearLayout bottom = new android.widget.LinearLayout(context);
            progressBar = new android.widget.ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            progressText = new android.widget.TextView(context);
            bottom.addView(progressBar, new android.widget.LinearLayout.LayoutParams(0,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bottom.addView(progressText);
            root.addView(top);
            root.addView(bottom);
        }
    }

    /** Downloads every waiting file in list order on the single worker thread. */
    static class DownloadRunnable implements Runnable {
        private final AeeS91DownloadActivity activity;

        DownloadRunnable(AeeS91DownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            File dir = new File(AeeConstants.DOWNLOAD_PATH);
            // Creates the download folder on first use.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            for (int i = 0; i < activity.downloadTasks.size(); i++) {
                // Checked before each file, so a cancel or shutdownNow stops the loop between
                // files.
                if (activity.deleteRequested || Thread.currentThread().isInterrupted()) {
                    return;
                }
                com.norveto.zone.bean.DownloadTask task = activity.downloadTasks.get(i);
                // Only tasks with status 1 are fetched; done and downloading tasks are skipped.
                if (task.status != 1) {
                    continue;
                }
                d file = activity.mediaFiles.get(i);
                // The shared fields are set before the download starts, so the timer can report on
                // it.
                activity.currentIndex = i;
                activity.currentFileSize = file.f();
                activity.currentFile = file;
                File local = localFileOf(file);
                boolean ok = activity.fileManager.downloadFile(file, local.getAbsolutePath());
                // The next file starts once the handler has taken this one's 100 (it clears the size).
                long waitUntil = System.currentTimeMillis() + 3000;
                // Polls every 20 ms for up to 3000 ms; after that the next file starts even if the
                // 100 was not handled. An interrupt during the wait ends the worker.
                while (ok && activity.currentFileSize != 0 && System.currentTimeMillis() < waitUntil) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!ok && !activity.deleteRequested) {
                    // A failed file is left waiting; its partial copy is removed.
                    local.delete();
                    // Clearing currentFile and currentFileSize stops the timer reporting on this
                    // file. The task keeps status 1 but is not retried in this run, since the loop
                    // has already passed it.
                    activity.currentFile = null;
                    activity.currentFileSize = 0;
                }
            }
        }
    }

    /** Every 110 ms: the local length against the camera size, posted as what=1 with the task. */
    static class ProgressTimerTask extends java.util.TimerTask {
        private final AeeS91DownloadActivity activity;
        /**
         * Last file reported at 100, kept so that a finished file is not reported again.
         */
        private d reported;

        ProgressTimerTask(AeeS91DownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            d file = activity.currentFile;
            // With nothing new to report, the task cancels itself once every task has status 3;
            // cancel stops only this timer task.
            if (file == null || file == reported) {
                boolean allDone = true;
                for (com.norveto.zone.bean.DownloadTask task : activity.downloadTasks) {
                    if (task.status != 3) {
                        allDone = false;
                    }
                }
                if (allDone) {
                    cancel();
                }
                return;
            }
            // Finds the task from the file's position in the queue.
            int index = activity.mediaFiles.indexOf(file);
            if (index < 0) {
                return;
            }
            com.norveto.zone.bean.DownloadTask task = activity.downloadTasks.get(index);
            long size = file.f();
            long length = localFileOf(file).length();
            // The percentage comes from the local length, so a 2,000,000-byte file with 1,500,000
            // bytes on disk gives 75. A size of 0 or less counts as 100, and values over 100 are
            // capped.
            int progress = size <= 0 ? 100 : (int) (length * 100 / size);
            if (progress > 100) {
                progress = 100;
            }
            // A full-length file is held at 99 while the manager still reports downloading, so 100
            // and the done status are posted only after the transfer ends.
            if (progress == 100 && activity.fileManager.isDownloading()) {
                progress = 99;
            }
            task.progress = progress;
            if (progress == 100) {
                reported = file;
                task.status = 3;
            }
            // Posted on every tick with a file to report, whether or not the progress changed.
            activity.mHandler.obtainMessage(1, task).sendToTarget();
        }
    }

    /** The preview image acts as the back key: ask first while files are still waiting. */
    static class PreviewClickListener implements View.OnClickListener {
        private final AeeS91DownloadActivity activity;

        PreviewClickListener(AeeS91DownloadActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.checkPendingDownloads();
            if (activity.hasPendingDownloads) {
                activity.showCancelDialog();
            } else {
                activity.finish();
            }
        }
    }


    /** Confirmed cancel: stops the running download, removes its partial file and leaves. */
    static class DeleteOkListener implements ConfirmDialog.ConfirmListener {
        private final AeeS91DownloadActivity activity;
        private final ConfirmDialog dialog;

        DeleteOkListener(AeeS91DownloadActivity activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onConfirm() {
            // Set first, so the worker stops at its next check and doesn't run its own failure
            // cleanup.
            activity.deleteRequested = true;
            if (activity.progressTimer != null) {
                activity.progressTimer.cancel();
            }
            // Stops the transfer in the manager, then interrupts the worker thread.
            activity.fileManager.cancelDownload();
            if (activity.downloadExecutor != null) {
                activity.downloadExecutor.shutdownNow();
            }
            d file = activity.currentFile;
            if (file != null) {
                int index = activity.mediaFiles.indexOf(file);
                // The partial file is removed unless its task is done; a file not found in the
                // queue is removed as well.
                if (index < 0 || activity.downloadTasks.get(index).status != 3) {
                    localFileOf(file).delete();
                }
            }
            activity.finish();
        }
    }
}

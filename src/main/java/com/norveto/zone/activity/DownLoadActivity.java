/*
 * Shows the application-wide list of files to download, and fetches each one that is not yet in
 * the gallery directory through xUtils HTTP, at most two at a time. initData marks files already
 * on disk as finished (status 3) and starts a request for each of the others, storing its
 * Cancelable on the FileAttr. Each MyDownloadCallBack is bound to one list index and writes status
 * and byte counts back into that shared list, then refreshes the adapter. The adapter draws every
 * row from those fields. Leaving while any row is downloading asks for confirmation and cancels
 * unfinished requests; onDestroy empties the shared list.
 */
package com.norveto.zone.activity;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.FileAttr;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 类描述：下载下来的个文件显示的界面
 */
public class DownLoadActivity extends BaseActivity {
    private View mRootView;
    private ImageView mIv_lib_back;
    private ListView mDownload_file_list;
    /**
     * Every request is given this executor, so no more than MAX_DOWNLOAD_THREAD downloads run at
     * once and later requests wait in its queue.
     */
    private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
    /**
     * This holds the same list object as AeeApplication's need2DownloadFiles, not a copy, so the
     * status, size and cancelable changes made here, and the clear in onDestroy, are visible to
     * the rest of the application.
     */
    private List<FileAttr> downloadFiles_list;
    private DownLoadAdapter mDownloadAdapter;
    private static final int MAX_DOWNLOAD_THREAD = 2;// 同时下载文件的数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = View.inflate(this, R.layout.activity_download, null);
        setContentView(mRootView);
        // initView must run before initData, because initData attaches the adapter to the ListView
        // that initView looks up.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        mIv_lib_back = (ImageView) findViewById(R.id.iv_download_back);
        mDownload_file_list = (ListView) findViewById(R.id.download_file_list);
    }

    private void initData() {
        downloadFiles_list = AeeApplication.getInstance().need2DownloadFiles;
        mDownloadAdapter = new DownLoadAdapter();
        mDownload_file_list.setAdapter(mDownloadAdapter);
        for (int i = 0; i < downloadFiles_list.size(); i++) {
            // The download is saved straight to the gallery path plus saveName. The same path is
            // tested for existence, used for the ".tmp" cleanup and passed to the media scanner.
            String downloadTarget = AeeConstants.AEE_GALLERY_PATH + File.separator + downloadFiles_list.get(i).getSaveName();
            File file = new File(downloadTarget);
            if (file.exists()) {
                // A file already on disk counts as finished (status 3); no request is made for it.
                downloadFiles_list.get(i).setDownLoadStatus(3);
            } else {
                // The uri may carry several parts joined by "@@"; only the first part is used as
                // the download URL.
                String[] file_is_video = downloadFiles_list.get(i).getUri().split("@@");
                // The callback keeps index i, so the list must not be reordered or shortened while
                // requests are still running.
                MyDownloadCallBack callback = new MyDownloadCallBack(i);
                Callback.Cancelable cancelable = downloadFile(file_is_video[0], downloadTarget, callback);
                downloadFiles_list.get(i).cancelable = cancelable;
            }
        }
    }

    private void initListener() {
        mIv_lib_back.setOnClickListener(new View.OnClickListener() { // 返回键
            @Override
            public void onClick(View v) {
                // Only status 2 (downloading) triggers the confirmation; rows that are waiting,
                // finished, failed or cancelled let the screen close directly.
                boolean b = false;
                for (int i = 0; i < downloadFiles_list.size(); i++) {
                    if (downloadFiles_list.get(i).getDownLoadStatus() == 2) {
                        b = true;
                        break;
                    }
                }
                if (b) {
                    showBackOutDialog();
                } else {
                    finish();
                }
            }
        });
    }

    private void deleteFile(int i) {
        // Removes the ".tmp" file beside the target path, if there is one. It is called after a
        // download is cancelled or fails.
        File file = new File(AeeConstants.AEE_GALLERY_PATH + File.separator + downloadFiles_list.get(i).getSaveName() + ".tmp");
        if (file.exists()) {
            file.delete();
        }
    }

    private Callback.Cancelable downloadFile(String url, String filePath, Callback.CommonCallback<File> callback) {
        File saveFile = new File(filePath);
        // Returns null instead of starting a request when the target already exists. In initData
        // this case was already handled as status 3.
        if (!saveFile.exists()) {
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(filePath);
            params.setExecutor(executor);
            return x.http().get(params, callback);
        }
        return null;
    }

    @Override// 重写onkeyDown事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Uses the same rule as the on-screen back icon. Returning true consumes the key so the
        // activity stays open behind the dialog. Otherwise the default handling runs and closes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean b = false;
            for (int i = 0; i < downloadFiles_list.size(); i++) {
                if (downloadFiles_list.get(i).getDownLoadStatus() == 2) {
                    b = true;
                    break;
                }
            }
            if (b) {
                showBackOutDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showBackOutDialog() {
        MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(this, false);
        dialog.show();
        dialog.setCancelBtnText(R.string.cancel);
        dialog.setConfirmBtnText(R.string.sure);
        dialog.setMessage(R.string.download_cancel_warning);
        dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                dialog.dismiss();
                for (int i = 0; i < downloadFiles_list.size(); i++) {
                    // Cancels every row that is not finished and still has a live request, waiting
                    // rows included. The request's onCancelled callback then marks it status 6 and
                    // deletes its ".tmp" file.
                    if (downloadFiles_list.get(i).getDownLoadStatus() != 3 && downloadFiles_list.get(i).cancelable != null) {
                        downloadFiles_list.get(i).cancelable.cancel();
                        downloadFiles_list.get(i).cancelable = null;
                    }
                }
                finish();
            }

            @Override
            public void onCancelBtnClick() {
                // Dismissing only closes the dialog; all downloads keep running.
                dialog.dismiss();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the shared list is emptied, late results reaching onCancelled, onError or onSuccess
        // fail their index checks and change nothing.
        downloadFiles_list.clear();
    }

    /**
     * Reads every row straight from downloadFiles_list. getItem returns null and getItemId returns
     * 0 for every position, so only getCount and getView matter for display.
     */
    private class DownLoadAdapter extends BaseAdapter {
        private int index = 0;

        @Override
        public int getCount() {
            return downloadFiles_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            // Recycled rows reuse their ViewHolder, so every view that any status branch changes
            // must be set again below.
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = View.inflate(DownLoadActivity.this, R.layout.item_list_download, null);
                viewholder.mIv_file_image = (ImageView) convertView.findViewById(R.id.iv_file_image);
                viewholder.mTv_file_name = (TextView) convertView.findViewById(R.id.tv_file_name);
                viewholder.mTv_file_state = (TextView) convertView.findViewById(R.id.tv_file_state);
                viewholder.mTv_file_progress = (TextView) convertView.findViewById(R.id.tv_file_progress);
                viewholder.mSavetolocation_progressbar = (ProgressBar) convertView.findViewById(R.id.savetolocation_progressbar);
                viewholder.mDownload_cancel = (ImageView) convertView.findViewById(R.id.download_cancel);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }
            // The name shown is the fifth underscore-separated part of saveName, so saveName needs
            // at least five parts. For example, "a_b_c_d_e.jpg" shows "e.jpg".
            viewholder.mTv_file_name.setText(downloadFiles_list.get(position).getSaveName().split("_")[4]);
            String[] videofile = downloadFiles_list.get(position).getUri().split("@@");
            // A URL ending in ".JPG" or ".jpg" is loaded as its own thumbnail; any other file gets
            // the fixed video picture.
            if (videofile[0].endsWith(".JPG") || videofile[0].endsWith(".jpg")) {
                ImageLoader.getInstance().displayImage(videofile[0], viewholder.mIv_file_image);
            } else {
                viewholder.mIv_file_image.setImageResource(R.drawable.download_video_pic);
            }
            // Made visible again here because a recycled view may have been hidden by a finished,
            // cancelled or failed row.
            viewholder.mDownload_cancel.setVisibility(View.VISIBLE);
            int downLoadStatus = downloadFiles_list.get(position).getDownLoadStatus();
            if (downLoadStatus == 2) {
                viewholder.mSavetolocation_progressbar.setVisibility(View.VISIBLE);
                viewholder.mTv_file_progress.setVisibility(View.VISIBLE);
                viewholder.mSavetolocation_progressbar.setMax((int) downloadFiles_list.get(position).totalSize);
                viewholder.mSavetolocation_progressbar.setProgress((int) downloadFiles_list.get(position).currentSize);
                // Integer percent from the byte counts. For example, current 512 and total 2048
                // gives 51200 / 2048 = 25, which is shown as "25%".
                long percent = ((downloadFiles_list.get(position).currentSize) * 100) / downloadFiles_list.get(position).totalSize;// 文件加载百分比
                viewholder.mTv_file_progress.setText(percent + "%");
                viewholder.mTv_file_state.setText(R.string.load_loading);
            } else if (downLoadStatus == 3) {
                viewholder.mSavetolocation_progressbar.setVisibility(View.GONE);
                viewholder.mTv_file_progress.setVisibility(View.GONE);
                viewholder.mTv_file_state.setText(R.string.load_finish);
                viewholder.mDownload_cancel.setVisibility(View.GONE);
            } else if (downLoadStatus == 1) {
                viewholder.mSavetolocation_progressbar.setVisibility(View.GONE);
                viewholder.mTv_file_progress.setVisibility(View.GONE);
                viewholder.mTv_file_state.setText(R.string.load_waitting);
            } else if (downLoadStatus == 6) {
                viewholder.mSavetolocation_progressbar.setVisibility(View.GONE);
                viewholder.mTv_file_progress.setVisibility(View.GONE);
                viewholder.mTv_file_state.setText(R.string.load_cancel);
                viewholder.mDownload_cancel.setVisibility(View.GONE);
            } else if (downLoadStatus == 5) {
                viewholder.mSavetolocation_progressbar.setVisibility(View.GONE);
                viewholder.mTv_file_progress.setVisibility(View.GONE);
                viewholder.mTv_file_state.setText(R.string.load_fail);
                viewholder.mDownload_cancel.setVisibility(View.GONE);
            }
            viewholder.mDownload_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((downloadFiles_list.size() > position) || (downloadFiles_list.size() == position)) {
                        // For a running download only the request is cancelled; the row turns to
                        // status 6 later, when onCancelled fires.
                        if (downloadFiles_list.get(position).getDownLoadStatus() == 2) {
                            if (downloadFiles_list.get(position).cancelable != null) {
                                downloadFiles_list.get(position).cancelable.cancel();
                                downloadFiles_list.get(position).cancelable = null;
                            }
                        } else if (downloadFiles_list.get(position).getDownLoadStatus() == 1) {
                            if (downloadFiles_list.get(position).cancelable != null) {
                                // A waiting row is marked cancelled and redrawn at once rather
                                // than left for a callback, and the queued request is then
                                // cancelled.
                                downloadFiles_list.get(position).setDownLoadStatus(6);
                                downloadFiles_list.get(position).cancelable.cancel();
                                mDownloadAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView mIv_file_image;
            TextView mTv_file_name;
            TextView mTv_file_state;
            TextView mTv_file_progress;
            ProgressBar mSavetolocation_progressbar;
            ImageView mDownload_cancel;
        }
    }

    // XUtils的本身下载request的请求内容
    private class MyDownloadCallBack implements Callback.ProgressCallback<File>, Callback.CommonCallback<File> {

        /**
         * Index into downloadFiles_list of the file this request belongs to.
         */
        private int position;

        public MyDownloadCallBack(int position) {
            this.position = position;
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            // Skips the update if the list was emptied or shortened, for example by onDestroy,
            // before the request ended.
            if (downloadFiles_list != null && downloadFiles_list.size() > 0 && position < downloadFiles_list.size()) {
                downloadFiles_list.get(position).setDownLoadStatus(6);
                mDownloadAdapter.notifyDataSetChanged();
                // Removes the partial ".tmp" file so that no half-written copy stays in the
                // gallery directory.
                deleteFile(position);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (downloadFiles_list != null && downloadFiles_list.size() > 0 && position < downloadFiles_list.size()) {
                // Status 5 shows the row as failed and hides its cancel button.
                downloadFiles_list.get(position).setDownLoadStatus(5);
                mDownloadAdapter.notifyDataSetChanged();
                deleteFile(position);
            }
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onSuccess(File result) {
            if (position < downloadFiles_list.size()) {
                // Status 3 shows the row as finished. Clearing cancelable afterwards keeps the
                // exit dialog from cancelling this request.
                downloadFiles_list.get(position).setDownLoadStatus(3);
                mDownloadAdapter.notifyDataSetChanged();
                downloadFiles_list.get(position).cancelable = null;

                String[] paths = new String[1];
                paths[0] = AeeConstants.AEE_GALLERY_PATH + File.separator + downloadFiles_list.get(position).getSaveName();
                // Asks the media scanner to index the saved file so that gallery apps can find it.
                MediaScannerConnection.scanFile(DownLoadActivity.this, paths, null, null);
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Only updates that report active downloading switch the row to status 2. Every update
            // still stores the sizes and redraws the list, so the progress bar follows each step.
            if (isDownloading) {
                downloadFiles_list.get(position).setDownLoadStatus(2);
            }
            downloadFiles_list.get(position).totalSize = total;
            downloadFiles_list.get(position).currentSize = current;
            mDownloadAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onWaiting() {
            // Marks the row as waiting without a refresh; it appears when the list is next
            // redrawn.
            downloadFiles_list.get(position).setDownLoadStatus(1);
        }
    }
}

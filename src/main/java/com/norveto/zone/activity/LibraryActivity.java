/*
 * Shows a date-grouped grid of photos and videos, taken either from the camera's file list or from
 * the local gallery folder, and lets the user select items to delete, download or share. The list
 * files is shared with AeeApplication. GridItem entries built from it in the same order give each
 * position a date section for the sticky headers. Photo cells load through the Universal Image
 * Loader; video cells get an 80x80 thumbnail from a memory LruCache, then from a DiskLruCache, or
 * else from a frame read with FFmpegMediaMetadataRetriever on an AsyncTask. Deletion runs on a
 * background thread, reports progress in a dialog, and ends with a handler message that prunes
 * files and rebuilds the grid.
 */
package com.norveto.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.FileAttr;
import com.norveto.zone.bean.GridItem;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.DiskLruCache;
import com.norveto.zone.utils.Md5Utils;
import com.norveto.zone.utils.SortFiles;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.utils.UILCacheFileNameGenerator;
import com.norveto.zone.widget.DeleteProgressDialog;
import com.norveto.zone.widget.DotSelectedNumView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * 相册页面
 */
public class LibraryActivity extends BaseActivity {

    private GridView mGridView;
    private ImageView mIv_delete;
    private ImageView mIv_right;
    /**
     * True after select-all was used, so the next tap on mTv_selectAllOrNone clears every
     * selection instead.
     */
    private boolean isSelectAll = false;
    private TextView mTv_select;
    /**
     * True means browse mode, where a tap opens the viewer; false means select mode, where taps
     * toggle selection.
     */
    private boolean isSelected = true;
    /**
     * Count of FileAttr entries marked selected, kept by hand in the tap, select-all and delete
     * paths; it is also the progress maximum and drives the bottom icon states.
     */
    private int selectedNum = 0;
    private DotSelectedNumView mSelectedNumView;
    private Dialog mDelete_Dialog;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Refers to AeeApplication's files or localFiles list itself, so selection flags and removals
     * made here change the application-wide list.
     */
    private List<FileAttr> files = new ArrayList<>();
    /**
     * Filled by the delete thread and read on the UI thread when message 32793 arrives; entries
     * found here are removed from files, then the list is cleared.
     */
    private final List<FileAttr> deletedFiles = new ArrayList<>();
    private ImageView mIv_lib_back;
    /**
     * Source page from the intent; initData and most branches test for "camera_lib", while
     * onResume and the delete thread test for "local_lib".
     */
    private String mFromWhere;
    /**
     * Memory cache of video thumbnails keyed by md5 of the video path or URL.
     */
    private LruCache<String, Bitmap> lruCache;
    /**
     * Running thumbnail tasks keyed by grid position, so deletion and onDestroy can cancel the
     * task for a given index.
     */
    HashMap<Integer, LoadVideoThumbnailAsync> task = new HashMap<>();
    private Bitmap videoBitmap;
    private UILCacheFileNameGenerator mFileNameGenerator;
    private TextView mTv_selectAllOrNone;
    /**
     * Counts the selected camera files the delete loop has reached; the progress dialog shows this
     * value.
     */
    public int start = 0;

    private DiskLruCache diskLruCache;
    /**
     * Camera deletes whose reply was missing or non-zero; shown in a toast and reset to 0 when the
     * delete finishes.
     */
    public int deleteFailCount = 0;
    private FFmpegMediaMetadataRetriever ffmr;
    /**
     * After generateHeaderId this is the same list object as mGirdList, so clearing mGirdList also
     * empties the header data the adapter reads.
     */
    private List<GridItem> mGridItem;
    private List<GridItem> mGirdList = new ArrayList<>();
    /**
     * Set when the share sheet is opened, so the next onResume keeps the list and selection
     * instead of reloading.
     */
    private boolean resumeFromShare = false;
    protected DeleteProgressDialog mProgressDialog;
    private MyAdapter mAdapter;
    protected boolean isLocalFile;
    /**
     * Static grid position restored in onResume and reset to 0 in onDestroy.
     */
    public static int afterScrollPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_library);
        // Views must be bound before initData, which sets the right button image and the grid
        // adapter.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Six columns in landscape and four in portrait; the adapter is refreshed so cells redraw
        // at the new width.
        if (AppUtil.isLand(this)) {
            mGridView.setNumColumns(6);
        } else {
            mGridView.setNumColumns(4);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtil.isLand(this)) {
            mGridView.setNumColumns(6);
        } else {
            mGridView.setNumColumns(4);
        }

        // Returning from the share sheet skips the reload, so the single selected file stays
        // selected.
        if (resumeFromShare) {
            resumeFromShare = false;
        } else {
            mGirdList.clear();
            // The local list is rescanned on every other resume, even for the camera source, so
            // changes to the gallery folder made while this screen was hidden show up.
            AeeApplication.getInstance().localFiles = SortFiles.getDownloadFiles(AeeConstants.AEE_GALLERY_PATH);
            if ("local_lib".equals(mFromWhere)) {
                files = AeeApplication.getInstance().localFiles;
                // With no files the grid is emptied in place and the method returns; when no
                // adapter exists yet it falls through to getGridItem, which then returns false.
                if (AeeApplication.getInstance().localFiles.size() == 0) {
                    if (null != mAdapter) {
                        mGridItem.clear();
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else {
                if (AeeApplication.getInstance().files != null && AeeApplication.getInstance().files.size() == 0) {
                    if (null != mAdapter) {
                        mGridItem.clear();
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
            // Rebuilds the header data and a fresh adapter, then scrolls to afterScrollPosition.
            boolean isSuc = getGridItem(files);
            if (isSuc) {
                mGridItem = generateHeaderId(mGirdList);
                mAdapter = new MyAdapter();
                mGridView.setColumnWidth(6);
                mGridView.setAdapter(mAdapter);
                mGridView.setSelection(afterScrollPosition);
            }
        }
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.library_gv);
        mIv_delete = (ImageView) findViewById(R.id.library_delete_iv);
        mIv_right = (ImageView) findViewById(R.id.library_right_iv);
        mTv_select = (TextView) findViewById(R.id.select_tv);
        mSelectedNumView = (DotSelectedNumView) findViewById(R.id.dotSelectedNumView);
        mIv_lib_back = (ImageView) findViewById(R.id.iv_lib_back);
        mTv_selectAllOrNone = (TextView) findViewById(R.id.tv_done);
    }

    private void initData() {
        /*------------ViedeoThumbnail缓存-------------*/

        //--------------准备内存缓存-----start
        createLruCache();
        //--------------准备内存缓存-----end
        //--------------准备硬盘缓存-----start
        createDiskLruCache();
        //--------------准备硬盘缓存-----end

        /*------------ImageLoader缓存-------------*/
        //缺省图
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_libpic)//加载中显示的图片
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//图片的压缩模式
                .cacheInMemory(true)//启用内存缓存
                .cacheOnDisk(true)//启动磁盘缓存
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型//
                .build();
        //loader实例
        imageLoader = ImageLoader.getInstance();
        mFileNameGenerator = new UILCacheFileNameGenerator();

        // Camera mode points files at the camera list and shows the download icon; otherwise the
        // gallery folder is scanned and the share icon is shown.
        mFromWhere = getIntent().getStringExtra("fromWhere");//哪个页面过来
        if ("camera_lib".equals(mFromWhere)) {
            files = AeeApplication.getInstance().files;
            Log.v("test","20210513-----file size="+files.size());
            mIv_right.setImageResource(R.drawable.btn_download_n);
        } else {
            mIv_right.setImageResource(R.drawable.library_share_unpressed);
            AeeApplication.getInstance().localFiles = SortFiles.getDownloadFiles(AeeConstants.AEE_GALLERY_PATH);
            files = AeeApplication.getInstance().localFiles;
        }
        // When getGridItem returns false no adapter is set here.
        boolean isSuc = getGridItem(files);
        if (isSuc) {
            mGridItem = generateHeaderId(mGirdList);
            mAdapter = new MyAdapter();
            mGridView.setAdapter(mAdapter);
        }
    }

    /**
     * Builds mGirdList with one GridItem per FileAttr in the same order, so grid position n and
     * header entry n describe the same file. Returns false for a null or empty list. It also
     * returns false when any createTime lacks a date part with three dash-separated fields,
     * because the exception is caught before the flag is set; the list may then be partly filled.
     */
    private boolean getGridItem(List<FileAttr> files) {
        boolean isSuc = false;
        if (files != null && files.size() != 0) {
            mGirdList.clear();
            try {
                boolean added = false;
                ListIterator<FileAttr> iterator = files.listIterator();
                while (iterator.hasNext()) {
                    FileAttr next = iterator.next();
                    // The text before the first space is the date; it is split on dashes and
                    // rebuilt from the first three fields, so "2016-11-05" stays "2016-11-05" and
                    // anything after a third dash is dropped.
                    String[] time = next.getCreateTime().split(" ");//2016-11-05 09:26:41

                    String[] s = time[0].split("-");
                    String date = s[0] + "-" + s[1] + "-" + s[2];
                    // The GridItem keeps the file's URI as its name and the date as its header
                    // text.
                    String fileName = next.getUri();
                    GridItem gridItem = new GridItem(fileName, date);
                    mGirdList.add(gridItem);
                    added = true;
                }
                isSuc = added;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuc;
    }

    /**
     * Gives every item a section id by the order in which its date first appears and returns the
     * same list it was given. Example: dates A, A, B, A get ids 1, 1, 2, 1.
     */
    private List<GridItem> generateHeaderId(List<GridItem> mGirdList) {
        HashMap<String, Integer> headerIdGenerator = new HashMap<String, Integer>();
        ListIterator<GridItem> iterator = mGirdList.listIterator();
        while (iterator.hasNext()) {
            GridItem item = iterator.next();
            String name = item.getTime();
            if (!headerIdGenerator.containsKey(name)) {
                // Section ids start at 1, one per date
                item.setSection(headerIdGenerator.size() + 1);
                headerIdGenerator.put(name, headerIdGenerator.size() + 1);
            } else {
                item.setSection(headerIdGenerator.get(name));
            }
        }
        return mGirdList;
    }

    /**
     * Opens the on-disk video thumbnail cache with one value per key, a limit of 10 * 1024 * 1024
     * = 10,485,760 bytes, and the app version code as its version. If open throws, diskLruCache
     * stays null: clearDiskLrucache checks for that, and the thumbnail task catches the resulting
     * exception and returns null.
     */
    private void createDiskLruCache() {
        File cacheDir = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        int versionCode = AppUtil.getAppVersion(mContext);
        try {
            diskLruCache = DiskLruCache.open(cacheDir, versionCode, 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createLruCache() {
        // maxMemory returns a long, which is clamped to Integer.MAX_VALUE before the cast. The
        // cache gets one eighth of it in bytes, e.g. 32 MB for a 256 MB heap, and each entry is
        // weighed by getByteCount; a decoded 80x80 ARGB_8888 thumbnail counts 25,600 bytes.
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        lruCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    private void initListener() {
        selectListener();
        gridViewListener();
        deleteListener();
        downLoadOrShareListener();
        backListener();
        selectAllOrNoneListener();
    }

    private void selectAllOrNoneListener() {
        mTv_selectAllOrNone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only in select mode. When everything is already selected, a tap clears all
                // flags and need2DownloadFiles; otherwise it marks every file and adds it to
                // need2DownloadFiles.
                if (!isSelected) {
                    if (isSelectAll) {
                        for (int i = 0; i < files.size(); i++) {
                            files.get(i).setSelected(false);
                        }
                        AeeApplication.getInstance().need2DownloadFiles.clear();
                        mAdapter.notifyDataSetChanged();
                        mSelectedNumView.setVisibility(View.GONE);
                        selectedNum = 0;
                        setBottomPicStates();
                        mTv_selectAllOrNone.setText(getResources().getString(R.string.library_selectAll));
                    } else {
                        if (files == null || files.size() == 0) return;

                        // need2DownloadFiles is created on demand, and entries are appended to
                        // whatever it already holds; the download button later rebuilds it from
                        // the selected flags.
                        if (AeeApplication.getInstance().need2DownloadFiles == null) {
                            AeeApplication.getInstance().need2DownloadFiles = new ArrayList<FileAttr>();
                        }
                        for (int i = 0; i < files.size(); i++) {
                            files.get(i).setSelected(true);
                            AeeApplication.getInstance().need2DownloadFiles.add(files.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                        mSelectedNumView.setVisibility(View.VISIBLE);
                        mSelectedNumView.setSelectedNum(files.size());
                        selectedNum = files.size();
                        setBottomPicStates();
                        mTv_selectAllOrNone.setText(getResources().getString(R.string.library_selectNone));
                    }
                    // Toggled only in select mode, after the label has been switched.
                    isSelectAll = !isSelectAll;
                }
            }
        });

    }

    /**
     * 返回按钮监听
     */
    private void backListener() {
        mIv_lib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The FileAttr objects belong to the application-wide lists, so both flags are
                // cleared before finishing; otherwise they stay set on the shared objects.
                if (files != null && files.size() != 0) {
                    for (int i = 0; i < files.size(); i++) {
                        files.get(i).isSelectedPre = false;
                        files.get(i).setSelected(false);
                    }
                }
                finish();
            }
        });
    }

    /**
     * 下载 和 分享的监听
     */
    private void downLoadOrShareListener() {
        mIv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera mode downloads every selected file. Local mode shares, but only when
                // exactly one file is selected, so nothing happens with two or more.
                if ("camera_lib".equals(mFromWhere)) {
                    if (selectedNum == 0) {
                        ToastUtil.showInfo(R.string.library_download, true);
                    } else {
                        // The download list is rebuilt from the selected flags, so it matches the
                        // grid whatever select-all appended earlier.
                        AeeApplication.getInstance().need2DownloadFiles.clear();
                        for (int i = 0; i < files.size(); i++) {
                            if (files.get(i).getSelected()) {
                                AeeApplication.getInstance().need2DownloadFiles.add(files.get(i));
                            }
                        }
                        startActivity(new Intent(LibraryActivity.this, DownLoadActivity.class));
                    }
                } else {
                    if (selectedNum == 0) {
                        ToastUtil.showInfo(R.string.library_share, true);
                    } else if (selectedNum == 1) {
                        for (FileAttr fileAttr : files) {
                            if (fileAttr.getSelected()) {
                                // Stops the next onResume from rebuilding the list, which would
                                // drop the selection.
                                resumeFromShare = true;
                                String path = AeeConstants.AEE_GALLERY_PATH + File.separator + fileAttr.getSaveName();
                                // The save name must have at least five underscore-separated
                                // parts; the fifth becomes the share text, and fewer parts throw.
                                String[] split = fileAttr.getSaveName().split("_");
                                String fileType = split[4];
                                ShareSDK.initSDK(LibraryActivity.this);
                                OnekeyShare oks = new OnekeyShare();
                                oks.setTitle(getString(R.string.app_name));
                                oks.setText(fileType);
                                oks.setImagePath(path);
                                oks.show(LibraryActivity.this);
                            }
                        }
                    }

                }
            }

        });
    }

    /**
     * 删除的监听
     */
    private void deleteListener() {
        mIv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows only a hint toast when nothing is selected; otherwise asks for
                // confirmation.
                if (selectedNum == 0) {
                    ToastUtil.showInfo(R.string.library_delete, true);
                } else if (selectedNum != 0) {
                    showDeleteDialog();
                }
            }
        });
    }

    /**
     * 显示是否删除对话框
     */
    private void showDeleteDialog() {
        View deleteDialogView = View.inflate(this, R.layout.deletedialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(deleteDialogView);
        mDelete_Dialog = builder.create();
        //获取Activity窗口 设置Activity显示的位置 大小 以及动画的过程
        Window dialogWindow = mDelete_Dialog.getWindow();
        // The dialog is pinned to the bottom of the screen and uses the DeleteDialogStyle
        // animations.
        dialogWindow.setGravity(Gravity.BOTTOM);
        //设置Dialog跳出动画
        dialogWindow.setWindowAnimations(R.style.DeleteDialogStyle);
        mDelete_Dialog.show();
        // The buttons are looked up in the inflated view after show, then wired to delete or just
        // dismiss.
        TextView confirmTV = (TextView) deleteDialogView.findViewById(R.id.confirmdelete_tv);
        TextView cancelTV = (TextView) deleteDialogView.findViewById(R.id.canceldelete_tv);
        setDeleteDialogListener(confirmTV, cancelTV);
    }

    /**
     * 删除对话框的 确认 取消按钮监听
     */
    private void setDeleteDialogListener(TextView confirmTV, TextView cancelTV) {
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除选中文件
                deleteSelectedFile();
                // Dismisses right after deleteSelectedFile returns; the deletion continues on its
                // own thread behind the progress dialog.
                mDelete_Dialog.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelete_Dialog.dismiss();
            }
        });
    }

    /**
     * Deletes every selected file, either by removing it from the gallery folder or by sending
     * AMBA_DEL_FILE to the camera through ControlCMD, one file at a time. Pending photo loads and
     * video thumbnail tasks are cancelled first, on the UI thread, so they do not write into cells
     * while the list changes. Both paths end with message 32793, whose handler prunes files and
     * rebuilds the grid.
     */
    protected void deleteSelectedFile() {
        // The progress maximum is read from selectedNum here, before the thread starts
        // decrementing it.
        showProgressDialog();
        //停止加载imageloader
        for (int i = 0; i < files.size(); i++) {
            FileAttr fileAttr = files.get(i);
            if (fileAttr.getSaveName().endsWith(".JPG") || fileAttr.getSaveName().endsWith(".jpg")) {
                //删除imageloader 缓存
                if (fileAttr.iva != null) {
                    imageLoader.cancelDisplayTask(fileAttr.iva);
                }
            } else if (fileAttr.getSaveName().endsWith(".MP4") || fileAttr.getSaveName().endsWith(".mp4")) {
                // Thumbnail tasks are keyed by grid position, the same index i used here.
                LoadVideoThumbnailAsync loadVideoThumbnailAsync = task.get(i);
                //取消异步加载
                if (loadVideoThumbnailAsync != null) {
                    loadVideoThumbnailAsync.cancel(true);
                }
            }
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                if ("local_lib".equals(mFromWhere)) {
                    Iterator<FileAttr> iterator = new ArrayList<FileAttr>(files).iterator();
                    // The starting count lets progress show how many files are done; e.g. with 3
                    // selected, after the second successful delete selectedNum is 1 and the
                    // progress is 3 - 1 = 2.
                    int deleteLocalFileCount = selectedNum;
                    while (iterator.hasNext()) {
                        FileAttr temp = iterator.next();
                        if (temp.getSelected()) {
                            String path = AeeConstants.AEE_GALLERY_PATH + File.separator + temp.getSaveName();
                            File file = new File(path);
                            boolean result = file.delete();
                            // A file that cannot be deleted keeps its selected flag and stays
                            // counted in selectedNum.
                            if (result) {
                                selectedNum--;
                                // The iterator walks a copy of files, so this removal leaves
                                // files, shared with AeeApplication.getInstance().localFiles,
                                // to the UI thread, which drops the entries in deletedFiles.
                                iterator.remove();
                                deletedFiles.add(temp);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.setProgress(deleteLocalFileCount - selectedNum);
                                    }
                                });
                                // The cache entries go after the file: a photo's image loader
                                // cache is cleared at once, and a video's thumbnail through
                                // message 32792 on the UI thread.
                                deleteFileCache(temp, temp.getSaveName());
                            }
                        }
                    }
                    // Sent whether or not every delete succeeded.
                    mHandler.sendEmptyMessage(32793);
                } else {
                    // Nothing is sent to the camera unless both connection flags are set;
                    // otherwise the handler only refreshes the grid.
                    if (AeeApplication.getInstance().isConnect && AeeApplication.getInstance().isConnectCamera) {
                        // The live list is walked here, and nothing is removed from it on this
                        // thread.
                        Iterator<FileAttr> iterator = files.iterator();
                        start = 0;
                        boolean isFirst = true;
                        String firstFileName = "";
                        while (iterator.hasNext()) {
                            FileAttr next = iterator.next();
                            // The flags are checked again for each file, and the loop stops once
                            // the connection drops, leaving later files selected.
                            if (AeeApplication.getInstance().isConnectCamera && AeeApplication.getInstance().isConnect) {
                                if (next.isSelected()) {
                                    start++;
                                    String fileNme = next.getName();
                                    // the first selected file is deleted last, after the loop
                                    if (isFirst) {
                                        firstFileName = next.getName();
                                        // Counted as deleted now, although its command is sent
                                        // only after the loop.
                                        selectedNum--;
                                        deletedFiles.add(next);
                                        isFirst = false;
                                        continue;
                                    }

                                    // The cache is cleared before the camera command, whatever the
                                    // command's result.
                                    deleteFileCache(next, fileNme);
                                    SendMsg srndMsg = new SendMsg(AeeConstants.AMBA_DEL_FILE, fileNme, null);
                                    // cmd returns the camera's reply; a null reply or a non-zero
                                    // rval counts as a failure.
                                    ReceiveMsg receiveMsg = ControlCMD.getInstance().cmd(srndMsg);
                                    // A file the camera fails to delete is counted as a failure
                                    // and leaves the list and the selection as well.
                                    selectedNum--;
                                    deletedFiles.add(next);
                                    if (receiveMsg == null || receiveMsg.getRval() != 0) {
                                        deleteFailCount++;
                                    }
                                    // Progress is posted to the UI thread because views must not
                                    // be touched from this thread; each command is followed by a
                                    // pause of 1080 ms.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressDialog.setProgress(start);
                                        }
                                    });
                                    SystemClock.sleep(1080);
                                }
                            } else {
                                break;
                            }
                        }
                        try {
                            TimeUnit.MILLISECONDS.sleep(380);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The first selected file is sent last, after a pause of 380 ms. Its reply
                        // is not checked, so it never adds to deleteFailCount.
                        SendMsg srndMsg = new SendMsg(AeeConstants.AMBA_DEL_FILE, firstFileName, null);
                        ControlCMD.getInstance().cmd(srndMsg);
                        //清除缓存
                        String urlToClearCache = AeeApplication.getInstance().strDownload + firstFileName;
                        if (urlToClearCache.endsWith(".JPG") || urlToClearCache.endsWith(".jpg")) {
                            String imgUriCache = mFileNameGenerator.generate(urlToClearCache);
                            File imgFileCache = SortFiles.getDiskCacheDir(LibraryActivity.this, imgUriCache);
                            if (imgFileCache.exists()) {
                                imgFileCache.delete();
                            }
                        } else {
                            clearDiskLrucache(Md5Utils.md5(urlToClearCache));
                        }
                        // The dialog is dismissed and the finishing message sent from the UI
                        // thread; the handler checks isShowing, so it skips a second dismiss.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                mHandler.sendEmptyMessage(32793);
                            }
                        });
                    } else {
                        mHandler.sendEmptyMessage(32793);
                    }
                }
            }
        }).start();

    }

    /**
     * Clears cached previews for one deleted file. For a photo, the whole image loader memory
     * cache is dropped and the disk file named by mFileNameGenerator from the URI before "@@" is
     * deleted. For any other file, the name goes in message 32792, so the thumbnail entry is
     * removed on the UI thread.
     */
    private void deleteFileCache(FileAttr file, String fileName) {
        if (fileName.endsWith(".JPG") || fileName.endsWith(".jpg")) {
            //清除缓存
            imageLoader.clearMemoryCache();
            String image_uri_ = mFileNameGenerator.generate(file.getUri().split("@@")[0]);
            File disk_cache_ = SortFiles.getDiskCacheDir(LibraryActivity.this, image_uri_);
            if (disk_cache_.exists()) {
                disk_cache_.delete();
            }
        } else {
            Message msg = new Message();
            msg.what = 32792;
            msg.obj = fileName;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the UI thread. Message 32792 drops one video thumbnail from the caches. Message
     * 32793 finishes a delete: it reports failures, removes the deleted entries from files,
     * rebuilds the header data and adapter, and updates the selection count and bottom icons.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 32792://当删除的不是图片的时候
                String fileName = (String) msg.obj;
                // The key is md5 of strDownload plus the name, the key a thumbnail gets when its
                // file is not in the gallery folder.
                String urlToClearCache = AeeApplication.getInstance().strDownload + fileName;
                clearDiskLrucache(Md5Utils.md5(urlToClearCache));
                break;

            case 32793://删除线程结束
                // After a select-all delete, the thumbnail cache directory is deleted and then
                // recreated by mkdirs.
                if (isSelectAll) {
                    File cacheDir = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
                    if (cacheDir.exists()) {
                        cacheDir.delete();
                    }
                    cacheDir.mkdirs();
                }
                if (deleteFailCount != 0) {
                    Toast.makeText(this, getResources().getString(R.string.deletefail) + " " + deleteFailCount, Toast.LENGTH_SHORT).show();
                    deleteFailCount = 0;
                }

                // Only entries in deletedFiles are dropped here: the local files deleted and every
                // camera file the delete reached. The others stay selected and are still counted
                // in selectedNum.
                Iterator<FileAttr> iterator = files.iterator();
                while (iterator.hasNext()) {
                    FileAttr next2 = iterator.next();
                    if (next2.isSelected() && deletedFiles.contains(next2)) {
                        iterator.remove();
                    }
                }
                deletedFiles.clear();
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mGirdList.clear();
                // With files empty, mGridItem is the cleared mGirdList, so getHeaderId falls back
                // to 0 while the adapter reports no items.
                if (files.size() == 0) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    boolean isSuc = getGridItem(files);
                    if (isSuc) {
                        mGridItem = generateHeaderId(mGirdList);
                        mAdapter = new MyAdapter();
                        mGridView.setAdapter(mAdapter);
                    }
                }

                // Failed deletes leave selectedNum above zero, and the counter keeps showing them.
                if (selectedNum == 0) {
                    mSelectedNumView.setVisibility(View.GONE);
                    mIv_delete.setImageResource(R.drawable.library_delete_unpressed);
                    if ("camera_lib".equals(mFromWhere)) {
                        mIv_right.setImageResource(R.drawable.btn_download_n);
                    } else {
                        mIv_right.setImageResource(R.drawable.library_share_unpressed);
                    }
                } else {
                    mSelectedNumView.setSelectedNum(selectedNum);
                }
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Removes one key from the disk thumbnail cache. The whole memory LruCache is emptied as well,
     * so other thumbnails are read from disk again on their next display.
     */
    public void clearDiskLrucache(String key) {
        try {
            lruCache.evictAll();
            if (diskLruCache != null) {
                diskLruCache.remove(key);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示删除时的进度条
     */
    private void showProgressDialog() {
        // One dialog is reused across deletions, and touches outside it cannot dismiss it.
        if (mProgressDialog == null) {
            mProgressDialog = new DeleteProgressDialog(mContext);
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMax(selectedNum);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
    }

    private void gridViewListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check mark is toggled directly in the tapped cell instead of redrawing the
                // whole grid.
                ImageView mIv_selected = (ImageView) view.findViewById(R.id.item_selected_iv);
                // In select mode a tap toggles the file's flag and the counter; in browse mode it
                // opens the viewer at this position with the same source tag.
                if (!isSelected) {
                    if (AeeApplication.getInstance().need2DownloadFiles == null) {
                        AeeApplication.getInstance().need2DownloadFiles = new ArrayList<FileAttr>();
                    }
                    if (!files.get(position).getSelected()) {
                        files.get(position).setSelected(true);
                        mIv_selected.setVisibility(View.VISIBLE);
                        selectedNum++;
                        if (selectedNum != 0) {
                            mSelectedNumView.setVisibility(View.VISIBLE);
                            mSelectedNumView.setSelectedNum(selectedNum);
                        }
                    } else {
                        mIv_selected.setVisibility(View.GONE);
                        files.get(position).setSelected(false);
                        selectedNum--;
                        if (selectedNum == 0) {
                            mSelectedNumView.setVisibility(View.GONE);
                        } else {
                            mSelectedNumView.setSelectedNum(selectedNum);
                        }
                    }
                } else {
                    if ("camera_lib".equals(mFromWhere)) {
                        //去展示相机的照片或者视频
                        Intent intent = new Intent(LibraryActivity.this, ShowPicOrVideoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("fromWhere", "camera_lib");
                        startActivity(intent);
                    } else {
                        //去展示本地的照片或者视频
                        Intent intent = new Intent(LibraryActivity.this, ShowPicOrVideoActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("fromWhere", "local_lib");
                        startActivity(intent);
                    }
                }
                // Runs in both modes, so the delete and right icons match selectedNum.
                setBottomPicStates();
            }
        });

        // Image loading goes on during a normal scroll but pauses during a fling.
        mGridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, true));
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes the same view changes as entering select mode through mTv_select. Here
                // isSelected is set to false rather than toggled, so a long press while already
                // selecting keeps select mode.
                mTv_selectAllOrNone.setVisibility(View.VISIBLE);
                mTv_select.setTextColor(Color.GRAY);
                mTv_select.setText(R.string.dialog_right_text);
                // A long press enters select mode and shows the selection overlay on every cell.
                isSelected = false;
                for (int i = 0; i < files.size(); i++) {
                    files.get(i).isSelectedPre = true;
                }
                mAdapter.notifyDataSetChanged();
                // Returning true consumes the press, so no item click follows it.
                return true;
            }
        });

    }

    private void selectListener() {
        mTv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between browse and select mode. Entering shows the select-all button and
                // the selection overlay on each item. Leaving clears both flags on every file,
                // zeroes selectedNum, hides the counter, and resets the icons and the select-all
                // label.
                if (files != null) {
                    if (isSelected) {
                        mTv_selectAllOrNone.setVisibility(View.VISIBLE);
                        mTv_select.setTextColor(Color.GRAY);
                        mTv_select.setText(R.string.dialog_right_text);
                        for (int i = 0; i < files.size(); i++) {
                            files.get(i).isSelectedPre = true;
                        }
                        if (files.size() != 0) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (files.size() != 0) {
                            mAdapter.notifyDataSetChanged();
                        }
                        mTv_selectAllOrNone.setVisibility(View.GONE);
                        mIv_delete.setImageResource(R.drawable.library_delete_unpressed);
                        if ("camera_lib".equals(mFromWhere)) {
                            mIv_right.setImageResource(R.drawable.btn_download_n);
                        } else {
                            mIv_right.setImageResource(R.drawable.library_share_unpressed);
                        }
                        mTv_select.setTextColor(Color.RED);
                        mTv_select.setText(R.string.lib_select);
                        mSelectedNumView.setVisibility(View.GONE);
                        selectedNum = 0;
                        for (int i = 0; i < files.size(); i++) {
                            files.get(i).setSelected(false);
                            files.get(i).isSelectedPre = false;
                            mAdapter.notifyDataSetChanged();
                        }
                        if (isSelectAll) {
                            isSelectAll = !isSelectAll;
                            mTv_selectAllOrNone.setText(getResources().getString(R.string.library_selectAll));
                        }
                    }
                    isSelected = !isSelected;
                }
            }
        });
    }

    /**
     * 根据选中数量设置底部删除、下载/分享按钮的图片
     */
    private void setBottomPicStates() {
        // Camera mode lights the download icon for any selection. Local mode lights share only for
        // exactly one file, the only case the share button acts on.
        if (selectedNum != 0) {
            mIv_delete.setImageResource(R.drawable.library_delete_pressed);
            if ("camera_lib".equals(mFromWhere)) {
                mIv_right.setImageResource(R.drawable.btn_download_h);
            } else if (selectedNum == 1) {
                mIv_right.setImageResource(R.drawable.library_share_pressed);
            } else {
                mIv_right.setImageResource(R.drawable.library_share_unpressed);
            }
        } else {
            mIv_delete.setImageResource(R.drawable.library_delete_unpressed);
            if ("camera_lib".equals(mFromWhere)) {
                mIv_right.setImageResource(R.drawable.btn_download_n);
            } else {
                mIv_right.setImageResource(R.drawable.library_share_unpressed);
            }
        }
    }

    /**
     * Adapter over files, with header data from mGridItem read at the same position, so both lists
     * must keep the same length and order. Each change to files in this class is followed by
     * rebuilding mGridItem, and usually by a new adapter.
     */
    private class MyAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        @Override
        public int getCount() {
            return files != null ? files.size() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder contentHolder;
            // Cells are recycled; the holder caches the four image views on the view's tag.
            if (convertView == null) {
                convertView = View.inflate(LibraryActivity.this, R.layout.item_library, null);
                contentHolder = new ViewHolder();
                contentHolder.iv_selected = (ImageView) convertView.findViewById(R.id.item_selected_iv);
                contentHolder.iv_selectedpre = (ImageView) convertView.findViewById(R.id.item_selectedpre_iv);
                contentHolder.iv_content = (ImageView) convertView.findViewById(R.id.item_content_iv);
                contentHolder.mIv_play = (ImageView) convertView.findViewById(R.id.iv_play);
                convertView.setTag(contentHolder);
            } else {
                contentHolder = (ViewHolder) convertView.getTag();
            }
            // The play icon and placeholder are reset first, so a recycled cell does not show the
            // previous file's image while the new one loads.
            contentHolder.mIv_play.setVisibility(View.GONE);
            contentHolder.iv_content.setImageResource(R.drawable.loading_libpic);
            if (files.size() > position || files.size() == position) {
                if (files.get(position).isSelectedPre) {
                    contentHolder.iv_selectedpre.setVisibility(View.VISIBLE);
                } else {
                    contentHolder.iv_selectedpre.setVisibility(View.GONE);
                }
            }
            if ("camera_lib".equals(mFromWhere)) {
                /*
                 * 相机的照片地址，格式为 地址@@时间
                 */
                String uri_time = files.get(position).getUri();
                // Part 0 of the "@@" split is the address, which the image loader loads directly.
                String[] split = uri_time.split("@@");

                if (split[0].endsWith(".JPG") || split[0].endsWith(".jpg")) {
                    contentHolder.mIv_play.setVisibility(View.GONE);
                    // The wrapper is kept on the FileAttr so that deletion and onDestroy can
                    // cancel this display task.
                    ImageViewAware iva = new ImageViewAware(contentHolder.iv_content);
                    if (position <= files.size()) {
                        files.get(position).iva = iva;
                        imageLoader.displayImage(split[0], iva, options, new MyLoadingCallback(position));
                    }
                } else {
                    //是视频时，加载视频略缩图
                    String temp = getVideoThumbnailUrl(position);
                    // Tagging both views with the thumbnail path lets the async task find the cell
                    // that still shows this file; a cell recycled for another file carries a
                    // different tag and is left alone.
                    contentHolder.iv_content.setTag(temp);
                    contentHolder.mIv_play.setTag(temp + "play");
                    setVideoThumbnaiFromLruCache(temp, contentHolder.iv_content, contentHolder.mIv_play, position);
                }
            } else {
                /*
                 * 本地的照片地址
                 */
                String urlStr = AeeConstants.AEE_GALLERY_PATH + File.separator + files.get(position).getSaveName();
                if (urlStr.endsWith(".JPG") || urlStr.endsWith(".jpg")) {
                    contentHolder.mIv_play.setVisibility(View.GONE);
                    String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                    imageLoader.displayImage("file:///" + urlStr, contentHolder.iv_content, options, new MyLoadingCallback(position));
                } else {
                    String temp = getVideoThumbnailUrl(position);
                    contentHolder.iv_content.setTag(temp);
                    contentHolder.mIv_play.setTag(temp + "play");
                    setVideoThumbnaiFromLruCache(temp, contentHolder.iv_content, contentHolder.mIv_play, position);
                }
            }
            // The check mark follows the file's selected flag.
            if (files.get(position).getSelected()) {
                contentHolder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                contentHolder.iv_selected.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Returns the section id for the file at this position, or 0 when mGridItem is empty.
         */
        @Override
        public long getHeaderId(int position) {
            if (mGridItem.size() != 0) {
                return mGridItem.get(position).getSection();
            }
            return 0;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder headerHolder;
            View headerStrView = null;
            if (convertView == null) {
                headerHolder = new HeaderViewHolder();
                headerStrView = View.inflate(mContext, R.layout.header, null);
                headerHolder.mTextView = (TextView) headerStrView.findViewById(R.id.header);
                headerStrView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderViewHolder) convertView.getTag();
                headerStrView = convertView;
            }
            // The header text is the date string of the item at this position.
            if (mGridItem.size() != 0) {
                headerHolder.mTextView.setText(mGridItem.get(position).getTime());
            }
            return headerStrView;
        }

        private class ViewHolder {
            ImageView iv_selected;
            ImageView iv_content;
            ImageView iv_selectedpre;
            ImageView mIv_play;
        }

        public class MyLoadingCallback implements ImageLoadingListener {
            private int position;

            public MyLoadingCallback(int position) {
                this.position = position;
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

        }
    }

    public static class HeaderViewHolder {
        public TextView mTextView;
    }

    /**
     * Prefers the downloaded copy in the gallery folder and otherwise uses the camera URL,
     * strDownload plus the file name. The result is both the cell tag and, through md5, the
     * thumbnail cache key, so a video gets a new key once it is downloaded.
     */
    private String getVideoThumbnailUrl(int position) {
        String urlStr = AeeConstants.AEE_GALLERY_PATH + File.separator + files.get(position).getSaveName();
        File file = new File(urlStr);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return AeeApplication.getInstance().strDownload + files.get(position).getName();
        }
    }

    /**
     * A memory hit is shown at once with its play icon; a miss starts a background task, which
     * also checks the disk cache.
     */
    private void setVideoThumbnaiFromLruCache(String url, ImageView videoThumbnail, ImageView play, int position) {
        Bitmap bitmap = lruCache.get(Md5Utils.md5(url));
        if (bitmap != null) {
            videoThumbnail.setImageBitmap(bitmap);
            play.setVisibility(View.VISIBLE);
        } else {
            setVideoThumbnai2DiskLrucache(url, play, position);
        }
    }

    /**
     * Loads one video thumbnail off the UI thread. It reads the disk cache first; on a miss a
     * frame is extracted and written to the cache. The cached PNG is then decoded, kept in
     * lruCache, and placed into the cell still tagged with the path.
     */
    class LoadVideoThumbnailAsync extends AsyncTask<String, Void, Bitmap> {
        private int position;
        private String path = null;
        private String videoTime = "";

        public LoadVideoThumbnailAsync(int position) {
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // path is kept so onPostExecute can find the tagged views.
            path = params[0];
            String url = Md5Utils.md5(path);
            OutputStream outputStream = null;
            Bitmap bitmap = null;
            try {
                // A miss writes a thumbnail through an editor, from the local file when the path
                // exists on disk and from the camera URL otherwise; a failed write is aborted.
                DiskLruCache.Snapshot snapshot = diskLruCache.get(url);
                if (snapshot == null) {
                    DiskLruCache.Editor editor = diskLruCache.edit(url);
                    if (editor != null) {
                        outputStream = editor.newOutputStream(0);
                        File filePath = new File(path);
                        if (filePath.exists()) {
                            if (downloadLocalVideoThumbnai(path, outputStream)) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        } else {
                            if (downloadVideoThumbnai(path, outputStream)) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }
                    }
                    diskLruCache.flush();
                } else {
                    // On a hit the opened stream is only closed; the entry is read again below, so
                    // both branches decode it the same way.
                    snapshot.getInputStream(0).close();
                }
                // A null here, e.g. after an aborted write or when no editor was given, ends the
                // task with no bitmap.
                snapshot = diskLruCache.get(url);
                if (snapshot != null) {
                    InputStream inputStream = snapshot.getInputStream(0);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } else {
                    return null;
                }

                if (bitmap != null) {
                    // Stored under the md5 key that setVideoThumbnaiFromLruCache looks up, so the
                    // next display of this video skips the task.
                    lruCache.put(url, bitmap);
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread and finds the cells by tag, so nothing is set when no visible
            // cell still shows this path.
            ImageView videoThumbnail = (ImageView) mGridView.findViewWithTag(path);
            ImageView play = (ImageView) mGridView.findViewWithTag(path + "play");
            if (videoThumbnail != null && bitmap != null) {
                // The bounds check covers files shrinking through a delete while the task ran.
                if (position < files.size()) {
                    videoThumbnail.setImageBitmap(bitmap);
                    play.setVisibility(View.VISIBLE);
                    files.get(position).bitmap = bitmap;
                }
            }
            // The entry is removed whether or not a bitmap was set.
            task.remove(position);
        }
    }

    /**
     * Starts the task and records it under its position; a later task for the same position
     * replaces the map entry.
     */
    private void setVideoThumbnai2DiskLrucache(String url, ImageView play, int position) {
        LoadVideoThumbnailAsync loadVideoThumbnailAsync = new LoadVideoThumbnailAsync(position);
        loadVideoThumbnailAsync.execute(url);
        task.put(position, loadVideoThumbnailAsync);
    }

    /**
     * Used for videos not in the gallery folder. It reads a frame from the URL, scales it to 80x80
     * and writes it as PNG to the cache stream. It returns false when no frame was read or
     * compress fails, and the caller then aborts the edit.
     */
    public boolean downloadVideoThumbnai(String url, OutputStream outputStream) {
        Bitmap bitmap = null;
        try {
            // The disk cache is checked once more under the md5 key before a frame is extracted.
            DiskLruCache.Snapshot snapshot = diskLruCache.get(Md5Utils.md5(url));
            if (snapshot != null) {
                bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
            } else {
                bitmap = getViedeoThumbnail(url);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        boolean compress = thumbnail != null && thumbnail.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        if (bitmap != null) {
            bitmap.recycle();
        }
        return compress;
    }

    /**
     * Does the same as downloadVideoThumbnai for a local file path, without the extra cache
     * lookup.
     */
    public boolean downloadLocalVideoThumbnai(String filePath, OutputStream outputStream) {
        Bitmap bitmap = null;
        bitmap = getViedeoThumbnail(filePath);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
    }

    /**
     * Takes the closest sync frame at 1000 microseconds into the video and scales it to 80x80. A
     * new retriever is stored in ffmr on each call and released in finally. Only
     * IllegalArgumentException is caught here and gives null; other exceptions reach the caller,
     * where doInBackground catches them.
     */
    private Bitmap getViedeoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        try {
            ffmr = new FFmpegMediaMetadataRetriever();
            ffmr.setDataSource(videoPath);
            Bitmap frameAtTime = ffmr.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frameAtTime != null) {
                // Every frame, whatever its width, is scaled into videoBitmap here.
                videoBitmap = ThumbnailUtils.extractThumbnail(frameAtTime, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                bitmap = videoBitmap;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            ffmr.release();
        }
        return bitmap;
    }

    private Bitmap createVideoThumbnail(String filePath, int kind, int maxSize) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                retriever.setDataSource(filePath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(filePath);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // ignore failures while reading the frame
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) {
            }
        }
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Only the selected flag is cleared here; the overlay flag is cleared in onDestroy.
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).setSelected(false);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the overlay flag on the shared FileAttr objects, resets the saved scroll
        // position, cancels pending photo loads and video thumbnail tasks, and then drops the
        // image loader memory cache.
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).isSelectedPre = false;
            }
            afterScrollPosition = 0;
            for (int i = 0; i < files.size(); i++) {
                FileAttr fileAttr = files.get(i);
                if (fileAttr.getSaveName().endsWith(".JPG") || fileAttr.getSaveName().endsWith(".jpg")) {
                    //删除imageloader 缓存
                    if (fileAttr.iva != null) {
                        imageLoader.cancelDisplayTask(fileAttr.iva);
                    }
                } else if (fileAttr.getSaveName().endsWith(".MP4") || fileAttr.getSaveName().endsWith(".mp4")) {
                    LoadVideoThumbnailAsync loadVideoThumbnailAsync = task.get(i);
                    //取消异步加载
                    if (loadVideoThumbnailAsync != null) {
                        loadVideoThumbnailAsync.cancel(true);
                    }
                }
            }
            imageLoader.clearMemoryCache();
        }
        super.onDestroy();
    }
}

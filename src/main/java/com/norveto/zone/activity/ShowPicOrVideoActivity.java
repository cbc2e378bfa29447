/*
 * Shows a swipeable viewer over a list of FileAttr entries. The "fromWhere" extra picks either the
 * application's camera list or its local list, and each page renders as a zoomable image or a
 * VideoView depending on whether the first "@@"-separated part of its URI ends in .jpg or .JPG.
 * The pager adapter's instantiateItem drives most shared state: it sets mPagerIndex, localPath and
 * isPicture, switches the activity-level title and bottom bars, and for video pages rebinds
 * mVideoView, videoFrame, the animations and the click listeners. Play and pause go through
 * onClick into playVideo, and a Timer polls the playback position every 500 ms to update the seek
 * bar and time label. For camera entries the download button starts an xUtils download with a
 * RemoteViews progress notification, and delete sends a socket command whose reply rebuilds the
 * pager through a handler message; for local entries the same button shares, and delete removes
 * the file directly.
 */
package com.norveto.zone.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.NotificationCompat;
import androidx.viewpager.widget.PagerAdapter;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.FileAttr;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.photoview.LazyViewPager;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.DensityUtil;
import com.norveto.zone.utils.DiskLruCache;
import com.norveto.zone.utils.Md5Utils;
import com.norveto.zone.utils.SortFiles;
import com.norveto.zone.utils.ToastUtil;
import com.norveto.zone.widget.MyCustomTransparentDialog;
import com.norveto.zone.widget.PinchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 浏览图片或者视频界面
 */
public class ShowPicOrVideoActivity extends BaseActivity {

    /**
     * Created in onCreate after initData, and re-anchored to the current page's VideoView every
     * time a video page is instantiated.
     */
    private MediaController mMediaController;
    private VideoView mVideoView;
    /**
     * The same list object held by AeeApplication and by the adapter, not a copy, so a remove made
     * here or in reFreshDeleted is seen by all three holders.
     */
    private List<FileAttr> mFiles;
    private ImageView iv_picDel;
    private ImageView iv_picDownload;
    private LazyViewPager mViewPager;
    private MyVpAdapter adapter;
    private TextView pic_done;
    private RelativeLayout mRl_title;
    private RelativeLayout mRl_bottom;
    private LinearLayout mShow_video_title;
    private LinearLayout mShow_video_bottom;
    private RelativeLayout mShow_pic_title;
    private LinearLayout mShow_pic_bottom;
    private SeekBar mSeekbar_video;
    private ImageView mIv_video_playOrPause;
    private ImageView mIv_video_downLoad;
    private ImageView mIv_video_delete;
    private TextView mTv_video_time;
    private TextView tv_VedioDone;
    private String videoUri;
    private boolean isSingleDownload = true;
    /**
     * Fixed at 1, so every download posts to and updates the same notification slot, and a later
     * download replaces the earlier one's notification.
     */
    private int notificationId = 1;// 手动指定通知ID
    /**
     * Page to return to after a delete; onPause hands it to LibraryActivity instead of mPagerIndex
     * once isHaveDelete is set.
     */
    private int afterDeleteIndex = 0;
    private Callback.Cancelable cancelable;
    private MyDownloadCallBack downloadCallback;
    private Animation animationTopEnter;
    private Animation animationTopExit;
    private Animation animationBottomEnter;
    private Animation animationBottomExit;
    /**
     * True while the title and bottom bars are visible; tapping the video flips it, and
     * orientation changes and new video pages force it back to true.
     */
    private boolean isShow = true;
    /**
     * Only the value "camera_lib" selects the camera list, download and remote delete; any other
     * value, null included, selects the local list, share and file delete.
     */
    private String fromWhere;
    private boolean isHaveDelete = false;
    private FrameLayout videoFrame;

    /**
     * Both flags are cleared by doCleanUp; onConfigurationChanged resizes the VideoView only while
     * mIsVideoSizeKnown is true.
     */
    public boolean mIsVideoSizeKnown = false;
    /**
     * True once the play button has started playback through playVideo; cleared on completion and
     * whenever a page is destroyed, so the next tap starts again from the beginning instead of
     * resuming.
     */
    public boolean isPlayed = false;
    public boolean mIsVideoReadyToBePlayed = false;
    private long duration;
    private SurfaceHolder mHolder;
    private long playedTime;
    private DiskLruCache diskLruCache;
    private MediaPlayer mMediaPlayer;
    private MediaMetadataRetriever retriever;
    private Timer mTimer;
    private TimerTask timerTask;
    private int mVideoHeight;
    private int mVideoWidth;
    private int mMediaHeight;
    private int mMediaWidth;
    /**
     * Reflects the page instantiated most recently, which may be a neighbour preloaded by the
     * pager rather than the page on screen.
     */
    boolean isPicture = false;
    private boolean isLand;
    /**
     * Gallery path for the most recently instantiated page; it is used to prefer a local copy of
     * an image over its remote URL.
     */
    private String localPath;//手机图片、视频存储路径
    private boolean isTrackingTouch = false;
    private SparseArray<PinchImageView> picArray = new SparseArray<>();
    /**
     * Set only when the button pauses playback, so the resume branch calls start() only after an
     * explicit pause.
     */
    private boolean isPlayPause = false;// 是否暂停
    private int mPagerIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 防止休眠
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_showpicorvideo);
        initView();
        initData();
        mMediaController = new MediaController(this);
    }

    private void initView() {
        mViewPager = (LazyViewPager) findViewById(R.id.showpic_viewpager);
        iv_picDel = (ImageView) findViewById(R.id.iv_showPic_del);
        iv_picDownload = (ImageView) findViewById(R.id.iv_showPic_download);
        pic_done = (TextView) findViewById(R.id.tv_pic_done);
        // 播放条
        mSeekbar_video = (SeekBar) findViewById(R.id.seekbar_video);
        // 播放暂停
        mIv_video_playOrPause = (ImageView) findViewById(R.id.iv_video_playorpause);
        // 视频完成
        tv_VedioDone = (TextView) findViewById(R.id.tv_video_done);
        // 播放时间
        mTv_video_time = (TextView) findViewById(R.id.tv_video_time);
        // 视频删除
        mIv_video_delete = (ImageView) findViewById(R.id.iv_video_delete);
        // 视频下载
        mIv_video_downLoad = (ImageView) findViewById(R.id.iv_video_download);
        mShow_video_title = (LinearLayout) findViewById(R.id.show_video_title_ll);
        mShow_video_bottom = (LinearLayout) findViewById(R.id.video_play_bottom);
        mShow_pic_title = (RelativeLayout) findViewById(R.id.show_pic_title_rl);
        mShow_pic_bottom = (LinearLayout) findViewById(R.id.pic_bottom);
        mRl_title = (RelativeLayout) findViewById(R.id.rl_title);
        mRl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
    }

    /**
     * Re-evaluates orientation for a video page: it resizes only when the video size is known,
     * slides hidden bars back in, and resets isShow. A landscape change while videoFrame is still
     * null falls through to the portrait branch, which also makes the video title and bottom
     * sub-bars visible.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLand = AppUtil.isLand(this);
        System.out.println("isLand==" + isLand);
        if (isLand && videoFrame != null && !isPicture) {// 横屏
            if (mIsVideoSizeKnown) {
                changeLandSurfaceSize();
            }
            if (!mRl_title.isShown()) {
                mRl_title.startAnimation(animationTopEnter);
                mRl_bottom.startAnimation(animationBottomEnter);
                mRl_title.setVisibility(View.VISIBLE);
                mRl_bottom.setVisibility(View.VISIBLE);
            }
            isShow = true;
        } else if (!isPicture) {
            if (mIsVideoSizeKnown) {
                changePortSurfaceSize();
            }
            if (!mRl_title.isShown()) {
                mRl_title.startAnimation(animationTopEnter);
                mRl_bottom.startAnimation(animationBottomEnter);
                mRl_title.setVisibility(View.VISIBLE);
                mRl_bottom.setVisibility(View.VISIBLE);
            }
            mShow_video_title.setVisibility(View.VISIBLE);
            mShow_video_bottom.setVisibility(View.VISIBLE);
            isShow = true;
        }
    }

    private void initData() {
        // Starting page comes from the "position" extra, with a default of 0.
        mPagerIndex = getIntent().getIntExtra("position", 0);
        fromWhere = getIntent().getStringExtra("fromWhere");
        if ("camera_lib".equals(fromWhere)) {
            mFiles = AeeApplication.getInstance().files;
        } else {
            mFiles = AeeApplication.getInstance().localFiles;
        }
        // The adapter receives the same list reference, so its count follows later removals once
        // it is rebuilt.
        adapter = new MyVpAdapter(mFiles);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mPagerIndex);
    }

    /**
     * Called for every video page the adapter builds, so mVideoView and videoFrame always point at
     * the most recently built page. The four slide animations are reloaded each time. The activity
     * is registered as click listener, and onClick dispatches by view id.
     */
    public void initVideoPlay(View view) {
        // 播放视频界面
        mVideoView = (VideoView) view.findViewById(R.id.surfaceview_video);
        mSeekbar_video.setProgress(0);
        // The icon is chosen by the value "local_lib", while the button's action in onClick is
        // chosen by "camera_lib".
        if ("local_lib".equals(fromWhere)) {
            mIv_video_downLoad.setImageResource(R.drawable.library_share_pressed);
        } else {
            mIv_video_downLoad.setImageResource(R.drawable.btn_download_h);
        }

        videoFrame = (FrameLayout) view.findViewById(R.id.video_frame);
        animationTopEnter = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        animationTopExit = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        animationBottomEnter = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        animationBottomExit = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        mVideoView.getHolder().setKeepScreenOn(true);
        mVideoView.setOnClickListener(this);
        mIv_video_downLoad.setOnClickListener(this);
        mIv_video_delete.setOnClickListener(this);
        initSurfaceHolder();
        initVideoListener();

    }

    /**
     * The buttons passed in belong to the activity, not to the page, so each image page replaces
     * the previous listeners; the handlers read mPagerIndex at click time.
     */
    public void initPicEvent(ImageView iv_delete, ImageView btn_download, TextView tv_done) {
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(ShowPicOrVideoActivity.this, false);
                dialog.show();
                dialog.setMessage(R.string.sure_delete);
                dialog.setCancelBtnText(R.string.cancel);
                dialog.setConfirmBtnText(R.string.sure);
                dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
                    @Override
                    public void onConfirmBtnClick() {
                        dialog.dismiss();
                        // Only the name is passed on; the local branch of deleteMyFile re-reads
                        // the entry at mPagerIndex and deletes by its save name.
                        String mFileName = mFiles.get(mPagerIndex).getName();
                        deleteMyFile(mFileName);
                        // Set as soon as the delete is requested, before any remote reply arrives,
                        // so onPause reports afterDeleteIndex from then on.
                        isHaveDelete = true;
                    }

                    @Override
                    public void onCancelBtnClick() {
                        dialog.dismiss();
                    }
                });
            }
        });

        btn_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("camera_lib".equals(fromWhere)) {
                    downloadPicOrVideo();
                } else {
                    sharePicOrVideo();
                }
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shares the gallery copy of the current entry. Its text is the fifth "_"-separated field of
     * the save name, so the save name must contain at least four underscores or split throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void sharePicOrVideo() {
        String url = AeeConstants.AEE_GALLERY_PATH + File.separator +
                mFiles.get(mPagerIndex).getSaveName();
        String saveName = mFiles.get(mPagerIndex).getSaveName();
        String[] split = saveName.split("_");
        String share_subject = split[4];
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.app_name));
        oks.setText(share_subject);
        oks.setImagePath(url);
        oks.show(this);
    }

    /**
     * Runs for every video page, so each page's holder gets its own callback and the 32-bit RGBA
     * surface format.
     */
    private void initSurfaceHolder() {
        mHolder = mVideoView.getHolder();
        mHolder.addCallback(new MySurfaceViewCallBack());
        mHolder.setFormat(PixelFormat.RGBA_8888);
    }

    private void initVideoListener() {
        // 视频播放暂停
        mIv_video_playOrPause.setOnClickListener(this);
        // seekBar视频播放进度条
        mSeekbar_video.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Returning false leaves touches on the video title bar unconsumed, so they reach the
        // views underneath.
        mShow_video_title.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
    }

    private void startVideoPlayback() {
        isLand = AppUtil.isLand(this);
        if (isLand) {
            // 横屏
            changeLandSurfaceSize();
        } else {
            // 竖屏
            int videoFrameW = 0;
            int videoFrameH = 0;
            if (videoFrame != null) {
                videoFrameW = videoFrame.getWidth();
                videoFrameH = videoFrame.getHeight();
            }
            float w = (float) videoFrameW;
            float h = (float) videoFrameH;
            float mWHRatio = w / mVideoWidth;
            float mHHRatio = h / mVideoHeight;
            ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
            if (mWHRatio < mHHRatio) {
                layoutParams.width = (int) (mVideoWidth * mWHRatio);
                layoutParams.height = (int) (mVideoHeight * mWHRatio);
            } else {
                layoutParams.width = (int) (mVideoWidth * mHHRatio);
                layoutParams.height = (int) (mVideoHeight * mHHRatio);
            }
            mVideoView.setLayoutParams(layoutParams);
            mVideoView.invalidate();
        }
        createTimer();
    }

    /**
     * Returns early while playing; otherwise it sets the path again, so playback restarts from the
     * beginning. The seek bar maximum is the duration in milliseconds, which lets the timer pass
     * getCurrentPosition straight to setProgress.
     */
    public void playVideo() {
        if (mVideoView.isPlaying()) {
            return;
        }
        retriever = new MediaMetadataRetriever();
        mVideoView.setVideoPath(videoUri);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mMediaPlayer) {
                mSeekbar_video.setMax(mVideoView.getDuration());
                createTimer();
            }
        });
        // On completion the bar and icon reset, polling stops and isPlayed is cleared, so the next
        // tap goes through playVideo again.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.v("test", "setOnCompletionListener");
                mSeekbar_video.setProgress(0);
                cancelTimer();
                mIv_video_playOrPause.setImageResource(R.drawable.video_play);
                isPlayed = false;
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                Log.v("test", "20210513----i=" + i + ",i1=" + i1);
                if (i != MediaPlayer.MEDIA_INFO_BUFFERING_START && i == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mediaPlayer.isPlaying();
                }
                // Returning true reports every info event as handled.
                return true;
            }
        });
        mVideoView.requestFocus();
        // VideoView accepts start() before preparation and begins playback once prepared;
        // onPrepared then starts the polling timer.
        mVideoView.start();
    }

    /**
     * Only the icon is reset here; the index written to LibraryActivity.afterScrollPosition is the
     * page to scroll back to, the post-delete index if anything was deleted.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIv_video_playOrPause.setImageResource(R.drawable.video_play);
        if (isHaveDelete) {
            LibraryActivity.afterScrollPosition = afterDeleteIndex;
        } else {
            LibraryActivity.afterScrollPosition = mPagerIndex;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling thread so its task no longer reads the VideoView after the activity is
        // gone.
        cancelTimer();
    }

    private void doCleanUp() {
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }


    private class MySurfaceViewCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    private void changeSurfaceSize() {
        int videoFrameW = 0;
        int videoFrameH = 0;
        if (videoFrame != null) {
            videoFrameW = videoFrame.getWidth();
            videoFrameH = videoFrame.getHeight();
        }
        float w = (float) videoFrameW;
        float h = (float) videoFrameH;
        float mWHRatio = w / mMediaWidth;
        float mHHRatio = h / mMediaHeight;
        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        if (mWHRatio < mHHRatio) {
            layoutParams.width = (int) (mMediaWidth * mHHRatio);
            layoutParams.height = (int) (mMediaHeight * mHHRatio);
        } else {
            layoutParams.width = (int) (mMediaHeight * mWHRatio);
            layoutParams.height = (int) (mMediaWidth * mWHRatio);
        }
        mVideoView.setLayoutParams(layoutParams);
        mVideoView.invalidate();
    }

    //竖屏时调整videoview的显示宽高
    private void changePortSurfaceSize() {
        int videoFrameH = 0;
        int videoFrameW = 0;
        if (videoFrame != null) {
            videoFrameH = videoFrame.getHeight();
            videoFrameW = videoFrame.getWidth();
        }
        float h = (float) videoFrameH;
        float w = (float) videoFrameW;
        float mWHRatio = h / mVideoWidth;
        float mHHRatio = w / mVideoHeight;
        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        if (mWHRatio < mHHRatio) {
            layoutParams.width = (int) (mVideoWidth * mWHRatio);
            layoutParams.height = (int) (mVideoHeight * mWHRatio);
        } else {
            layoutParams.width = (int) (mVideoWidth * mHHRatio);
            layoutParams.height = (int) (mVideoHeight * mHHRatio);
        }
        mVideoView.setLayoutParams(layoutParams);
        mVideoView.postInvalidate();
    }

    //横屏时调整videoview的显示宽高
    private void changeLandSurfaceSize() {
        int videoFrameW = 0;
        int videoFrameH = 0;
        if (videoFrame != null) {
            videoFrameW = videoFrame.getWidth();
            videoFrameH = videoFrame.getHeight();
        }
        float w = getResources().getDisplayMetrics().widthPixels;
        // The target height is fixed at 9/16 of the screen width, for example 1920 px wide gives
        // 1080 px, so mWindowRatio works out to 16/9, about 1.78, on every screen.
        float h = getResources().getDisplayMetrics().widthPixels * 9.0f / 16.0f;
        float mVideoRatio = mMediaWidth / mMediaHeight;
        float mWindowRatio = w / h;
        ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
        if (mWindowRatio > mVideoRatio) {
            layoutParams.height = (int) h;
            layoutParams.width = (int) (h * mWindowRatio);
        } else {
            layoutParams.width = (int) w;
            layoutParams.height = (int) (w / mWindowRatio);
        }
        mVideoView.setLayoutParams(layoutParams);
        mVideoView.postInvalidate();
    }


    /**
     * Splits absolute milliseconds into hours, minutes and seconds, then restores the sign. For
     * example, 3,725,000 ms gives 3725 s: 5 s remain, 62 min gives 2 min and 1 h, producing
     * "1:02:05". 65,000 ms gives "1:05", and -65,000 gives "-1:05". Minutes are zero-padded only
     * when hours are present, and Locale.US keeps the digits ASCII.
     */
    public static String millisToString(long millis) {
        boolean negative = millis < 0;
        millis = Math.abs(millis);

        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        millis /= 60;
        int hours = (int) millis;

        String time;
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        if (hours > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":"
                    + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }

    /**
     * A cancelled java.util.Timer cannot be scheduled again, so both references are nulled to make
     * createTimer build fresh objects next time.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Schedules a task only when none exists, so repeated calls (one per prepared playback) never
     * stack tasks. The task runs on the Timer thread every 500 ms from time zero; the label text
     * is posted to the UI thread with runOnUiThread.
     */
    private void createTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mVideoView.isPlaying()) {
                        int currentPosition = mVideoView.getCurrentPosition();
                        mSeekbar_video.setProgress(currentPosition);
                    }
                    // The time label updates even while paused, so it keeps showing the paused
                    // position.
                    final String s = millisToString(mVideoView.getCurrentPosition());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTv_video_time.setText(s);
                        }
                    });
                }
            };
            mTimer.schedule(timerTask, 0, 500);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Hides or shows both bars with the matching slide animation and records the new state
            // in isShow.
            case R.id.surfaceview_video:// 点击SurfaceView使播放条和标题栏隐藏或显示
                if (isShow) {
                    mRl_title.startAnimation(animationTopExit);
                    mRl_bottom.startAnimation(animationBottomExit);
                    mRl_bottom.setVisibility(View.GONE);
                    mRl_title.setVisibility(View.GONE);
                    isShow = false;
                } else {
                    mRl_title.startAnimation(animationTopEnter);
                    mRl_bottom.startAnimation(animationBottomEnter);
                    mRl_bottom.setVisibility(View.VISIBLE);
                    mRl_title.setVisibility(View.VISIBLE);
                    isShow = true;
                }
                break;
            // Three states: not yet played starts fresh through playVideo; played and playing
            // pauses and sets isPlayPause; played but not playing resumes only after an explicit
            // pause. In that last case the icon switches to pause either way, including after
            // playback was interrupted without the button.
            case R.id.iv_video_playorpause:// 视频播放暂停，播放结束切换按钮
                if (!isPlayed) {
                    doCleanUp();
                    isPlayed = true;
                    playVideo();
                    mIv_video_playOrPause.setImageResource(R.drawable.video_pause);
                } else {
                    if (mVideoView.isPlaying()) {
                        Log.v("test", "20210508-----pause");
                        mVideoView.pause();
                        mIv_video_playOrPause.setImageResource(R.drawable.video_play);
                        isPlayPause = true;
                    } else {
                        Log.v("test", "20210508-----resume");
                        if (isPlayPause) {
                            mVideoView.start();
                            isPlayPause = false;
                        }
                        mIv_video_playOrPause.setImageResource(R.drawable.video_pause);
                    }
                }
                break;
            // Same confirm-then-delete flow as the image page's delete button, acting on the entry
            // at mPagerIndex.
            case R.id.iv_video_delete:
                final MyCustomTransparentDialog dialog = new MyCustomTransparentDialog(ShowPicOrVideoActivity.this, false);
                dialog.show();
                dialog.setMessage(R.string.sure_delete);
                dialog.setCancelBtnText(R.string.cancel);
                dialog.setConfirmBtnText(R.string.sure);
                dialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
                    @Override
                    public void onConfirmBtnClick() {
                        dialog.dismiss();
                        String s = mFiles.get(mPagerIndex).getName();
                        deleteMyFile(s);
                        isHaveDelete = true;
                    }

                    @Override
                    public void onCancelBtnClick() {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.iv_video_download:
                if ("camera_lib".equals(fromWhere)) {
                    downloadPicOrVideo();
                } else {
                    sharePicOrVideo();
                }
                break;
            default:
                break;
        }

    }

    /**
     * A file already at the gallery path counts as downloaded and only shows a notice; otherwise
     * the download starts in displayCustomNotify.
     */
    private void downloadPicOrVideo() {
        String url = AeeConstants.AEE_GALLERY_PATH + File.separator +
                mFiles.get(mPagerIndex).getSaveName();
        File file = new File(url);
        if (file.exists()) {
            ToastUtil.showInfo(R.string.singleisdownloadedwarning, true);
        } else {
            displayCustomNotify();
        }
    }

    private void displayCustomNotify() {
        // Only one download at a time. The flag is cleared on the first progress callback and set
        // again in onSuccess or onError; while it is clear, new requests only show a warning.
        if (isSingleDownload) {
            // 使用NotificationCompat.Builder
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ShowPicOrVideoActivity.this);

            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.remote);
            // The entry is captured here, so progress and status updates go to this file even if
            // the user swipes to another page during the download.
            FileAttr fileAttr = mFiles.get(mPagerIndex);
            // 判断照片视频显示在通知栏上的缩略图
            if (fileAttr.getSaveName().endsWith(".JPG") ||
                    fileAttr.getSaveName().endsWith(".jpg")) {
                ImageSize imageSize = new ImageSize(
                        DensityUtil.dp2px(this, 61),
                        DensityUtil.dp2px(this, 61));
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
                        fileAttr.getUri().split("@@")[0], imageSize);
                rv.setImageViewBitmap(R.id.iv_notification, bitmap);
                // Resource 0 clears the video badge for images.
                rv.setImageViewResource(R.id.vedioflag, 0);
            } else {
                // Comes from the thumbnail disk cache and is null on a cache miss, which leaves
                // the notification image empty.
                Bitmap videoThumbnai = getVideoThumbnaiFromDiskLruCache();
                rv.setImageViewBitmap(R.id.iv_notification, videoThumbnai);
                rv.setImageViewResource(R.id.vedioflag, R.drawable.play_lib);
            }
            String nameCompose = fileAttr.getSaveName();
            String[] split_name = nameCompose.split("_");
            // Uses the fifth "_"-separated field of the save name as the title, so the same
            // four-underscore precondition as sharing applies.
            rv.setTextViewText(R.id.tv_notification_title, split_name[4]);
            builder.setSmallIcon(R.drawable.btn_download_h);
            builder.setContent(rv);
            NotificationManager mNotifyManager =
                    (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
            final String filePath = AeeConstants.AEE_GALLERY_PATH
                    + File.separator + mFiles.get(mPagerIndex).getSaveName();
            String downloadUrl = fileAttr.getUri();
            Log.v("test","20210513-----strUrl="+fileAttr.getUri().toString());
            // The part before the first "@@" is the remote URL, both here and in the pager.
            String[] spilit = downloadUrl.split("@@");
            downloadCallback = new MyDownloadCallBack(rv, mNotifyManager, builder);
            downloadCallback.fileAttr = fileAttr;
            // downloadFile returns null when the target already exists, and a null cancelable
            // means the back key will not prompt for cancellation.
            cancelable = downloadFile(spilit[0], filePath, downloadCallback);
            // Posted once up front; onLoading re-posts under the same id with updated progress.
            mNotifyManager.notify(notificationId, builder.build());
            ToastUtil.showInfo(R.string.singlestartDownlad, true);
        } else {
            ToastUtil.showInfo(R.string.singledownloadwarning, true);
        }
    }

    /**
     * Keeps the RemoteViews and builder from displayCustomNotify, so each progress callback edits
     * the same views and rebuilds the notification under notificationId.
     */
    private class MyDownloadCallBack implements Callback.ProgressCallback<File>, Callback.CommonCallback<File> {

        private RemoteViews remoteView;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;
        private FileAttr fileAttr;

        public MyDownloadCallBack(RemoteViews rv, NotificationManager mNotifyManager, NotificationCompat.Builder builder) {
            super();
            this.remoteView = rv;
            this.mNotifyManager = mNotifyManager;
            this.mBuilder = builder;
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onWaiting() {

        }

        /**
         * Runs for each progress report; the first call clears isSingleDownload so further
         * download requests are refused until success or error.
         */
        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (isSingleDownload) {
                isSingleDownload = false;
            }
            fileAttr.setDownLoadStatus(2);//正在下载
            // The RemoteViews progress bar takes int values, so byte counts are cast; the values
            // stay exact only up to Integer.MAX_VALUE.
            remoteView.setProgressBar(R.id.pb_notification, (int) total, (int) current, false);
            // 总大小未知时不计算百分比
            remoteView.setTextViewText(R.id.tv_notification_progress, ((total != 0 ? current * 100 / total : 0) + "%"));
            mNotifyManager.notify(
                    notificationId, mBuilder.build()
            );
        }

        /**
         * Re-enables downloads, marks the entry with status 3 and asks the media scanner to index
         * the new gallery file.
         */
        @Override
        public void onSuccess(File result) {
            isSingleDownload = true;//下载完毕
            fileAttr.setDownLoadStatus(3);
            MediaScannerConnection.scanFile(ShowPicOrVideoActivity.this, new String[]{
                    AeeConstants.AEE_GALLERY_PATH + File.separator + fileAttr.getSaveName()},
                    null, null);
            ToastUtil.showInfo(R.string.singledownloadfinish, true);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Only the single-download flag is reset here, so the entry keeps status 2 set during
            // loading.
            isSingleDownload = true;
        }

        /**
         * Removes the ".tmp" file for every entry in mFiles, not just the one being downloaded.
         */
        @Override
        public void onCancelled(Callback.CancelledException cex) {
            for (int i = 0; i < mFiles.size(); i++) {
                deleteCacheFile(i);
            }
        }

        /**
         * Clears cancelable and downloadCallback together, which stops the back key from prompting
         * to cancel a download.
         */
        @Override
        public void onFinished() {
            if (cancelable != null && downloadCallback != null) {
                cancelable.cancel();
                downloadCallback = null;
                cancelable = null;
            }
        }
    }

    /**
     * 获取xutils的下载
     */
    private Callback.Cancelable downloadFile(String url, String savePath, Callback.CommonCallback<File> callback) {

        // A file already at savePath means nothing is requested and null is returned; otherwise
        // xUtils performs a GET that writes to savePath and reports through the callback.
        if (!new File(savePath).exists()) {
            RequestParams params = new RequestParams(url);
            params.setSaveFilePath(savePath);
            return x.http().get(params, callback);
        } else {
            return null;
        }
    }

    /**
     * Camera entries are deleted remotely: an AMBA_DEL_FILE request carrying the name goes through
     * ControlCMD, and the reply decides success. Local entries are deleted from disk by save name;
     * on success the entry is removed and the pager is rebuilt at the same index, or the activity
     * finishes once the list is empty.
     */
    protected void deleteMyFile(String fName) {
        String saveName = "";
        boolean isVideo = isPicture;
        if ("camera_lib".equals(fromWhere)) {
            final SendMsg sendMsg = new SendMsg(AeeConstants.AMBA_DEL_FILE, fName, null);
            ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo() {
                @Override
                public void returnInfo(Object info) {
                    ReceiveMsg receiveMsg = (ReceiveMsg) info;
                    // A null reply shows no message at all, neither success nor failure.
                    if (receiveMsg != null) {
                        if (receiveMsg.getRval() == 0) {
                            reFreshDeleted(true, mPagerIndex);
                        } else {
                            reFreshDeleted(false, mPagerIndex);
                        }
                    }
                }
            }, sendMsg);
        } else {
            saveName = AeeConstants.AEE_GALLERY_PATH + File.separator +
                    mFiles.get(mPagerIndex).getSaveName();
            File file = new File(saveName);
            if (file.delete()) {
                mFiles.remove(mPagerIndex);
                if (mFiles.size() == 0) {
                    finish();
                } else {
                    afterDeleteIndex = mPagerIndex;
                    adapter = new MyVpAdapter(mFiles);
                    mViewPager.setAdapter(adapter);
                    mViewPager.setCurrentItem(afterDeleteIndex);
                }
            }
            return;
        }
    }

    /**
     * On success the entry is removed from AeeApplication.files by URI; for camera browsing that
     * is mFiles itself, so the size check below already sees the removal. The index wraps to 0
     * when the last page was deleted: with 5 entries, deleting index 4 leaves 4, and 4 >= 4 gives
     * 0. The pager is rebuilt by sending message 32781 to mHandler.
     */
    private void reFreshDeleted(boolean isSuccess, int currentIndex) {
        if (isSuccess) {
            FileAttr.removePositionFileAttr(mFiles.get(currentIndex).getUri(),
                    AeeApplication.getInstance().files);
            afterDeleteIndex = currentIndex;
            if (mFiles.size() == 0) {
                finish();
            } else {
                if (afterDeleteIndex >= mFiles.size()) {
                    afterDeleteIndex = 0;
                }
                mHandler.sendEmptyMessage(32781);
                ToastUtil.showInfo(R.string.delete_success, true);
            }
        } else {
            ToastUtil.showInfo(R.string.delete_failed, true);
        }
    }

    /**
     * Message 32781, sent by reFreshDeleted, rebuilds the adapter over the mutated list and jumps
     * to afterDeleteIndex; every message is still passed to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 32781:
                adapter = new MyVpAdapter(mFiles);
                mViewPager.setAdapter(adapter);
                mViewPager.setCurrentItem(afterDeleteIndex);
                break;
        }
        return super.handleMessage(msg);
    }

    /**
     * The partial download sits beside the target as "<save name>.tmp"; a missing file is ignored,
     * but position must be a valid index into mFiles.
     */
    private void deleteCacheFile(int position) {
        String path = AeeConstants.AEE_GALLERY_PATH + File.separator +
                mFiles.get(position).getSaveName() + ".tmp";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Each page's object is the inflated view itself, which is why isViewFromObject compares by
     * identity.
     */
    private class MyVpAdapter extends PagerAdapter {

        private List<FileAttr> files;

        public MyVpAdapter(List<FileAttr> files) {
            super();
            this.files = files;
        }

        @Override
        public int getCount() {
            if (files != null) {
                return files.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Resets the play flags whenever any page is dropped, so a video page that is built again
         * starts fresh through playVideo.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            isPlayed = false;//此项一定要重置
            doCleanUp();
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page the pager builds overwrites mPagerIndex, so delete, download and share act
            // on the page instantiated most recently, not on a separately tracked selection.
            mPagerIndex = position;
            // A new page layout is inflated on every call; views are not recycled between pages.
            View view = View.inflate(ShowPicOrVideoActivity.this, R.layout.item_showpicorvideopager, null);
            FrameLayout fl_video = (FrameLayout) view.findViewById(R.id.fl_video);
            FrameLayout fl_img = (FrameLayout) view.findViewById(R.id.fl_image);
            String string_Url = files.get(position).getUri();
            String[] strings_Url = string_Url.split("@@");
            localPath = AeeConstants.AEE_GALLERY_PATH + File.separator + files.get(position).getSaveName();
            Log.v("test","20210521-------------strings_Url=" + files.get(position).getUri().toString());
            // Only a first URI part ending in .jpg or .JPG is treated as an image; any other
            // ending, such as .png or .Jpg, goes to the video branch.
            if (strings_Url[0].endsWith(".JPG") || strings_Url[0].endsWith(".jpg")) {// 图片
                fl_video.setVisibility(View.GONE);
                fl_img.setVisibility(View.VISIBLE);
                mShow_video_title.setVisibility(View.GONE);
                mShow_video_bottom.setVisibility(View.GONE);
                mShow_pic_title.setVisibility(View.VISIBLE);
                mShow_pic_bottom.setVisibility(View.VISIBLE);
                PinchImageView pv_show = (PinchImageView) view.findViewById(R.id.pv_show);
                pv_show.reset();
                if ("camera_lib".equals(fromWhere)) {
                    iv_picDownload.setImageResource(R.drawable.btn_download_h);
                } else {
                    iv_picDownload.setImageResource(R.drawable.library_share_pressed);
                }
                File file = new File(localPath);
                if (file.exists()) {
                    ImageLoader.getInstance().displayImage("file:///" + localPath, pv_show);
                } else {
                    ImageLoader.getInstance().displayImage(strings_Url[0], pv_show);
                }
                isPicture = true;
                initPicEvent(iv_picDel, iv_picDownload, pic_done);
            } else {// 视频
                // The shared video controls are reset for the new page: bars visible, progress 0,
                // time "00:00", play icon and isShow true.
                mRl_title.setVisibility(View.VISIBLE);
                mRl_bottom.setVisibility(View.VISIBLE);
                mShow_video_title.setVisibility(View.VISIBLE);
                mShow_video_bottom.setVisibility(View.VISIBLE);
                mShow_pic_title.setVisibility(View.GONE);
                mShow_pic_bottom.setVisibility(View.GONE);
                fl_video.setVisibility(View.VISIBLE);
                mSeekbar_video.setProgress(0);
                mTv_video_time.setText("00:00");
                mIv_video_playOrPause.setImageResource(R.drawable.video_play);
                isPicture = false;
                isShow = true;
                tv_VedioDone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clears the video flags and then closes the viewer.
                        doCleanUp();
                        finish();
                    }
                });
                // Stored so playVideo can set this page's path when the play button is tapped.
                videoUri = strings_Url[0];
                initVideoPlay(view);
                mMediaController.setAnchorView(mVideoView);
                mMediaController.setMediaPlayer(mVideoView);
            }
            container.addView(view);
            return view;
        }
    }

    private String getVideoThumbnailUrl(int position) {
        String filePath = "";
        String path = AeeConstants.AEE_GALLERY_PATH + File.separator + mFiles.get(position).getSaveName();
        File file = new File(path);
        if (file.exists()) {
            filePath = "file:///" + path;
        } else {
            filePath = AeeApplication.getInstance().strDownload + mFiles.get(position).getName();
        }
        return filePath;
    }

    /**
     * Opens the cache and looks up the MD5 of the thumbnail URL for the current page; it returns
     * null on a miss or an IOException.
     */
    private Bitmap getVideoThumbnaiFromDiskLruCache() {
        Bitmap bitmap = null;
        String videoThumbnailUrl = getVideoThumbnailUrl(mPagerIndex);
        createDiskLruCache();
        String key = Md5Utils.md5(videoThumbnailUrl);
        DiskLruCache.Snapshot snapShot;
        try {
            snapShot = diskLruCache.get(key);
            if (snapShot != null) {
                // Stream 0 is the only value per entry, matching the value count of 1 given in
                // createDiskLruCache.
                InputStream indexIs = snapShot.getInputStream(0);
                bitmap = BitmapFactory.decodeStream(indexIs);
                indexIs.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Opens the cache in the "videoThumbnailCache" directory with the app version, one value per
     * entry and a limit of 10 * 1024 * 1024 = 10,485,760 bytes. The directory is created first if
     * absent, and a failed open is only logged.
     */
    private void createDiskLruCache() {
        // 获取磁碟空间所在的位置File
        File diskCacheDir = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        int appVersion = AppUtil.getAppVersion(mContext);
        try {
            diskLruCache = DiskLruCache.open(diskCacheDir, appVersion, 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * While a download is active (cancelable set), back opens a confirmation dialog and consumes
     * the key; otherwise the default back handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelable != null) {
                showBackOutDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming cancels the active download, clears its references and closes the viewer;
     * cancelling only closes the dialog and lets the download continue.
     */
    private void showBackOutDialog() {
        final MyCustomTransparentDialog mDialog = new MyCustomTransparentDialog(ShowPicOrVideoActivity.this, false);
        mDialog.show();
        mDialog.setCancelBtnText(R.string.cancel);
        mDialog.setConfirmBtnText(R.string.sure);
        mDialog.setMessage(R.string.download_cancel_warning);
        mDialog.setOnTransparentDialogClickListener(new MyCustomTransparentDialog.OnTransparentDialogClickListener() {
            @Override
            public void onConfirmBtnClick() {
                mDialog.dismiss();
                if (cancelable != null && downloadCallback != null) {
                    cancelable.cancel();
                    downloadCallback = null;
                    cancelable = null;
                }
                finish();
            }

            @Override
            public void onCancelBtnClick() {
                mDialog.dismiss();
            }
        });
    }
}

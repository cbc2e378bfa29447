package com.lannotix.wcmapp3.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.activity.BaseActivity;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.photoview.LazyViewPager;
import com.norveto.zone.photoview.PhotoView;
import com.norveto.zone.widget.ConfirmDialog;
import com.lannotix.wcmapp3.ExtendComponent.VideoPbMjpg;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wcmapp3.sdk.CameraEvents;
import com.lannotix.wcmapp3.sdk.CameraManager;
import com.lannotix.wcmapp3.sdk.FileManager;
import com.lannotix.wcmapp3.utils.FileUtils;
import com.lannotix.wcmapp3.utils.TimeUtils;
import com.lannotix.wificam.customer.type.ICatchFileType;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AeeS91ShowCameraFileActivity extends BaseActivity {
	RelativeLayout topBar;
	LinearLayout bottomBar;
	LinearLayout controlBar;
	LinearLayout actionBar;
	ProgressBar loadingBar;
	SeekBar seekBar;
	ImageView playPauseButton;
	VideoPbMjpg videoPlayer;
	private TextView closeText;
	TextView timeText;
	private TextView exitText;
	private ImageView menuButton;
	private ImageView downloadButton;
	private ImageView settingsButton;
	private ImageView shareButton;
	Bitmap thumbnail;
	/**
	 * playState starts at 0, which matches none of these modes, so play/pause does nothing until
	 * another state is set. MODE_STOP resumes a started stream through resumePlayback, while
	 * MODE_PAUSE starts the file again through startPlayback.
	 */
	private final int MODE_PLAY = 1;
	private final int MODE_PAUSE = 2;
	private final int MODE_STOP = 3;
	FileManager playerController = FileManager.getInstance();
	CameraManager downloadController = CameraManager.getInstance();
	LazyViewPager viewPager;
	SparseArray<PhotoView> photoViews = new SparseArray<PhotoView>();
	Toast toast;
	boolean isBusy = false;// 为 true 时禁止弹出删除菜单
	private boolean isVideoReady = false;
	int playState = 0;
	int pendingAction = 0;
	FilePagerAdapter pagerAdapter;
	ExecutorService executor;
	int currentPageIndex;
	com.lannotix.wificam.customer.type.d displayedFile;
	com.lannotix.wificam.customer.type.d selectedFile;
	List<com.lannotix.wificam.customer.type.d> fileList;
	private boolean isStreaming = false;
	private ProgressEventListener progressListener =null;
	private SessionEventListener sessionListener = null;
	private StateEventListener stateListener = null;
	private CameraEvents cameraManager = CameraEvents.getInstance();
	boolean canDownload = true;
	FileUtils fileUtils;
	boolean autoProgress=true;
	
	int notificationId=1;
	int totalDuration=0;
	private int savedProgress=0;
	
	private void initViews() {
		viewPager = (LazyViewPager) findViewById(R.id.viewPager);
		menuButton = (ImageView) findViewById(R.id.menu);
		settingsButton = (ImageView) findViewById(R.id.settings);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		controlBar = (LinearLayout) findViewById(R.id.controlBar);
		actionBar = (LinearLayout) findViewById(R.id.actionBar);
		playPauseButton = (ImageView) findViewById(R.id.playPause);
		downloadButton = (ImageView) findViewById(R.id.download);
		shareButton = (ImageView) findViewById(R.id.share);
		timeText = (TextView) findViewById(R.id.totalTime);
		closeText = (TextView) findViewById(R.id.close);
		exitText = (TextView) findViewById(R.id.exit);
		if (AeeApplication.getInstance().connectMode == 2) {
			downloadButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
		}
	}

	/*根据页面索引删除缓存的缩略图*/
	private void deleteThumbnail(int pageIndex){
		int handle=fileList.get(pageIndex).a();
		// This path must stay in step with the one startDownload uses for the notification
		// thumbnail.
		String thumbnailPath=getExternalCacheDir()+"/s91thumbnails/"+handle+".jpg";
		File file=new File(thumbnailPath);
		if(file.exists()){
			file.delete();
		}
		
	}
	private void postMessage(int what, int arg1, int arg2, Object obj) {
		handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	/*开启进度通知线程更新通知栏下载的进度*/
	private void startNotificationUpdate(com.lannotix.wificam.customer.type.d mediaFile,RemoteViews contentView,NotificationManager manager,NotificationCompat.Builder builder){
		Thread t=new DownloadNotificationThread(this, mediaFile, contentView, manager, builder);
		t.start();
	}
	
	private void initData() {
		fileUtils = new FileUtils();
		fileList = AeeApplication.getInstance().getCameraFiles();
		// Without a pageIndex extra the pager opens at the first file.
		currentPageIndex = getIntent().getIntExtra("pageIndex", 0);
		executor = Executors.newSingleThreadExecutor();
		pagerAdapter = new FilePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPageIndex);
		ExitApp.getInstance().addActivity(AeeS91ShowCameraFileActivity.this);
	}

	private void bindListeners() {
		menuButton.setOnClickListener(this);
		closeText.setOnClickListener(this);
		exitText.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		bindPageChange();
	}

	final void initSeekBar() {
		seekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this));
	}

	private void bindPageChange() {
		viewPager.setOnPageChangeListener(new FilePageChangeListener(this));
	}

	final void stopPlayback() {
		// Only video files register playback listeners, so for other files this does nothing.
		if (displayedFile.e() == ICatchFileType.ICH_TYPE_VIDEO) {
			downloadController.stopPlayback();
			releasePlayer();
			if(progressListener!=null){
				cameraManager.removeEventListener(70, progressListener);
			}
			if(sessionListener!=null){
				cameraManager.removeEventListener(69, sessionListener);
			}
			if(stateListener!=null){
				cameraManager.removeEventListener(67, stateListener);
			}
		}
	}

	private void releasePlayer() {
		downloadController.stopPlayback();
		pauseVideoPlayer();
		if (videoPlayer != null) {
			videoPlayer.release();
		}
		// executor is created only in initData, so after this shutdown it is not recreated for
		// this activity.
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	final void pauseVideoPlayer() {
		if (videoPlayer != null) {
			videoPlayer.pause();
		}
	}

	private void startVideoPlayback() {
		// isStreaming is set before start so that message 263 is handled. While it is false, 263
		// returns false without reaching the base handler.
		isStreaming=true;
		setLoading(true);
		videoPlayer.setVisibility(View.GONE);
		videoPlayer.setVisibility(View.VISIBLE);
		videoPlayer.reset();
		boolean VideoSuccess =videoPlayer.start(AeeApplication.getInstance().getCamera(), handler);
		if(VideoSuccess==false) {
			Toast.makeText(AeeS91ShowCameraFileActivity.this, getResources().getString(R.string.play_video_file_fail), Toast.LENGTH_LONG).show();
		}
	}

	private void checkAndDownload() {
		String path = new StringBuilder(String.valueOf(AeeConstants.DOWNLOAD_PATH))
				.append(File.separator)
				.append(fileList.get(currentPageIndex).c())
				.toString();
		File file = new File(path);
		// A file already in DOWNLOAD_PATH under the same name is not downloaded again.
		if (file.exists()) {
			Toast.makeText(AeeS91ShowCameraFileActivity.this,
					R.string.item_already_exist_text, Toast.LENGTH_SHORT)
					.show();
		} else {
			startDownload();
		}
	}

	private void startDownload(){
		// playState 1 is MODE_PLAY, and downloading is refused while a video plays.
		if (playState == 1) {
			Toast.makeText(AeeS91ShowCameraFileActivity.this,
					R.string.downloading_not_playing_error,
					Toast.LENGTH_SHORT).show();
		} else {
			// Only one download runs at a time. The flag is cleared here, and later downloads stay
			// refused until it is set back to true.
			if(canDownload==false){
				Toast.makeText(AeeS91ShowCameraFileActivity.this,
						R.string.cannot_download_simultaneously,
						Toast.LENGTH_SHORT).show();
				return;
			}else{
				canDownload=false;
			}
			
			// 在通知栏显示下载进度
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					AeeS91ShowCameraFileActivity.this);
			RemoteViews contentView = new RemoteViews(getPackageName(),
					R.layout.view_notification);
			int handle = fileList.get(currentPageIndex).a();
			// This uses the same thumbnail path as deleteThumbnail. decodeFile gives null when the
			// file is absent, which leaves the thumb empty.
			Bitmap thumbnail = BitmapFactory
					.decodeFile(getExternalCacheDir()
							+ "/s91thumbnails/" + handle
							+ ".jpg");
			// Only names ending in exactly .jpg, .png, .PNG or .JPG lose the play overlay. A name
			// ending in .Jpg still shows it.
			if (fileList.get(currentPageIndex).c()
					.endsWith(".jpg")
					|| fileList.get(currentPageIndex)
							.c().endsWith(".png")
					|| fileList.get(currentPageIndex)
							.c().endsWith(".PNG")
					|| fileList.get(currentPageIndex)
							.c().endsWith(".JPG")) {
				contentView.setImageViewBitmap(R.id.iv_thumb,
						thumbnail);
				contentView.setImageViewResource(
						R.id.iv_play, 0);
			} else {
				contentView.setImageViewBitmap(R.id.iv_thumb,
						thumbnail);
				contentView.setImageViewResource(
						R.id.iv_play, R.drawable.big_play_status);
			}
			contentView.setTextViewText(R.id.tv_progress,
					fileList.get(currentPageIndex).c());
			builder.setSmallIcon(R.drawable.ic_icon);
			builder.setContent(contentView);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			com.lannotix.wificam.customer.type.d currentFile=fileList.get(currentPageIndex);
			String currentFileName=currentFile.c();
			// The notification is posted under notificationId before the update thread receives
			// the same manager, builder and views.
			manager.notify(notificationId, builder.build());
			startNotificationUpdate(currentFile, contentView, manager, builder);
			File file = new File(AeeConstants.DOWNLOAD_PATH);
			if (!file.exists()) {
				file.mkdir();
			}
			new FileDownloadThread(this, currentFile,currentFileName).start();
		}
	}
	
	private void showOptionsDialog() {
		ConfirmDialog dialog = new ConfirmDialog(
				AeeS91ShowCameraFileActivity.this, false);
		dialog.show();
		dialog.setMessage(R.string.confirm_to_delete_text);
		dialog.setPositiveText(R.string.done);
		dialog.setNegativeText(R.string.cancel_btn_text);
		dialog.setOnDialogClickListener(new DeleteFileConfirmListener(this, dialog));
	}

	private void setPlayerListener() {
		videoPlayer.setPlayerListener(new VideoPlayerListener(this));
	}

	public void setLoading(boolean isLoading) {
		if (isLoading) {
			loadingBar.setVisibility(View.VISIBLE);
		} else {
			loadingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// arg1 is the key into photoViews, and a view must still be stored under that key when
			// the message arrives.
			photoViews.get(msg.arg1).setImageBitmap((Bitmap) msg.obj);
			break;
		case 2:
			Toast.makeText(AeeS91ShowCameraFileActivity.this,
					R.string.file_download_fail, Toast.LENGTH_LONG).show();
			break;
		case 8217:
			// Progress updates are dropped while autoProgress is false, which the pause branch of
			// onClick sets.
			if(autoProgress){
				seekBar.setProgress(msg.arg1);
			}
			break;
		// Message 273 returns the player to MODE_PAUSE with savedProgress 0, so the next play
		// press starts from the beginning.
		case 273:
			isStreaming = false;
			setLoading(false);
			playPauseButton.setImageResource(R.drawable.ic_play);
			seekBar.setProgress(0);
			stopPlayback();
			playState=MODE_PAUSE;
			savedProgress=0;
			break;
		case 263:
			// This runs only while streaming. arg1 1 shows the loading bar and marks the video
			// ready, arg1 2 hides it, and any other arg1 changes nothing.
			if (isStreaming) {
				if (msg.arg1 == 1) {
					if (!autoProgress) {
						autoProgress = true;
					}
					setLoading(true);
					isVideoReady = true;
				} else if (msg.arg1 == 2) {
					setLoading(false);
					isVideoReady = false;
				}
			} else {
				return false;
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onBackPressed() {
		// displayedFile is read here, in onPause and in onClick without a null check, so it must
		// be set before any of them run.
		if (displayedFile.e() == ICatchFileType.ICH_TYPE_VIDEO) {
			downloadController.stopPlayback();
			releasePlayer();
		}
		setResult(RESULT_OK, new Intent());
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		if (displayedFile.e() == ICatchFileType.ICH_TYPE_VIDEO) {
			playPauseButton.setImageResource(R.drawable.ic_play);
			stopPlayback();
			// Saving the bar position and switching to MODE_PAUSE makes the next play press start
			// the stream again and seek back to it.
			savedProgress=seekBar.getProgress();
			playState=MODE_PAUSE;
		}
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aee_activity_show_file);
		AeeApplication.getInstance().addActivity(this);
		initViews();
		initData();
		bindListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playPause:
			if (playState == MODE_STOP) {
				if (downloadController.resumePlayback() == true) {
					playPauseButton.setImageResource(R.drawable.ic_pause);
					autoProgress=true;
					playState = MODE_PLAY;
				} else {
					if (toast == null) {
						toast = Toast.makeText(AeeS91ShowCameraFileActivity.this,
								R.string.play_file_fail, Toast.LENGTH_SHORT);
					} else {
						toast.setText(R.string.play_file_fail);
						toast.setDuration(Toast.LENGTH_SHORT);
					}
					toast.show();
				}
			} else if (playState == MODE_PLAY) {
				playPauseButton.setImageResource(R.drawable.ic_play);
				if (downloadController.pausePlayback() == true) {
					autoProgress=false;
					playPauseButton.setImageResource(R.drawable.ic_play);
					playState = MODE_STOP;
				} else {
					if (toast == null) {
						toast = Toast.makeText(AeeS91ShowCameraFileActivity.this,
								R.string.play_file_fail, Toast.LENGTH_SHORT);
					} else {
						toast.setText(R.string.play_file_fail);
						toast.setDuration(Toast.LENGTH_SHORT);
					}
					toast.show();
				}
			} else if (playState == MODE_PAUSE) {
				playPauseButton.setImageResource(R.drawable.ic_pause);
				com.lannotix.wificam.customer.type.d mediaFile = fileList.get(currentPageIndex);
				if (downloadController.startPlayback(mediaFile) == false) {
					if (toast == null) {
						toast = Toast.makeText(
								AeeS91ShowCameraFileActivity.this,
								R.string.play_file_fail,
								Toast.LENGTH_SHORT);
					} else {
						toast.setText(R.string.play_file_fail);
						toast.setDuration(Toast.LENGTH_SHORT);
					}
					toast.show();
				} else {
					int datasourceLength=downloadController.getVideoDuration();
					seekBar.setMax(datasourceLength);
					totalDuration=datasourceLength;
					// The same duration sets the seek-bar maximum and, divided by 100, the shown
					// time: 12000 gives formatTime(120).
					timeText.setText(TimeUtils.formatTime(datasourceLength/100));
					pauseVideoPlayer();
					startVideoPlayback();
					setPlayerListener();
					progressListener=new ProgressEventListener(AeeS91ShowCameraFileActivity.this);
					sessionListener =new SessionEventListener(AeeS91ShowCameraFileActivity.this);
					stateListener = new StateEventListener(AeeS91ShowCameraFileActivity.this);
					// These ids must match the ones in stopPlayback, which removes these same
					// listener instances. Fresh instances are made on every start.
					cameraManager.addEventListener(70,
							progressListener);
					cameraManager.addEventListener(69,
							sessionListener);
					cameraManager.addEventListener(67,
							stateListener);
					// The seek position is savedProgress divided by 100, so a saved progress of
					// 4500 seeks to 45.0. savedProgress is 0 after message 273 and holds the
					// seek-bar value after onPause.
					downloadController.seek(savedProgress / 100.0);
					playState = MODE_PLAY;
				}
				
			}
			break;
		case R.id.close:
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		case R.id.exit:
			stopPlayback();
			// videoPlayer is dropped only after stopPlayback has released it.
			videoPlayer = null;
			finish();
			break;
		case R.id.download:
		case R.id.share:
			// connectMode 2 hides both buttons in initViews and is checked again here.
			if (AeeApplication.getInstance().connectMode != 2) {
				checkAndDownload();
			}
			break;
		case R.id.menu:
		case R.id.settings:
			// Deleting is refused while a video plays, and otherwise while isBusy is true.
			if (displayedFile.e() == ICatchFileType.ICH_TYPE_VIDEO
					&& playState == MODE_PLAY) {
				Toast.makeText(AeeS91ShowCameraFileActivity.this,
						getResources().getString(R.string.deny_delete_file),
						Toast.LENGTH_SHORT).show();
			} else {
				if (isBusy) {
					Toast.makeText(AeeS91ShowCameraFileActivity.this,
							getResources().getString(R.string.cannot_stop),
							Toast.LENGTH_SHORT).show();
				} else {
					showOptionsDialog();
				}
			}
			break;
		}
	}

}

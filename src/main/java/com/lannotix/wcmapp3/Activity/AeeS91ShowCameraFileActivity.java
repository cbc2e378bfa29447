/*
 * Shows camera files in a swipeable pager. Image pages load the full picture in the background,
 * and video pages stream through a player with a seek bar. The adapter's setPrimaryItem makes the
 * visible page current and hands its player, seek bar and loading bar to the activity's fields;
 * the play button, the page listener and the message handler then use those fields. Playback moves
 * through three states: MODE_PAUSE with no stream, MODE_PLAY while streaming, and MODE_STOP with
 * the stream held. SDK events 70, 69 and 67 become handler messages. Downloads and deletes run off
 * the UI thread, guarded by canDownload and isBusy.
 */
package com.lannotix.wcmapp3.Activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import androidx.core.app.NotificationCompat;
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
import com.lannotix.wcmapp3.api.CameraManager;
import com.lannotix.wcmapp3.camera.FileManager;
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
	 * The play states. playState is 0 on a non-video page, and no play-button branch handles 0, so
	 * the button then does nothing.
	 */
	private final int MODE_PLAY = 1;
	private final int MODE_PAUSE = 2;
	private final int MODE_STOP = 3;
	FileManager fileManager = FileManager.getInstance();
	CameraManager videoPlayback = CameraManager.getInstance();
	LazyViewPager viewPager;
	/**
	 * Image pages by pager position; message 1 fills them.
	 */
	SparseArray<PhotoView> photoViews = new SparseArray<PhotoView>();
	Toast toast;
	boolean isBusy = false;// 为 true 时禁止弹出删除菜单
	private boolean isVideoReady = false;
	/**
	 * Starts at 0; setPrimaryItem sets it to MODE_PAUSE on a video page and to 0 otherwise.
	 */
	int playState = 0;
	int pendingAction = 0;
	FilePagerAdapter pagerAdapter;
	/**
	 * A single worker, so the image loads, thumbnail loads and deletes queued here run one after
	 * another; releasePlayer and onDestroy shut it down and null it.
	 */
	ExecutorService executor;
	/**
	 * Kept in step by both setPrimaryItem and onPageSelected; downloads and deletes act on this
	 * index.
	 */
	int currentPageIndex;
	com.lannotix.wificam.customer.type.d displayedFile;
	com.lannotix.wificam.customer.type.d selectedFile;
	List<com.lannotix.wificam.customer.type.d> fileList;
	private boolean isStreaming = false;
	private ProgressEventListener progressListener =null;
	private SessionEventListener sessionListener = null;
	private StateEventListener stateListener = null;
	private CameraEvents cameraEvents = CameraEvents.getInstance();
	/**
	 * Written by the download thread and read by the UI thread and the notification thread, hence
	 * volatile; it is false while a download runs.
	 */
	volatile boolean canDownload = true;
	FileUtils fileUtils;
	/**
	 * While false, progress events no longer move the seek bar, so a drag or a held stream keeps
	 * its position.
	 */
	boolean autoProgress=true;
	
	/**
	 * One id for every download, so each new download replaces the previous notification.
	 */
	int notificationId=1;
	/**
	 * In the same hundredths as the seek bar; the time label uses it.
	 */
	int totalDuration=0;
	/**
	 * Bar position the next start resumes from, in hundredths; 0 means the beginning.
	 */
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
		// In connect mode 2, download and share are hidden, and onClick ignores them as well.
		if (AeeApplication.getInstance().connectMode == 2) {
			downloadButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
		}
	}

	/*根据页面索引删除缓存的缩略图*/
	private void deleteThumbnail(int pageIndex){
		// Must run while the entry is still at pageIndex, so the delete path removes the thumbnail
		// before removing the entry from fileList.
		int handle=fileList.get(pageIndex).a();
		String thumbnailPath=getExternalCacheDir()+"/s91thumbnails/"+handle+".jpg";
		File file=new File(thumbnailPath);
		if(file.exists()){
			file.delete();
		}
		
	}
	/**
	 * Lets worker threads and SDK listeners reach the UI thread through the activity's handler.
	 */
	private void postMessage(int what, int arg1, int arg2, Object obj) {
		mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	/*开启进度通知线程更新通知栏下载的进度*/
	private void startNotificationUpdate(com.lannotix.wificam.customer.type.d mediaFile,RemoteViews contentView,NotificationManager manager,NotificationCompat.Builder builder){
		Thread t=new DownloadNotificationThread(this, mediaFile, contentView, manager, builder);
		t.start();
	}
	
	private void initData() {
		fileUtils = new FileUtils();
		fileList = AeeApplication.getInstance().getCameraFiles();
		// The page to open first; 0 when the extra is missing.
		currentPageIndex = getIntent().getIntExtra("pageIndex", 0);
		executor = Executors.newSingleThreadExecutor();
		pagerAdapter = new FilePagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPageIndex);
		// Set here so displayedFile is not null once onCreate returns, even before the pager lays
		// out its first page.
		displayedFile = fileList.get(currentPageIndex);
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

	/**
	 * Called from setPrimaryItem each time a video page becomes current, since seekBar then points
	 * at that page's bar.
	 */
	final void initSeekBar() {
		seekBar.setOnSeekBarChangeListener(new VideoSeekBarListener(this));
	}

	private void bindPageChange() {
		viewPager.setOnPageChangeListener(new FilePageChangeListener(this));
	}

	/**
	 * Only a video page has a stream and listeners to remove; the event codes match the ones
	 * registered when play starts.
	 */
	final void stopPlayback() {
		if (displayedFile.e() == ICatchFileType.ICH_TYPE_VIDEO) {
			videoPlayback.stopPlayback();
			releasePlayer();
			if(progressListener!=null){
				cameraEvents.removeEventListener(70, progressListener);
			}
			if(sessionListener!=null){
				cameraEvents.removeEventListener(69, sessionListener);
			}
			if(stateListener!=null){
				cameraEvents.removeEventListener(67, stateListener);
			}
		}
	}

	/**
	 * Also shuts down and nulls the executor, so later background jobs run on runInBackground's
	 * fallback threads.
	 */
	private void releasePlayer() {
		videoPlayback.stopPlayback();
		pauseVideoPlayer();
		if (videoPlayer != null) {
			videoPlayer.stopThreads();
		}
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

	/**
	 * Marks the stream live before any state event arrives, because message 263 is ignored while
	 * isStreaming is false. A false startPreview only shows a toast; the caller still sets
	 * MODE_PLAY.
	 */
	private void startVideoPlayback() {
		isStreaming=true;
		setLoading(true);
		videoPlayer.setVisibility(View.GONE);
		videoPlayer.setVisibility(View.VISIBLE);
		videoPlayer.resume();
		boolean VideoSuccess =videoPlayer.startPreview(AeeApplication.getInstance().getCamera(), mHandler);
		if(VideoSuccess==false) {
			Toast.makeText(AeeS91ShowCameraFileActivity.this, getResources().getString(R.string.play_video_file_fail), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Skips the download when a file of the same name already exists in the download folder.
	 */
	private void checkAndDownload() {
		String path = new StringBuilder(String.valueOf(AeeConstants.DOWNLOAD_PATH))
				.append(File.separator)
				.append(AeeS91DownloadActivity.localFileOf(fileList.get(currentPageIndex)).getName())
				.toString();
		File file = new File(path);
		if (file.exists()) {
			Toast.makeText(AeeS91ShowCameraFileActivity.this,
					R.string.item_already_exist_text, Toast.LENGTH_SHORT)
					.show();
		} else {
			startDownload();
		}
	}

	private void startDownload(){
		// No download is allowed while a stream is playing; a held stream (MODE_STOP) may
		// download.
		if (playState == 1) {
			Toast.makeText(AeeS91ShowCameraFileActivity.this,
					R.string.downloading_not_playing_error,
					Toast.LENGTH_SHORT).show();
		} else {
			// canDownload is cleared here on the UI thread and set again by FileDownloadThread
			// when it ends.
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
			Bitmap thumbnail = BitmapFactory
					.decodeFile(getExternalCacheDir()
							+ "/s91thumbnails/" + handle
							+ ".jpg");
			// When c() ends in .jpg or .png, in either case, the play badge is cleared; otherwise
			// the badge is shown over the thumbnail.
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
			String currentFileName=AeeS91DownloadActivity.localFileOf(currentFile).getName();
			// The notification is posted before either thread starts, so the notification thread
			// only updates it.
			manager.notify(notificationId, builder.build());
			// Started before the download; this works because canDownload is already false, which
			// keeps its loop running.
			startNotificationUpdate(currentFile, contentView, manager, builder);
			File file = new File(AeeConstants.DOWNLOAD_PATH);
			// mkdir creates only the last folder, so the parent must already exist.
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
		// A new listener for each start, so each start hides the loading bar on its own first
		// frame.
		videoPlayer.setFrameCallback(new VideoPlayerListener(this));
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
			// arg1 is the page position and obj the bitmap from the image loader.
			photoViews.get(msg.arg1).setImageBitmap((Bitmap) msg.obj);
			break;
		case 2:
			Toast.makeText(AeeS91ShowCameraFileActivity.this,
					R.string.file_download_fail, Toast.LENGTH_LONG).show();
			break;
		case 8217:
			// Skipped while the user drags or the stream is held, so the thumb is not pulled back.
			if(autoProgress){
				seekBar.setProgress(msg.arg1);
			}
			break;
		case 273:
			// End of stream: returns to the no-stream state with savedProgress 0, so the next play
			// starts from the beginning.
			isStreaming = false;
			setLoading(false);
			playPauseButton.setImageResource(R.drawable.ic_play);
			seekBar.setProgress(0);
			stopPlayback();
			playState=MODE_PAUSE;
			savedProgress=0;
			break;
		case 263:
			// State events only count while a stream is live; otherwise the message is reported as
			// unhandled and super is not called.
			if (isStreaming) {
				// 1 shows the loading bar and turns auto progress back on; 2 hides the bar.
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
		// A video page stops its stream before leaving, so the SDK is not left playing.
		if (displayedFile.e() == ICatchFileType.ICH_TYPE_VIDEO) {
			videoPlayback.stopPlayback();
			releasePlayer();
		}
		setResult(RESULT_OK, new Intent());
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops a video and saves the bar position; MODE_PAUSE makes the next
		// play restart the stream and seek there.
		if (displayedFile.e() == ICatchFileType.ICH_TYPE_VIDEO) {
			playPauseButton.setImageResource(R.drawable.ic_play);
			stopPlayback();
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
	protected void onDestroy() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playPause:
			// MODE_STOP resumes the held stream; on success the bar follows progress again.
			if (playState == MODE_STOP) {
				if (videoPlayback.resumePlayback() == true) {
					playPauseButton.setImageResource(R.drawable.ic_pause);
					autoProgress=true;
					playState = MODE_PLAY;
				} else {
					// One toast is reused, so repeated failures update the same message instead of
					// queueing new ones.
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
				// MODE_PLAY holds the stream; the bar stops following progress until playback
				// resumes.
				playPauseButton.setImageResource(R.drawable.ic_play);
				if (videoPlayback.pausePlayback() == true) {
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
				// MODE_PAUSE starts a new stream for the current page.
				playPauseButton.setImageResource(R.drawable.ic_pause);
				com.lannotix.wificam.customer.type.d mediaFile = fileList.get(currentPageIndex);
				if (videoPlayback.startPlayback(mediaFile) == false) {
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
					// The duration becomes the bar's max, and the label shows duration/100 through
					// formatTime.
					int datasourceLength=videoPlayback.getVideoDuration();
					seekBar.setMax(datasourceLength);
					totalDuration=datasourceLength;
					timeText.setText(TimeUtils.formatTime(datasourceLength/100));
					pauseVideoPlayer();
					startVideoPlayback();
					setPlayerListener();
					progressListener=new ProgressEventListener(AeeS91ShowCameraFileActivity.this);
					sessionListener =new SessionEventListener(AeeS91ShowCameraFileActivity.this);
					stateListener = new StateEventListener(AeeS91ShowCameraFileActivity.this);
					cameraEvents.addEventListener(70,
							progressListener);
					cameraEvents.addEventListener(69,
							sessionListener);
					cameraEvents.addEventListener(67,
							stateListener);
					// Resumes where the bar was left; for example, savedProgress 1234 seeks to
					// 12.34.
					videoPlayback.seek(savedProgress / 100.0);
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
			// Nulled after stopPlayback has released it, so nothing keeps using the player while
			// the screen finishes.
			videoPlayer = null;
			finish();
			break;
		case R.id.download:
		case R.id.share:
			if (AeeApplication.getInstance().connectMode != 2) {
				checkAndDownload();
			}
			break;
		case R.id.menu:
		case R.id.settings:
			// The delete menu is refused while a video plays and while a delete is still running.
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

	/** Runs a job on the activity's worker, or on a thread of its own once the worker is gone. */
	final void runInBackground(Runnable job) {
		// Reads the field once, so a later null from releasePlayer does not affect this call.
		ExecutorService worker = executor;
		// After shutdownNow the worker refuses jobs, so each job then gets its own thread.
		if (worker != null && !worker.isShutdown()) {
			worker.submit(job);
		} else {
			new Thread(job).start();
		}
	}

	/** The views of one video page. */
	static class VideoPage {
		ImageView thumbnailView;
		VideoPbMjpg player;
		ProgressBar loading;
		SeekBar seekBar;
	}

	/**
	 * One page per camera file: an image page shows the full image once loaded (what=1); a video
	 * page shows its thumbnail, the player, a loading bar and a seek bar. The page shown becomes
	 * the displayed file, and a video page hands its views to the activity.
	 */
	static class FilePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
		private final AeeS91ShowCameraFileActivity activity;
		private final SparseArray<VideoPage> videoPages = new SparseArray<VideoPage>();
		/**
		 * The last page passed to setPrimaryItem; used to skip repeated calls for the same page.
		 */
		private int primaryPosition = -1;
		private Object primaryPage;

		FilePagerAdapter(AeeS91ShowCameraFileActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// 0 pages when the list is null.
			return activity.fileList == null ? 0 : activity.fileList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, which is
			// needed after a delete shifts positions.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(android.view.ViewGroup container, final int position) {
			final com.lannotix.wificam.customer.type.d file = activity.fileList.get(position);
			View page;
			if (file.e() == ICatchFileType.ICH_TYPE_VIDEO) {
				page = createVideoPage(position, file);
			} else {
				PhotoView photoView = new PhotoView(activity);
				// Registered before the load starts, so message 1 finds the view by its position.
				activity.photoViews.put(position, photoView);
				activity.runInBackground(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = activity.fileManager.getFullImageBitmap(file, 1920);
						if (bitmap != null) {
							// Nothing is posted when no bitmap comes back, and the page stays
							// empty.
							activity.postMessage(1, position, 0, bitmap);
						}
					}
				});
				page = photoView;
			}
			container.addView(page, new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			return page;
		}

		private View createVideoPage(int position, final com.lannotix.wificam.customer.type.d file) {
			android.widget.FrameLayout frame = new android.widget.FrameLayout(activity);
			final VideoPage videoPage = new VideoPage();
			videoPage.thumbnailView = new ImageView(activity);
			videoPage.thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			frame.addView(videoPage.thumbnailView, new android.widget.FrameLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
			videoPage.player = new VideoPbMjpg(activity, null);
			// Hidden until a stream starts; startVideoPlayback makes it visible.
			videoPage.player.setVisibility(View.INVISIBLE);
			frame.addView(videoPage.player, new android.widget.FrameLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
			videoPage.loading = new ProgressBar(activity);
			videoPage.loading.setVisibility(View.GONE);
			frame.addView(videoPage.loading, new android.widget.FrameLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
					android.view.Gravity.CENTER));
			videoPage.seekBar = new SeekBar(activity);
			frame.addView(videoPage.seekBar, new android.widget.FrameLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
					android.view.Gravity.BOTTOM));
			// Keyed by position so setPrimaryItem can hand this page's views to the activity.
			videoPages.put(position, videoPage);
			activity.runInBackground(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = activity.fileManager.getThumbnail(file);
					if (bitmap != null) {
						// The thumbnail is loaded on a worker, but the view must be set on the UI
						// thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								videoPage.thumbnailView.setImageBitmap(bitmap);
							}
						});
					}
				}
			});
			return frame;
		}

		@Override
		public void destroyItem(android.view.ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// A rebuilt page at the same position replaces the entry in videoPages. Checking that
			// the removed frame holds this player keeps that new page's player from being stopped
			// when the old page is removed.
			VideoPage videoPage = videoPages.get(position);
			if (videoPage != null && object instanceof android.widget.FrameLayout
					&& ((android.widget.FrameLayout) object).indexOfChild(videoPage.player) >= 0) {
				videoPage.player.stopThreads();
				videoPages.remove(position);
			}
		}

		@Override
		public void setPrimaryItem(android.view.ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// The pager may call this again for the same page; returning early keeps playback
			// state from being reset each time.
			if (position == primaryPosition && object == primaryPage) {
				return;
			}
			primaryPosition = position;
			primaryPage = object;
			AeeS91ShowCameraFileActivity a = activity;
			a.currentPageIndex = position;
			a.displayedFile = a.fileList.get(position);
			VideoPage videoPage = videoPages.get(position);
			// A video page whose views aren't registered is treated like an image page.
			if (a.displayedFile.e() == ICatchFileType.ICH_TYPE_VIDEO && videoPage != null) {
				a.videoPlayer = videoPage.player;
				a.seekBar = videoPage.seekBar;
				a.loadingBar = videoPage.loading;
				a.initSeekBar();
				// A new video page starts with no stream, the bar at 0 and the play icon.
				a.playState = a.MODE_PAUSE;
				a.savedProgress = 0;
				a.seekBar.setProgress(0);
				a.controlBar.setVisibility(View.VISIBLE);
				a.playPauseButton.setImageResource(R.drawable.ic_play);
			} else {
				a.videoPlayer = null;
				a.playState = 0;
				a.controlBar.setVisibility(View.GONE);
			}
		}
	}

	/** A new page stops the video of the page left, then shows the new file. */
	static class FilePageChangeListener implements androidx.viewpager.widget.ViewPager.OnPageChangeListener {
		private final AeeS91ShowCameraFileActivity activity;

		FilePageChangeListener(AeeS91ShowCameraFileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			AeeS91ShowCameraFileActivity a = activity;
			// Leaving a video with a live or held stream stops it; a page with no stream needs
			// nothing.
			if (a.displayedFile != null && a.displayedFile.e() == ICatchFileType.ICH_TYPE_VIDEO
					&& (a.playState == a.MODE_PLAY || a.playState == a.MODE_STOP)) {
				a.stopPlayback();
				a.isStreaming = false;
			}
			a.currentPageIndex = position;
			// setPrimaryItem updates these again when the new page becomes primary.
			a.displayedFile = a.fileList.get(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** Dragging the bar seeks the video (the bar counts hundredths of a second). */
	static class VideoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private final AeeS91ShowCameraFileActivity activity;

		VideoSeekBarListener(AeeS91ShowCameraFileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				// Only drags update the label, as current/total; for example, progress 6150 of
				// 12000 formats 61 and 120.
				activity.timeText.setText(TimeUtils.formatTime(progress / 100) + "/"
						+ TimeUtils.formatTime(activity.totalDuration / 100));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops event updates from moving the thumb while the finger holds it.
			activity.autoProgress = false;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			AeeS91ShowCameraFileActivity a = activity;
			// With a stream running or held, the seek happens at once; auto progress comes back
			// only in MODE_PLAY, matching the play button's rule.
			if (a.playState == a.MODE_PLAY || a.playState == a.MODE_STOP) {
				a.videoPlayback.seek(seekBar.getProgress() / 100.0);
				a.autoProgress = a.playState == a.MODE_PLAY;
			} else {
				// Not started yet: the next play starts here.
				a.savedProgress = seekBar.getProgress();
			}
		}
	}

	/** The first frame of a start ends the loading look and uncovers the player. */
	static class VideoPlayerListener implements VideoPbMjpg.FrameCallback {
		private final AeeS91ShowCameraFileActivity activity;
		private boolean shown;

		VideoPlayerListener(AeeS91ShowCameraFileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFrame(int frameNumber) {
			// Only the first frame matters; later frames return at once.
			if (shown) {
				return;
			}
			shown = true;
			// setLoading changes views, so it runs through runOnUiThread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.setLoading(false);
				}
			});
		}
	}

	/** Event 70: the play position (seconds) as what=8217, arg1 in hundredths. */
	static class ProgressEventListener implements com.lannotix.wificam.customer.SdkEventListener {
		private final AeeS91ShowCameraFileActivity activity;

		ProgressEventListener(AeeS91ShowCameraFileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void eventNotify(com.lannotix.wificam.customer.SdkEvent event) {
			// For example, 12.345 becomes round(1234.5) = 1235.
			activity.postMessage(AeeApplication.MESSAGE_UPDATE_VIDEOPB_BAR,
					(int) Math.round(event.getDoubleValue1() * 100), 0, null);
		}
	}

	/** Event 69: the video played to its end, as what=273. */
	static class SessionEventListener implements com.lannotix.wificam.customer.SdkEventListener {
		private final AeeS91ShowCameraFileActivity activity;

		SessionEventListener(AeeS91ShowCameraFileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void eventNotify(com.lannotix.wificam.customer.SdkEvent event) {
			activity.postMessage(273, 0, 0, null);
		}
	}

	/** Event 67: buffering (arg1 1) or ready (arg1 2), as what=263. */
	static class StateEventListener implements com.lannotix.wificam.customer.SdkEventListener {
		private final AeeS91ShowCameraFileActivity activity;

		StateEventListener(AeeS91ShowCameraFileActivity activity) {
			this.activity = activity;
		}

		@Override
		public void eventNotify(com.lannotix.wificam.customer.SdkEvent event) {
			activity.postMessage(263, event.getIntValue1(), 0, null);
		}
	}

	/** Downloads one file to DOWNLOAD_PATH/<name>; what=2 on failure. Downloads are allowed again after. */
	static class FileDownloadThread extends Thread {
		private final AeeS91ShowCameraFileActivity activity;
		private final com.lannotix.wificam.customer.type.d file;
		private final String fileName;

		FileDownloadThread(AeeS91ShowCameraFileActivity activity, com.lannotix.wificam.customer.type.d file, String fileName) {
			this.activity = activity;
			this.file = file;
			this.fileName = fileName;
		}

		@Override
		public void run() {
			// Writes to the download folder under the name from localFileOf, the same name
			// checkAndDownload tested.
			String path = AeeConstants.DOWNLOAD_PATH + File.separator + fileName;
			boolean ok = activity.fileManager.downloadFile(file, path);
			// A failed download removes the partial file before reporting message 2.
			if (!ok) {
				activity.fileUtils.deleteFile(path);
				activity.postMessage(2, 0, 0, null);
			}
			// Set in both outcomes; this also ends DownloadNotificationThread's loop.
			activity.canDownload = true;
		}
	}

	/** Shows the running download's progress in the notification until it ends. */
	static class DownloadNotificationThread extends Thread {
		private final AeeS91ShowCameraFileActivity activity;
		private final com.lannotix.wificam.customer.type.d file;
		private final RemoteViews contentView;
		private final NotificationManager manager;
		private final NotificationCompat.Builder builder;

		DownloadNotificationThread(AeeS91ShowCameraFileActivity activity, com.lannotix.wificam.customer.type.d file,
				RemoteViews contentView, NotificationManager manager, NotificationCompat.Builder builder) {
			this.activity = activity;
			this.file = file;
			this.contentView = contentView;
			this.manager = manager;
			this.builder = builder;
		}

		@Override
		public void run() {
			String path = AeeS91DownloadActivity.localFileOf(file).getPath();
			// Polls every 500 ms while canDownload is false.
			while (!activity.canDownload) {
				long size = file.f();
				// Percent of f() reached by the local file, capped at 100; for example, 500,000 of
				// 2,000,000 gives 25. An f() of 0 or less shows 0, which avoids a division by
				// zero.
				int progress = size <= 0 ? 0 : (int) Math.min(100, new File(path).length() * 100 / size);
				contentView.setTextViewText(R.id.tv_progress, file.c() + "  " + progress + "%");
				manager.notify(activity.notificationId, builder.build());
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				}
			}
			// Counted as done only when the local length equals f() exactly.
			boolean done = new File(path).length() == file.f();
			contentView.setTextViewText(R.id.tv_progress, file.c() + "  "
					+ activity.getString(done ? R.string.downloaded : R.string.file_download_fail));
			manager.notify(activity.notificationId, builder.build());
		}
	}

	/** Confirmed delete: removes the shown file from the camera and from the pages. */
	static class DeleteFileConfirmListener implements ConfirmDialog.OnDialogClickListener {
		private final AeeS91ShowCameraFileActivity activity;
		private final ConfirmDialog dialog;

		DeleteFileConfirmListener(AeeS91ShowCameraFileActivity activity, ConfirmDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onPositiveClick() {
			final AeeS91ShowCameraFileActivity a = activity;
			// A held stream is stopped before deleting and its position is kept; a playing stream
			// cannot reach here because the menu is refused then.
			if (a.displayedFile.e() == ICatchFileType.ICH_TYPE_VIDEO && a.playState == a.MODE_STOP) {
				a.stopPlayback();
				a.isStreaming = false;
				a.savedProgress = a.seekBar.getProgress();
				a.playState = a.MODE_PAUSE;
			}
			// The index and entry are taken now, so a page change during the delete cannot change
			// what is removed.
			final int index = a.currentPageIndex;
			final com.lannotix.wificam.customer.type.d file = a.fileList.get(index);
			// Blocks the menu until the result comes back on the UI thread.
			a.isBusy = true;
			a.runInBackground(new Runnable() {
				@Override
				public void run() {
					final boolean ok = a.fileManager.deleteFile(file);
					a.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							a.isBusy = false;
							if (!ok) {
								Toast.makeText(a, R.string.delete_failed, Toast.LENGTH_SHORT).show();
								return;
							}
							// The thumbnail goes first, while fileList still holds the entry at
							// index.
							a.deleteThumbnail(index);
							a.fileList.remove(index);
							a.photoViews.remove(index);
							// Deleting the last file closes the screen with RESULT_OK.
							if (a.fileList.isEmpty()) {
								a.setResult(RESULT_OK, new Intent());
								a.finish();
								return;
							}
							a.pagerAdapter.notifyDataSetChanged();
							// Keeps the same position, or the new last one; for example, deleting
							// index 4 of 5 leaves 4 files and shows index 3.
							int shown = Math.min(index, a.fileList.size() - 1);
							a.currentPageIndex = shown;
							a.displayedFile = a.fileList.get(shown);
						}
					});
				}
			});
		}

		@Override
		public void onNegativeClick() {
		}
	}
}

/*
 * Shows two tiles, one for the camera's media and one for the local gallery, each with a preview
 * of one file, and opens LibraryActivity for the tile tapped. On resume a delayed handler message
 * starts a chain: a CD command to the camera's media folder, then an LS command whose listing is
 * stored in the application's files list and drives the camera tile's preview. Video previews come
 * from a disk cache or an FFmpeg frame grab on a worker thread and reach the views through
 * runOnUiThread or a handler message. A progress dialog opened in initData stays up until the
 * chain ends or its retries run out.
 */
package com.norveto.zone.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.bean.FileAttr;
import com.norveto.zone.bean.ReceiveMsg;
import com.norveto.zone.bean.SendMsg;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.service.ControlCMD;
import com.norveto.zone.utils.AppUtil;
import com.norveto.zone.utils.DiskLruCache;
import com.norveto.zone.utils.Md5Utils;
import com.norveto.zone.utils.SortFiles;
import com.norveto.zone.widget.MyProgressDialogs;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class SelectLibraryActivity extends BaseActivity {
	private RelativeLayout mRl_camera_lib;
	private RelativeLayout mRl_local_lib;
	private ImageView mIv_cameraLib;
	private ImageView mIv_localLib;
	/**
	 * remoteFiles holds the camera listing taken from the application; localFiles holds the files
	 * read from the local gallery folder.
	 */
	private List<FileAttr> remoteFiles;
	private List<FileAttr> localFiles;
	private FFmpegMediaMetadataRetriever ffmr;
	private Bitmap videoBitmap;
	private ImageView mIv_back;
	private ImageView remoteVideo_flag;
	private ImageView localVideo_flag;
	private ImageLoader imageLoader;
	/**
	 * Result of the latest CD command: true only when the camera replied with rval 0.
	 */
	boolean cdDirectory;
	/**
	 * Message codes that handleMessage uses to step the load chain; LOCAL_LIB_ICON_LOADED carries
	 * a Bitmap in obj.
	 */
	protected static final int LOAD_FILE_FAILED = 3;
	private static final int LOCAL_LIB_ICON_LOADED = 1;
	private static final int LOAD_FILE_DONE = 2;
	private static final int GET_FILE_LIST = 4;

	private String uri;
	private DiskLruCache diskLruCache;

	/**
	 * Counts failed CD replies: failures one to three each resend the CD, and the fourth, with the
	 * count at 4, closes the dialog instead, so from zero the CD is sent at most four times.
	 */
	private int loadCounter = 0;
	private String galleryPath;
	/**
	 * Runs each step of the load chain on the handler's thread; returning true marks every message
	 * as handled, unknown codes included.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case LOCAL_LIB_ICON_LOADED:
			Bitmap videoBitmap = (Bitmap) msg.obj;
			mIv_localLib.setImageBitmap(videoBitmap);
			break;
		case LOAD_FILE_FAILED:
			loadCounter++;
			if(loadCounter > 3) {
				MyProgressDialogs.closeProgressDialog();
			}else {
				cdFileDirecyory();
			}
			break;
		case LOAD_FILE_DONE:
			getFileList();
			break;
		case GET_FILE_LIST:
			cdFileDirecyory();
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_selectlibrary);
		initView();
		initData();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// After 800 ms GET_FILE_LIST sends the CD command, so each resume starts the chain again.
		mHandler.sendEmptyMessageDelayed(GET_FILE_LIST, 800);

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);

	}

	// 初始化View
	private void initView() {
		mRl_camera_lib = (RelativeLayout) findViewById(R.id.rl_camera_library);
		mRl_local_lib = (RelativeLayout) findViewById(R.id.rl_local_library);
		mIv_back = (ImageView) findViewById(R.id.iv_selectlib_back);
		mIv_cameraLib = (ImageView) findViewById(R.id.iv_camera_library);
		mIv_localLib = (ImageView) findViewById(R.id.iv_local_library);
		remoteVideo_flag = (ImageView) findViewById(R.id.iv_cameralib_play);
		localVideo_flag = (ImageView) findViewById(R.id.iv_locallib_play);
	}

	// 初始化数据
	private void initData() {
		imageLoader = ImageLoader.getInstance();
		createDiskLruCache();
		// Closed by changeRemotoLibIcon or by the failure branches of the load chain.
		MyProgressDialogs.showProgressDialog(mContext,R.string.loding);
	}

	

	// 点击事件监听
	private void initListener() {
		mRl_camera_lib.setOnClickListener(new View.OnClickListener() {//摄像机库的点击事件
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(SelectLibraryActivity.this,LibraryActivity.class);
				// The fromWhere extra, camera_lib or local_lib, tells LibraryActivity which
				// library to show.
				intent.putExtra("fromWhere", "camera_lib");
				startActivity(intent);
			}
		});
		mRl_local_lib.setOnClickListener(new View.OnClickListener() {// 本地库的点击事件
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(SelectLibraryActivity.this,LibraryActivity.class);
				intent.putExtra("fromWhere", "local_lib");
				startActivity(intent);
			}
		});
		
		mIv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onRestart() {
		// Rebuilds both previews from the application's current listing and the gallery folder,
		// without sending any command to the camera.
		super.onRestart();
		changeLocalLibIcon();
		changeRemotoLibIcon();
	}
	
	/**
	 * The callback posts LOAD_FILE_DONE on rval 0 and LOAD_FILE_FAILED on a null reply or any
	 * other rval, so the retry and the LS step both run on the handler.
	 */
	private void cdFileDirecyory() {
		boolean isA7Mode = AeeApplication.getInstance().isA7Mode;
		// A7 mode selects the fuse_d path; otherwise the SD0 path is used.
		if(isA7Mode){
			galleryPath = "/tmp/fuse_d/DCIM/100MEDIA/";
		}else{
			galleryPath = "/tmp/SD0/DCIM/100MEDIA/";
		}

		try {
			SendMsg msg = new SendMsg(AeeConstants.AMBA_CD,galleryPath,null);
			ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo(){

				@Override
				public void returnInfo(Object obj) {
					ReceiveMsg msg = (ReceiveMsg) obj;
					if (msg != null && msg.getRval() == 0) {
						cdDirectory = true;
						Log.v("test", "20210513------LOAD_FILE_DONE" );
						mHandler.sendEmptyMessage(LOAD_FILE_DONE);
					} else {						
						cdDirectory = false;
						Log.v("test", "20210513------LOAD_FILE_FAILED" );
						mHandler.sendEmptyMessage(LOAD_FILE_FAILED);
					}

				}},msg);

		} catch (Exception e) {
			// An exception while sending is only printed; no message is posted for it.
			e.printStackTrace();
		}
		// The local tile is shown whatever the CD outcome.
		mRl_local_lib.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends LS without a path, relying on the folder set by the preceding CD; a listing replaces
	 * the application's files list and, on the UI thread, shows both tiles and loads the camera
	 * preview, while a null reply or null listing only closes the dialog.
	 */
	private void getFileList() {
		SendMsg msg = new SendMsg(AeeConstants.AMBA_LS,null,null);
		ControlCMD.getInstance().cmd(new ControlCMD.SocketInfoReTurnInfo(){

			@Override
			public void returnInfo(Object obj) {

				ReceiveMsg msg = (ReceiveMsg) obj;
				if (msg != null) {

					Object listing = msg.getListing();
					if (listing != null) {
						AeeApplication.getInstance().files = FileAttr.getFileAttr(listing);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mRl_camera_lib.setVisibility(View.VISIBLE);
								mRl_local_lib.setVisibility(View.VISIBLE);
								changeRemotoLibIcon();
							}
						});		
					}else {
						MyProgressDialogs.closeProgressDialog();
					}
				}else {
					MyProgressDialogs.closeProgressDialog();
				}

			}},msg);
	}

	// 获取远程视频的第一张默认图片
	private void changeRemotoLibIcon() {
		// Uses the first camera file: the fallback drawable when the list is empty, the picture
		// itself for a name ending in .JPG or .jpg, otherwise a video frame. For a uri like
		// "a@@b", only "a" is passed to the image loader.
		remoteFiles = AeeApplication.getInstance().files;
		
		if (remoteFiles == null || remoteFiles.size() == 0) {// 如果远程文件是空的
			remoteVideo_flag.setVisibility(View.GONE);
			mIv_cameraLib.setImageResource(R.drawable.icon_lib_bg);
		}else if (remoteFiles.get(0).getSaveName().endsWith(".JPG") || 
				remoteFiles.get(0).getSaveName().endsWith(".jpg")) {// 如果摄像机库里面 运行时文件夹里的第一个是图片
			String remoteIconFileName = remoteFiles.get(0).getUri().split("@@")[0];
			imageLoader.displayImage(remoteIconFileName, mIv_cameraLib);
			remoteVideo_flag.setVisibility(View.GONE);
		} else {
			// 在子线程中获取视频缩略图
			new Thread() {

				@Override
				public void run() {
					String videoThumbnailUrl = getVideoThumbnailUrl(remoteFiles, 0);
					Bitmap videoBitmap = downloadVideoThumbnai(videoThumbnailUrl);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mIv_cameraLib.setImageBitmap(videoBitmap);
							remoteVideo_flag.setVisibility(View.VISIBLE);
						}
					});
				}
			}.start();
			
			// Blocks the calling thread, the UI thread when reached from getFileList or onRestart,
			// for 150 ms; the worker's frame can still arrive later through runOnUiThread.
			try {
				TimeUnit.MILLISECONDS.sleep(150);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		
		// Runs on every branch, even while a video frame is still loading.
		MyProgressDialogs.closeProgressDialog();

	}

	// 获取本地视频的最后一张默认图片
	private void changeLocalLibIcon() {
		localFiles = SortFiles.getDownloadFiles(AeeConstants.AEE_GALLERY_PATH);
		if (localFiles == null || localFiles.size() == 0) {// 如果本地文件是空的
			localVideo_flag.setVisibility(View.GONE);
			mIv_localLib.setImageResource(R.drawable.icon_lib_bg);
		} else if (localFiles.get(localFiles.size() - 1).getSaveName().endsWith(".JPG") ||
				localFiles.get(localFiles.size() - 1).getSaveName().endsWith(".jpg")) {// 如果本地库里面的最后一个是图片
			String fileName = AeeConstants.AEE_GALLERY_PATH+ File.separator + localFiles.get(localFiles.size() - 1).getSaveName();
			imageLoader.displayImage("file:///"+fileName,mIv_localLib);
			localVideo_flag.setVisibility(View.GONE);
		} else {// 本地库的为视频
			new Thread(){
				@Override
				public void run() {
					// Cache lookup and frame grab run off the UI thread; the result comes back as
					// a LOCAL_LIB_ICON_LOADED message.
					getVideoIcon(localFiles, localFiles.size() - 1);
				}
			}.start();
			// The play marker is shown at once, before the frame arrives.
			localVideo_flag.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取视频第一帧的bitmap文件
	 * @param url 输入视频路径
	 * @return 返回视频第一帧的bitmap文件
	 */
	public  Bitmap downloadVideoThumbnai(String url) {
		// Keys the cache by the MD5 of the url, decodes value 0 of a hit, and on a miss grabs a
		// frame; an IOException from the cache leaves the result null.
		Bitmap videoBitmap = null;
		try {
			String key = Md5Utils.md5(url);
			// 获取key对应的缓存条目
			DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
			if (snapshot != null) {// 如果此文件有缓存则将其转换成bitmap
				InputStream bis = snapshot.getInputStream(0);
				try {
					videoBitmap = BitmapFactory.decodeStream(bis);
				} finally {
					bis.close();
				}
			} else {
				videoBitmap = getViedeoThumbnail(url);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return videoBitmap;
	}

	private Bitmap getViedeoThumbnail(String url){
		// A new retriever per call, released in finally on every path; a url it rejects gives
		// null.
		FFmpegMediaMetadataRetriever ffmr = new FFmpegMediaMetadataRetriever();
		Bitmap videoBitmap = null;
		try {
			ffmr.setDataSource(url);
			// Asks for the sync frame closest to 1000 microseconds, which is near the start of the
			// video.
			Bitmap frameAtTime = ffmr.getFrameAtTime(1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);

			// Every frame is cropped to 80x80; OPTIONS_RECYCLE_INPUT recycles the full-size frame.
			if (frameAtTime != null) {
				videoBitmap = ThumbnailUtils.extractThumbnail(frameAtTime, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			}
		} catch (IllegalArgumentException e) {		
			e.printStackTrace();
			return null;
		} finally {
			ffmr.release();
		}
		return videoBitmap;
	}
	
	// 使用MediaMetadataRetriever 获取视频第一帧
		private Bitmap createVideoThumbnail(String url, int width, int height) {
			// Uses the platform retriever instead of FFmpeg; any IllegalArgumentException or
			// RuntimeException, including from release, leaves the result null.
			Bitmap bitmap = null;
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();	
			try {
				// From SDK 14 the overload taking a header map is used, here with an empty map.
				if (Build.VERSION.SDK_INT >= 14) {
					retriever.setDataSource(url, new HashMap<String, String>());
				} else {
					retriever.setDataSource(url);
				}
				bitmap = retriever.getFrameAtTime();
			} catch (IllegalArgumentException ex) {
			} catch (RuntimeException ex) {
			} finally {
				try {
					retriever.release();
				} catch (RuntimeException | IOException ex) {
				}
			}
			if (bitmap == null) return null;

			return bitmap;
		}

	
	/**
	 * Same cache-or-grab lookup as downloadVideoThumbnai, but the bitmap, possibly null, goes to
	 * the handler rather than being returned; on an IOException no message is sent and the icon
	 * stays unchanged.
	 */
	private void getVideoIcon(List<FileAttr> files, int position) {
		//1.把视频路径转化成 md5
		String videoThumbnailUrl = getVideoThumbnailUrl(files, position);
		String key = Md5Utils.md5(videoThumbnailUrl);
		Bitmap videoBitmap = null;
		try {
			//获取key对应的缓存条目
			DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
			if(snapshot != null)
			{
				//如果此文件有缓存则将其转换成bitmap
				InputStream is = snapshot.getInputStream(0);
				try {
					videoBitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			}else{
				videoBitmap = getViedeoThumbnail(videoThumbnailUrl);
			}
			//把视频的第一帧缩略图显示出来
			Message msg = mHandler.obtainMessage();
			msg.what = LOCAL_LIB_ICON_LOADED;
			msg.obj = videoBitmap;
			mHandler.sendMessage(msg);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	  // 本地文件存在则用本地路径，否则用下载地址
	  private String getVideoThumbnailUrl(List<FileAttr> files, int position) {
		// Prefers a local copy: for save name X.MP4 it looks for X.MP4 in the gallery folder and
		// returns its absolute path, else joins strDownload and the file's name, so the two cases
		// give different cache keys.
		String videoName = files.get(position).getSaveName();
		String videoThumbnailPath = AeeConstants.AEE_GALLERY_PATH + File.separator + videoName;
		File file = new File(videoThumbnailPath);
		return file.exists() ? file.getAbsolutePath() : AeeApplication.getInstance().strDownload + files.get(position).getName();
	}
	
	
	//创建缩略图缓存缓存目录
	private void createDiskLruCache() {
		// 10*1024*1024 below caps the cache at 10485760 bytes; if open throws, diskLruCache stays
		// null.
		File ldiskCacheDir = SortFiles.getDiskCacheDir(mContext, "videoThumbnailCache");
		if(!ldiskCacheDir.exists())
		{
			ldiskCacheDir.mkdirs();
		}
		
		int appVersion = AppUtil.getAppVersion(mContext);
		try {
			diskLruCache = DiskLruCache.open(ldiskCacheDir, appVersion, 1, 10*1024*1024);//缓存的文件有1个，这个类的缓存结构体为  <key,value>,所以设置为1
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(imageLoader != null)
		{
			// Cancels any pending load into the camera tile's view as the activity is destroyed.
			imageLoader.cancelDisplayTask(mIv_cameraLib);
		}
		
	}

}

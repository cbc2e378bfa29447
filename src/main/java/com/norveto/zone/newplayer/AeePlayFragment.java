package com.norveto.zone.newplayer;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Live view of a camera stream (RTSP) through ijkplayer. mVideoView holds the picture; the screens
 * hide it, or lay a still over it, when the player reports an error. Pausing stops the stream and
 * resuming opens it again, since a live stream cannot be resumed where it stood. The stream opens
 * on resume; the picture's surface is handed to the player whenever it becomes available.
 */
public class AeePlayFragment extends Fragment implements TextureView.SurfaceTextureListener {

	private static final String ARG_URL = "url";

	public FrameLayout mVideoView;
	private TextureView mTextureView;
	private Surface mSurface;
	private IjkMediaPlayer mPlayer;
	private String mUrl;
	private IMediaPlayer.OnErrorListener mOnErrorListener;

	public static AeePlayFragment newInstance(String url) {
		AeePlayFragment fragment = new AeePlayFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mUrl = getArguments().getString(ARG_URL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mVideoView = new FrameLayout(inflater.getContext());
		mVideoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mTextureView = new TextureView(inflater.getContext());
		mTextureView.setSurfaceTextureListener(this);
		mVideoView.addView(mTextureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return mVideoView;
	}

	/** The frame on screen now, or null before the first frame. */
	public Bitmap getBitmap() {
		if (mTextureView == null || !mTextureView.isAvailable()) {
			return null;
		}
		return mTextureView.getBitmap();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mPlayer == null) {
			openVideo();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		releasePlayer();
	}

	@Override
	public void onStop() {
		super.onStop();
		releasePlayer();
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	private void openVideo() {
		releasePlayer();
		if (mUrl == null) {
			return;
		}
		mPlayer = new IjkMediaPlayer();
		// Low latency for a live stream: RTSP over TCP, no buffering, drop late frames.
		mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
		mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
		mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
		mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				mp.start();
			}
		});
		mPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				return reportError(what, extra);
			}
		});
		try {
			if (mSurface != null) {
				mPlayer.setSurface(mSurface);
			}
			mPlayer.setDataSource(mUrl);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			reportError(IMediaPlayer.MEDIA_ERROR_IO, 0);
		}
	}

	private boolean reportError(int what, int extra) {
		IMediaPlayer player = mPlayer;
		releasePlayer();
		if (mOnErrorListener != null) {
			return mOnErrorListener.onError(player, what, extra);
		}
		return false;
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		mSurface = new Surface(surfaceTexture);
		if (mPlayer != null) {
			mPlayer.setSurface(mSurface);
		} else if (isResumed()) {
			openVideo();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (mPlayer != null) {
			mPlayer.setSurface(null);
		}
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}

/*
 * Binds each path of filePaths to a reused square GridCell, showing a cached thumbnail at once or
 * asking one background thread to make it. The worker decodes a downsampled picture or a video
 * frame, stores it in a memory LRU keyed by path, then posts to the main thread. There the result
 * goes only to the view still tagged with that path. Selection marks come from items at the same
 * index and the activity's static selectMode. After release() no new loads are queued.
 */
package com.norveto.zone.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lannotix.wcmapp3.Activity.AeeS91LocalLibraryActivity;
import com.norveto.zone.bean.LocalFileItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Grid of the downloaded files (pictures and videos) with their thumbnails, made in the background
 * and kept in memory, and in select mode each file's mark.
 */
public class LocalFileAdapter extends BaseAdapter {

	/**
	 * Target edge in pixels. Pictures are halved while both sides stay at or above it, and videos
	 * are cropped to exactly this square.
	 */
	private static final int THUMB_SIZE = 200;

	/**
	 * Set before notifyDataSetChanged when only selection marks changed: cells that already show
	 * their file keep their picture.
	 */
	public static boolean partialRefresh = false;

	private Context context;
	private ArrayList<String> filePaths;
	private GridView gridView;
	private ArrayList<LocalFileItem> items;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> cache;
	/**
	 * A single thread makes the thumbnails one at a time, in the order the cells asked for them.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public LocalFileAdapter(Context context, ArrayList<String> filePaths, GridView gridView,
			ArrayList<LocalFileItem> items) {
		this.context = context;
		this.filePaths = filePaths;
		this.gridView = gridView;
		this.items = items;
		// An eighth of the heap, counted in KB.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are in KB to match the budget, so a bitmap under 1 KB counts as 0.
				return value.getByteCount() / 1024;
			}
		};
	}

	@Override
	public int getCount() {
		return filePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return filePaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridCell cell = convertView instanceof GridCell ? (GridCell) convertView : new GridCell(context);
		String path = filePaths.get(position);
		// items may be shorter than filePaths, and positions beyond it show as unselected.
		boolean selected = position < items.size() && items.get(position).isSelected();
		cell.showSelection(AeeS91LocalLibraryActivity.selectMode, selected);
		// The marks are set before this check, so a partial refresh still updates them.
		if (partialRefresh && path.equals(cell.item)) {
			return cell;
		}
		cell.item = path;
		// The posted result looks up this tag. A recycled cell's new tag makes late results for
		// its old path miss it.
		cell.thumbnail.setTag(path);
		cell.playMark.setVisibility(isVideo(path) ? View.VISIBLE : View.GONE);
		Bitmap bitmap = cache.get(path);
		// Setting null clears a recycled cell's old picture while the new one loads.
		cell.thumbnail.setImageBitmap(bitmap);
		if (bitmap == null) {
			loadThumbnail(path);
		}
		return cell;
	}

	private void loadThumbnail(final String path) {
		// A shut-down executor would reject execute with an exception, so nothing is queued after
		// release().
		if (executor.isShutdown()) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// A path can be queued twice before its first load ends, and the later job stops
				// here.
				if (cache.get(path) != null) {
					return;
				}
				final Bitmap bitmap = isVideo(path) ? videoThumbnail(path) : pictureThumbnail(path);
				if (bitmap == null) {
					return;
				}
				cache.put(path, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The cell may show another file by now; only the one tagged with this
						// path takes the picture.
						View view = gridView.findViewWithTag(path);
						if (view instanceof android.widget.ImageView) {
							((android.widget.ImageView) view).setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	static boolean isVideo(String path) {
		String lower = path.toLowerCase();
		return lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".avi")
				|| lower.endsWith(".3gp");
	}

	private static Bitmap pictureThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// For a 4000x3000 photo the sample grows to 2, 4 and 8, then stops because 4000/16 by
		// 3000/16 is only 187 high. The photo decodes at 500x375.
		while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static Bitmap videoThumbnail(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// If there is no frame, or a file the retriever cannot open, the result is null and
			// the cell keeps no picture.
			Bitmap frame = retriever.getFrameAtTime();
			return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, THUMB_SIZE, THUMB_SIZE);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// The retriever is released on every path out, including after a failure.
				retriever.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Stops the thumbnail work and drops the cached pictures. */
	public void release() {
		executor.shutdownNow();
		cache.evictAll();
	}
}

/*
 * Shows the camera's files in a four-column grid where they can be picked for download or
 * deletion, while holding a camera session of its own. onCreate creates the caches and submits a
 * start task that calls prepare() on the application's camera, lists the files off the main
 * thread, posts showFileList and then message 17, which builds the adapter. itemStates,
 * selectedItems and selectedCount hold the selection and change together; after a delete,
 * loadItems reloads the list and message 18 resets them. Leaving stops playback and releases the
 * camera in commitSelection, or else in onDestroy, with cameraReleased telling onDestroy it is
 * done.
 */
package com.lannotix.wcmapp3.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.activity.BaseActivity;
import com.norveto.zone.adapter.CameraLibraryAdapter;
import com.norveto.zone.bean.LibraryItemState;
import com.norveto.zone.utils.AppInfoUtils;
import com.norveto.zone.utils.CacheDirUtils;
import com.norveto.zone.utils.DiskLruCache;
import com.norveto.zone.widget.DotSelectedNumView;
import com.lannotix.wcmapp3.camera.CameraProperties;
import com.lannotix.wcmapp3.camera.FileManager;
import com.lannotix.wcmapp3.global.App.ExitApp;
import com.lannotix.wcmapp3.thumbnail.Thumbnail;
import com.lannotix.wcmapp3.thumbnail.ThumbnailManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AeeS91CameraLibraryActivityTwo extends BaseActivity {
	private GridView gridView;
	private ImageView backButton;
	private ImageView deleteButton;
	private ImageView downloadButton;
	private DotSelectedNumView selectedNumView;
	TextView editButton;
	TextView selectAllText;
	private ExecutorService executor;
	private Future<Object> loadFuture;
	/**
	 * Heap limit in KB, with cacheSize an eighth of it; e.g. a 512 MB heap is 524288 KB, giving a
	 * 65536 KB thumbnail cache.
	 */
	private final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
	private final int cacheSize = maxMemoryKb / 8;
	/**
	 * Displayed files, index-aligned with itemStates and grid positions. onResume sets it from the
	 * application, and showFileList refills it in place.
	 */
	List<com.lannotix.wificam.customer.type.d> items;
	CameraLibraryAdapter adapter;
	FileManager fileManager = FileManager
			.getInstance();
	/**
	 * Count of selected files, which decides the icons and badge. When it equals itemStates.size()
	 * it sets allSelected.
	 */
	private int selectedCount = 0;
	boolean editMode = false;
	private boolean allSelected = false;
	/**
	 * Chosen files. This object is shared with the adapter and becomes the application's
	 * downloadList on download.
	 */
	LinkedList<com.lannotix.wificam.customer.type.d> selectedItems = new LinkedList<com.lannotix.wificam.customer.type.d>();
	public CameraProperties cameraSettings = CameraProperties
			.getInstance();
	private LinkedList<String> selectedKeys = new LinkedList<String>();
	/**
	 * Selection flag per position, recreated as all false for each new list.
	 */
	ArrayList<LibraryItemState> itemStates = new ArrayList<LibraryItemState>();
	/**
	 * Static. Each onCreate installs a fresh cache, and showFileList evicts it because its keys
	 * are positions.
	 */
	public static LruCache<Integer, Thumbnail> thumbnailCache;
	private DiskLruCache diskCache;
	/**
	 * Set once commitSelection has stopped and released the camera, so onDestroy does not do it
	 * again.
	 */
	private boolean cameraReleased = false;
	AlertDialog actionDialog;

	/**
	 * Needs the layout from setContentView, and initListeners relies on the fields set here.
	 */
	private void initViews() {
		gridView = (GridView) findViewById(R.id.gridView_raw);
		backButton = (ImageView) findViewById(R.id.back_btn);
		deleteButton = (ImageView) findViewById(R.id.delete_btn);
		downloadButton = (ImageView) findViewById(R.id.download_btn);
		editButton = (TextView) findViewById(R.id.select_many_pictures);
		selectAllText = (TextView) findViewById(R.id.select_all_btn);
		selectedNumView = (DotSelectedNumView) findViewById(R.id.download_number);
		downloadButton.setImageResource(2130837553);
		gridView.setNumColumns(4);

	}

	/**
	 * Lets worker threads reach handleMessage through the base class handler.
	 */
	final void postMessage(int what, int arg1, int arg2, Object obj) {
		mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	/**
	 * Stores only when the position has no entry yet, so an existing thumbnail is kept.
	 */
	private void cacheThumbnail(int key,
			Thumbnail thumbnail) {
		if (getCachedThumbnail(Integer.valueOf(key)) == null)
			thumbnailCache.put(Integer.valueOf(key), thumbnail);
	}

	/**
	 * Saves a quality-100 JPEG as fileName.jpg in s91thumbnails under the external cache dir,
	 * creating the folder if needed. It returns without writing when the file cannot be opened,
	 * and only prints flush or close errors.
	 */
	private void saveThumbnailFile(Bitmap bitmap, String fileName) {
		FileOutputStream fos = null;
		File f = new File(this.getExternalCacheDir() + "/s91thumbnails");
		if (!f.exists()) {
			f.mkdir();
		}
		File myCaptureFile = new File(this.getExternalCacheDir()
				+ "/s91thumbnails/" + fileName + ".jpg");
		try {
			fos = new FileOutputStream(myCaptureFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fos == null) {
			return;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		try {
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles one position, moving itemStates, selectedItems, selectedKeys and selectedCount in
	 * step, and sets the cell's check mark and overlay directly. E.g. with 5 files the 5th pick
	 * sets allSelected, and taking the count back to 0 clears it.
	 */
	private void toggleSelection(View selectedView, int position) {
		Boolean currentState = this.itemStates
				.get(position).isSelected();
		ImageView checkMarkView = (ImageView) selectedView
				.findViewById(R.id.check_mark);
		ImageView originalView = (ImageView) selectedView
				.findViewById(R.id.thumbnail_others_gray);
		if (currentState.booleanValue()) {
			this.itemStates.get(position)
					.setSelected(Boolean.valueOf(false));
			this.selectedItems.remove(this.items.get(position));
			// With a String key this is remove(Object), not removal by index.
			this.selectedKeys.remove(position + "");
			originalView.setVisibility(View.VISIBLE);
			checkMarkView.setVisibility(View.GONE);
			this.selectedCount = (-1 + this.selectedCount);
			if (this.selectedCount == 0) {
				this.selectAllText.setText(2131165476);
				this.allSelected = false;
			}
		} else {
			this.itemStates.get(position)
					.setSelected(Boolean.valueOf(true));
			this.selectedItems.add(this.items.get(position));
			this.selectedKeys.add(position + "");
			checkMarkView.setVisibility(View.VISIBLE);
			originalView.setVisibility(View.GONE);
			this.selectedCount = (1 + this.selectedCount);
			if (this.selectedCount == this.itemStates.size()) {
				this.selectAllText.setText(2131165477);
				this.allSelected = true;
			}
		}
		// The icons and badge reflect the new count, whichever way the toggle went.
		if (this.selectedCount > 0) {
			this.downloadButton
					.setImageResource(2130837552);
			this.deleteButton.setImageResource(2130837731);
			this.selectedNumView.setVisibility(View.VISIBLE);
			this.selectedNumView.setSelectedNum(this.selectedCount);
		} else {
			this.downloadButton.setImageResource(2130837553);
			this.deleteButton
					.setImageResource(2130837732);
			this.selectedNumView.setVisibility(View.GONE);

		}
		adapter.notifyDataSetChanged();

	}

	static void toggleItemSelection(AeeS91CameraLibraryActivityTwo activity, View view, int position) {
		activity.toggleSelection(view, position);
	}

	private void bindDialogListeners(TextView deleteItemButton, TextView actionCancel) {
		deleteItemButton.setOnClickListener(new CameraLibraryTwoDeleteClickListener(this));
		actionCancel.setOnClickListener(new CameraLibraryTwoCancelClickListener(this));
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		setItemListeners();
	}

	private void createThumbnail(int position, Thumbnail thumbnail) {
		// Center-cropped to 60x60 and saved under the file's handle, where the file viewer looks.
		Bitmap b2 = ThumbnailUtils.extractThumbnail(thumbnail.bitmap, 60, 60);
		saveThumbnailFile(b2, thumbnail.handle + "");
	}

	/**
	 * Creates the caches first, then the start task, whose message 17 builds the adapter that
	 * reads thumbnailCache. The loadFuture check limits the start task to one submission per
	 * instance.
	 */
	private void initData() {
		initDiskCache();
		initMemoryCache();
		AeeApplication.getInstance().addActivity(this);
		ExitApp.getInstance().addActivity(this);
		executor = Executors.newSingleThreadExecutor();
		if (this.loadFuture == null && !this.executor.isShutdown()) {
			this.loadFuture = this.executor.submit(
					new CameraLibraryTwoStartTask(this), null);
		}

	}

	private void initMemoryCache() {
		thumbnailCache = new CameraLibraryTwoThumbnailCache(this, cacheSize);
	}

	/**
	 * Opens a 10 MB DiskLruCache with one value per key in videoThumbnailCache, making the folder
	 * first. An IOException is printed and leaves diskCache null.
	 */
	private void initDiskCache() {
		final File cacheDir = CacheDirUtils.getDiskCacheDir(mContext,
				"videoThumbnailCache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		int appVersion = AppInfoUtils.getAppVersion(mContext);
		try {
			int valueCount = 1;
			long diskCacheSize = 10 * 1024 * 1024;// 10M
			this.diskCache = DiskLruCache.open(cacheDir,
					appVersion, valueCount, diskCacheSize);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void setItemListeners() {
		gridView.setOnItemClickListener(new CameraLibraryTwoItemClickListener(this));
		gridView.setOnItemLongClickListener(new CameraLibraryTwoItemLongClickListener(this));
	}

	/**
	 * Unflags every position, empties selectedItems and sets mode 1; an empty list returns before
	 * the mode changes. Callers reset the count, icons and badge.
	 */
	private void clearSelection() {
		if (this.items.size() == 0) {
			return;
		}
		for (int i = 0; i < this.items.size(); i++) {
			itemStates.get(i).setSelected(Boolean.valueOf(false));
		}
		AeeApplication.libraryMode = 1;
		this.selectedItems.clear();
	}

	/**
	 * Run from the delete thread. It recreates the executor if it was shut down and queues the
	 * reload behind any running task.
	 */
	final void loadItems() {
		if (this.executor.isShutdown()) {
			this.executor = Executors.newSingleThreadExecutor();
		}
		this.executor.submit(new CameraLibraryTwoLoadTask(this), null);
	}

	public Thumbnail getCachedThumbnail(Integer key) {
		return thumbnailCache.get(key);
	}

	/**
	 * Handles 17, 10 and 18, then always passes the message on to the base class.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// First build of the grid; with an empty list no adapter is created.
		case 17:
			if ((items == null) || (items.size() == 0))
				break;
			adapter = new CameraLibraryAdapter(
					this, mHandler, this.items,
					AeeS91CameraLibraryActivityTwo.thumbnailCache, gridView,
					selectedItems, itemStates);
			gridView.setAdapter(adapter);
			break;

		// A finished thumbnail, which is cached, saved and shown only if a view still carries its
		// position tag and the bitmap exists.
		case 10:
			Thumbnail volumeThumbnail = (Thumbnail) msg.obj;
			ImageView imageView = (ImageView) gridView
					.findViewWithTag(volumeThumbnail.position);
			if ((imageView != null) && (volumeThumbnail.bitmap != null)) {
				cacheThumbnail(volumeThumbnail.position,
						volumeThumbnail);
				createThumbnail(volumeThumbnail.position, volumeThumbnail);
				imageView.setImageBitmap(volumeThumbnail.bitmap);
			}
			break;

		// Reset after a reload over an existing adapter. Edit mode ends only when everything had
		// been selected; otherwise it stays on with no picks. itemStates was already reset by
		// showFileList.
		case 18:
			if (this.allSelected) {
				allSelected = false;
				editMode = false;
				editButton.setText(2131165536);
				selectAllText.setText(2131165476);
				selectAllText.setVisibility(View.GONE);
			}
			this.selectedItems.clear();
			downloadButton.setImageResource(2130837553);
			deleteButton.setImageResource(2130837732);
			selectedNumView.setVisibility(View.GONE);
			selectedCount = 0;
			adapter.notifyDataSetChanged();
			break;

		}
		return super.handleMessage(msg);

	}

	/**
	 * Redraws after any started activity returns, such as the viewer opened with request code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.adapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * In edit mode, Back only ends edit mode; otherwise it ends the camera session, publishes the
	 * list and closes.
	 */
	@Override
	public void onBackPressed() {
		if (editMode) {
			editMode = false;
			editButton.setText(2131165536);
			selectAllText.setVisibility(View.GONE);
			downloadButton.setImageResource(2130837553);
			deleteButton.setImageResource(2130837732);
			selectedCount = 0;
			allSelected = false;
			selectAllText.setText(2131165476);
			selectedNumView.setVisibility(View.GONE);
			clearSelection();
			adapter.notifyDataSetChanged();
		} else {
			commitSelection();
			super.onBackPressed();
		}
	}

    /**
     * Playback is stopped before the camera is released, and cameraReleased then tells onDestroy
     * the session is closed. Finishing the screen is left to the caller.
     */
    private void commitSelection()
    {
        AeeApplication.libraryMode = 1;
        AeeApplication.getInstance().getCamera().getPlayback().stop();
        AeeApplication.getInstance().getCamera().release();
        this.cameraReleased = true;
        AeeApplication.getInstance().setFileList(this.items);
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onClick(View clickedView)
    {
        switch (clickedView.getId())
        {
        // Closes at once, even in edit mode: it clears the selection, ends the camera session and
        // finishes.
        case 2131493323:
            clearSelection();
            commitSelection();
            AeeS91CameraLibraryActivityTwo.this.finish();
            break;

        // Runs only when files are present. Entering sets mode 2 via enterEditMode; leaving resets
        // the count, flags, icons, badge and selection. The adapter null check covers a grid that
        // was never built.
        case 2131493326:
            if ((AeeS91CameraLibraryActivityTwo.this.items != null) && (AeeS91CameraLibraryActivityTwo.this.items.size() != 0))
            {
                if (!AeeS91CameraLibraryActivityTwo.this.editMode)
                {
                    AeeS91CameraLibraryActivityTwo.this.editMode = true;
                    AeeS91CameraLibraryActivityTwo.this.editButton.setText(2131165384);
                    AeeS91CameraLibraryActivityTwo.this.selectAllText.setVisibility(View.VISIBLE);
                    AeeS91CameraLibraryActivityTwo.this.enterEditMode();
                }
                else
                {
                    AeeS91CameraLibraryActivityTwo.this.editMode = false;
                    AeeS91CameraLibraryActivityTwo.this.editButton.setText(2131165536);
                    AeeS91CameraLibraryActivityTwo.this.selectAllText.setText(2131165476);
                    AeeS91CameraLibraryActivityTwo.this.selectAllText.setVisibility(View.GONE);
                    AeeS91CameraLibraryActivityTwo.this.downloadButton.setImageResource(2130837553);
                    AeeS91CameraLibraryActivityTwo.this.deleteButton.setImageResource(2130837732);
                    AeeS91CameraLibraryActivityTwo.this.selectedCount = 0;
                    AeeS91CameraLibraryActivityTwo.this.allSelected = false;
                    AeeS91CameraLibraryActivityTwo.this.selectedNumView.setVisibility(View.GONE);
                    clearSelection();
                }
                if (AeeS91CameraLibraryActivityTwo.this.adapter != null)
                    AeeS91CameraLibraryActivityTwo.this.adapter.notifyDataSetChanged();
                break;
            }
            break;

        // Select-all toggle. selectedItems is cleared before either branch, so the all branch
        // refills it without duplicates; e.g. 20 files give a selectedCount and a badge of 20.
        case 2131493324:
            AeeS91CameraLibraryActivityTwo.this.selectedItems.clear();
            if (AeeS91CameraLibraryActivityTwo.this.allSelected)
            {
                AeeS91CameraLibraryActivityTwo.this.selectAllText.setText(2131165476);
                AeeS91CameraLibraryActivityTwo.this.downloadButton.setImageResource(2130837553);
                AeeS91CameraLibraryActivityTwo.this.deleteButton.setImageResource(2130837732);
                AeeS91CameraLibraryActivityTwo.this.selectedNumView.setVisibility(View.GONE);
                for (int i = 0; i < AeeS91CameraLibraryActivityTwo.this.items.size(); i++)
                    AeeS91CameraLibraryActivityTwo.this.itemStates.get(i).setSelected(Boolean.valueOf(false));
                AeeS91CameraLibraryActivityTwo.this.selectedCount = 0;
            }
            else
            {
                AeeS91CameraLibraryActivityTwo.this.selectAllText.setText(2131165477);
                AeeS91CameraLibraryActivityTwo.this.downloadButton.setImageResource(2130837552);
                AeeS91CameraLibraryActivityTwo.this.deleteButton.setImageResource(2130837731);
                AeeS91CameraLibraryActivityTwo.this.selectedNumView.setVisibility(View.VISIBLE);
                AeeS91CameraLibraryActivityTwo.this.selectedNumView.setSelectedNum(AeeS91CameraLibraryActivityTwo.this.items.size());
                for (int i = 0; i < AeeS91CameraLibraryActivityTwo.this.items.size(); i++)
                {
                    AeeS91CameraLibraryActivityTwo.this.itemStates.get(i).setSelected(Boolean.valueOf(true));
                    AeeS91CameraLibraryActivityTwo.this.selectedItems.add(AeeS91CameraLibraryActivityTwo.this.items.get(i));
                }
                AeeS91CameraLibraryActivityTwo.this.selectedCount = AeeS91CameraLibraryActivityTwo.this.selectedItems.size();
            }
            AeeS91CameraLibraryActivityTwo.this.adapter.notifyDataSetChanged();
            AeeS91CameraLibraryActivityTwo.this.allSelected = !AeeS91CameraLibraryActivityTwo.this.allSelected;
            break;

        // With no selection a toast is shown; otherwise the delete dialog opens and deletion waits
        // for its delete button.
        case 2131493328:
            if (AeeS91CameraLibraryActivityTwo.this.selectedCount == 0)
            {
                Toast.makeText(AeeS91CameraLibraryActivityTwo.this, AeeS91CameraLibraryActivityTwo.this.getResources().getString(2131165475), Toast.LENGTH_SHORT).show();
                return;
            }
            AeeS91CameraLibraryActivityTwo.this.showActionDialog();
            return;

        // Hands selectedItems itself, not a copy, to the application before opening the download
        // screen; an empty selection shows a toast instead.
        case 2131493329:
            if (AeeS91CameraLibraryActivityTwo.this.selectedItems.size() != 0)
            {
                AeeApplication.getInstance().downloadList = AeeS91CameraLibraryActivityTwo.this.selectedItems;
                Intent downloadIntent = new Intent(AeeS91CameraLibraryActivityTwo.this, AeeS91DownloadActivity.class);
                AeeS91CameraLibraryActivityTwo.this.startActivity(downloadIntent);
                return;
            }
            Toast.makeText(AeeS91CameraLibraryActivityTwo.this, AeeS91CameraLibraryActivityTwo.this.getResources().getString(2131165473), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Sets up the layout, views, data and listeners, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903102);
		initViews();
		initData();
		initListeners();
	}

	/**
	 * Cancels thumbnail work and tries to interrupt the executor. It then ends the camera session
	 * if commitSelection did not, e.g. when the system destroys the screen.
	 */
	@Override
	protected void onDestroy() {
		ThumbnailManager manager = ThumbnailManager
				.getInstance();
		manager.cancelAll();
		manager.release();
		executor.shutdownNow();
		if (!cameraReleased) {
			AeeApplication.getInstance().getCamera().getPlayback().stop();
			AeeApplication.getInstance().getCamera().release();
			cameraReleased = true;
		}
		super.onDestroy();

	}

	/**
	 * Reloads the reference from the application on each resume; showFileList fills it in place
	 * when the list arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		items = AeeApplication.getInstance().getFileList();
	}

	/**
	 * Called once editMode is true. Only from mode 1 does it switch to mode 2 and drop any
	 * leftover selection.
	 */
	final void enterEditMode() {
		// switch the library from browse mode (1) to selection mode (2)
		if (AeeApplication.libraryMode == 1) {
			AeeApplication.libraryMode = 2;
			if (this.selectedItems != null) {
				this.selectedItems.clear();
			}
		}

	}

	    /**
	     * Each call builds a new bottom-aligned dialog and stores it in actionDialog for the
	     * listeners to dismiss. The listeners are bound after show() to the inflated view's
	     * buttons.
	     */
	    private void showActionDialog()
	    {
	        View dialogView = View.inflate(this, 2130903083, null);
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setView(dialogView);
	        this.actionDialog = builder.create();
	        Window window = this.actionDialog.getWindow();
	        window.setGravity(Gravity.BOTTOM);
	        window.setWindowAnimations(2131230730);
	        this.actionDialog.show();
	        TextView cancelTextView = (TextView)dialogView.findViewById(R.id.cancle_tv);
	        TextView deleteTextView = (TextView)dialogView.findViewById(R.id.delete_item_tv);
	        bindDialogListeners(deleteTextView, cancelTextView);
	    }

	/** Fills the screen from a new file list: items in place, one state per file, thumbnails anew. */
	final void showFileList(List<com.lannotix.wificam.customer.type.d> files) {
		// Refills the existing list so the adapter sees the new files through the same reference.
		// The identity check avoids clearing files itself when it is that list.
		if (items == null) {
			items = files;
		} else if (items != files) {
			items.clear();
			items.addAll(files);
		}
		AeeApplication.getInstance().setFileList(items);
		itemStates.clear();
		// One flag per file, so position indexing by toggleSelection and select-all stays in
		// range.
		for (int i = 0; i < items.size(); i++) {
			itemStates.add(new LibraryItemState(Boolean.FALSE));
		}
		selectedKeys.clear();
		// Old position keys would point at other files after a reload.
		if (thumbnailCache != null) {
			thumbnailCache.evictAll();
		}
	}

	/** Lists the camera's files over a session of its own, then builds the grid (what=17). */
	static class CameraLibraryTwoStartTask implements Runnable {
		private final AeeS91CameraLibraryActivityTwo activity;

		CameraLibraryTwoStartTask(AeeS91CameraLibraryActivityTwo activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Opened before the screen came, the main screen let its camera go: this screen opens its own.
			AeeApplication.getInstance().getCamera().prepare();
			// Listing happens on the executor thread after prepare(), which keeps the camera work
			// off the UI thread.
			final List<com.lannotix.wificam.customer.type.d> files = activity.fileManager.getFileList();
			// Posted ahead of message 17 on the same handler, so the list is in place before the
			// adapter is built.
			activity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.showFileList(files);
				}
			});
			activity.postMessage(17, 0, 0, null);
		}
	}

	/** Lists the camera's files again (after a delete) and refreshes the grid. */
	static class CameraLibraryTwoLoadTask implements Runnable {
		private final AeeS91CameraLibraryActivityTwo activity;

		CameraLibraryTwoLoadTask(AeeS91CameraLibraryActivityTwo activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			final List<com.lannotix.wificam.customer.type.d> files = activity.fileManager.getFileList();
			activity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.showFileList(files);
					// Sends 17 when no adapter exists yet (e.g. the first list was empty), and 18
					// to reset the selection over the existing grid.
					activity.postMessage(activity.adapter == null ? 17 : 18, 0, 0, null);
				}
			});
		}
	}

	/** Thumbnails by grid position, counted in KB. */
	static class CameraLibraryTwoThumbnailCache extends LruCache<Integer, Thumbnail> {
		CameraLibraryTwoThumbnailCache(AeeS91CameraLibraryActivityTwo activity, int cacheSizeKb) {
			super(cacheSizeKb);
		}

		@Override
		protected int sizeOf(Integer key, Thumbnail value) {
			// Weight in KB, at least 1; e.g. a 96x96 ARGB_8888 bitmap is 36864 bytes and weighs
			// 36.
			return value.bitmap == null ? 1 : Math.max(1, value.bitmap.getByteCount() / 1024);
		}
	}

	/** In edit mode a tap toggles the file; otherwise it opens the file viewer at this file. */
	static class CameraLibraryTwoItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final AeeS91CameraLibraryActivityTwo activity;

		CameraLibraryTwoItemClickListener(AeeS91CameraLibraryActivityTwo activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			if (activity.editMode) {
				toggleItemSelection(activity, view, position);
				return;
			}
			// Publishes items before opening the viewer at pageIndex; its return triggers the
			// redraw in onActivityResult.
			AeeApplication.getInstance().setFileList(activity.items);
			Intent intent = new Intent(activity, AeeS91ShowCameraFileActivity.class);
			intent.putExtra("pageIndex", position);
			activity.startActivityForResult(intent, 1);
		}
	}

	/** A long press enters edit mode and selects the pressed file. */
	static class CameraLibraryTwoItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
		private final AeeS91CameraLibraryActivityTwo activity;

		CameraLibraryTwoItemLongClickListener(AeeS91CameraLibraryActivityTwo activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			if (!activity.editMode) {
				activity.editMode = true;
				activity.editButton.setText(2131165384);
				activity.selectAllText.setVisibility(View.VISIBLE);
				activity.enterEditMode();
			}
			// Selects but never unselects. Returning true consumes the long press, so no click
			// follows.
			if (!activity.itemStates.get(position).isSelected().booleanValue()) {
				toggleItemSelection(activity, view, position);
			}
			return true;
		}
	}

	/** Deletes the chosen files on the camera, then lists the card again. */
	static class CameraLibraryTwoDeleteClickListener implements View.OnClickListener {
		private final AeeS91CameraLibraryActivityTwo activity;

		CameraLibraryTwoDeleteClickListener(AeeS91CameraLibraryActivityTwo activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.actionDialog.dismiss();
			// A snapshot of the selection, so later UI changes do not affect the background loop.
			// Deletes run in order, followed by a single reload.
			final List<com.lannotix.wificam.customer.type.d> chosen =
					new ArrayList<com.lannotix.wificam.customer.type.d>(activity.selectedItems);
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (com.lannotix.wificam.customer.type.d file : chosen) {
						activity.fileManager.deleteFile(file);
					}
					activity.loadItems();
				}
			}).start();
		}
	}

	static class CameraLibraryTwoCancelClickListener implements View.OnClickListener {
		private final AeeS91CameraLibraryActivityTwo activity;

		CameraLibraryTwoCancelClickListener(AeeS91CameraLibraryActivityTwo activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.actionDialog.dismiss();
		}
	}
}

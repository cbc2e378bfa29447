/*
 * Shows the camera's files in a four-column grid where they can be picked for download or
 * deletion, and hands the list back through the application object on leaving. onCreate finds the
 * views, creates the caches and submits a start task to a single-thread executor; that task
 * fetches the list off the main thread, posts showFileList and then message 1, which builds the
 * adapter. Selection is kept in itemStates, selectedItems and selectedCount, which must change
 * together. A confirmed delete runs on its own thread, after which loadItems reloads the list and
 * message 4 resets the selection display.
 */
package com.lannotix.wcmapp3.Activity;

import android.app.Activity;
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

public class AeeS91CameraLibraryActivity extends BaseActivity {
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
	 * Heap limit in KB, of which an eighth becomes the thumbnail cache budget; e.g. a 256 MB heap
	 * gives 262144 KB and a 32768 KB cache.
	 */
	private final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
	private final int cacheSize = maxMemoryKb / 8;
	/**
	 * Files on screen, where index i matches itemStates i and grid position i. onResume takes the
	 * application's list, and showFileList refills it in place.
	 */
	List<com.lannotix.wificam.customer.type.d> items;
	CameraLibraryAdapter adapter;
	FileManager fileManager = FileManager
			.getInstance();
	/**
	 * Number of selected files, kept beside selectedItems. Above zero it switches the download and
	 * delete icons and shows the badge, and at itemStates.size() it sets allSelected.
	 */
	private int selectedCount = 0;
	boolean editMode = false;
	private boolean allSelected = false;
	/**
	 * Chosen files in the order they were picked. The same list object is given to the adapter
	 * and, on download, to the application's downloadList.
	 */
	LinkedList<com.lannotix.wificam.customer.type.d> selectedItems = new LinkedList<com.lannotix.wificam.customer.type.d>();
	public CameraProperties cameraSettings = CameraProperties
			.getInstance();
	/**
	 * Selected positions as strings, kept alongside selectedItems and cleared when a new list
	 * arrives.
	 */
	private LinkedList<String> selectedKeys = new LinkedList<String>();
	/**
	 * One selection flag per file, rebuilt as all false by showFileList; the adapter,
	 * toggleSelection and select-all all index it by position.
	 */
	ArrayList<LibraryItemState> itemStates = new ArrayList<LibraryItemState>();
	/**
	 * Static, and replaced with a fresh cache by each onCreate. Its keys are grid positions, so
	 * showFileList empties it for every new list.
	 */
	public static LruCache<Integer, Thumbnail> thumbnailCache;
	private DiskLruCache diskCache;
	AlertDialog actionDialog;
	/**
	 * Runs after setContentView and before initListeners, which attach to the views found here.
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
	 * Queues a message on the base class handler, so worker tasks can hand their results to
	 * handleMessage.
	 */
	final void postMessage(int what, int arg1, int arg2, Object obj) {
		mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	/**
	 * The first thumbnail stored for a position is kept; a later one with the same key is not put.
	 */
	private void cacheThumbnail(int key, Thumbnail thumbnail) {
		Object oldThumbnail = getCachedThumbnail(key);
		if (oldThumbnail == null) {
			thumbnailCache.put(key, thumbnail);
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named fileName.jpg in s91thumbnails under the
	 * external cache dir, making the folder if it is absent. If the file cannot be opened it
	 * returns without writing, and flush or close errors are only printed.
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

	private void createThumbnail(int position, Thumbnail thumbnail) {
		// Scaled and center-cropped to 60x60, then saved under the file's handle, where the file
		// viewer looks.
		Bitmap b2 = ThumbnailUtils.extractThumbnail(thumbnail.bitmap, 60, 60);
		saveThumbnailFile(b2, thumbnail.handle + "");
	}

	/**
	 * Both caches are created before the start task is submitted, because that task's message 1
	 * builds the adapter over thumbnailCache. The loadFuture check submits the start task once per
	 * instance.
	 */
	private void initData() {
		initDiskCache();
		initMemoryCache();
		AeeApplication.getInstance().addActivity(this);
		ExitApp.getInstance().addActivity(this);
		executor = Executors.newSingleThreadExecutor();
		if (loadFuture == null && !executor.isShutdown()) {
			loadFuture = executor.submit(
					new CameraLibraryStartTask(this), null);
		}

	}

	private void initMemoryCache() {
		thumbnailCache = new CameraLibraryThumbnailCache(this, cacheSize);
	}

	/**
	 * Opens a 10 MB DiskLruCache with one value per key in the videoThumbnailCache folder,
	 * creating the folder first. On IOException the error is printed and diskCache stays null.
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
			diskCache = DiskLruCache.open(cacheDir,
					appVersion, valueCount, diskCacheSize);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void setItemListeners() {
		gridView.setOnItemClickListener(new CameraLibraryItemClickListener(this));
		gridView.setOnItemLongClickListener(new CameraLibraryItemLongClickListener(this));
	}

	/**
	 * Clears every flag in itemStates, empties selectedItems and returns the shared library mode
	 * to 1. The callers that stay on screen reset selectedCount, the icons and the badge
	 * themselves. On a null or empty list it returns before changing the mode.
	 */
	private void clearSelection() {
		if ((items == null) || (items.size() == 0)) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			itemStates.get(i).setSelected(Boolean.valueOf(false));
		}
		AeeApplication.libraryMode = 1;
		selectedItems.clear();
	}

	/**
	 * Called from the delete thread after the deletes finish. It builds a new executor if
	 * onDestroy shut the old one down, then queues the reload behind any task still running.
	 */
	final void loadItems() {
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.submit(new CameraLibraryLoadTask(this), null);
	}

	public Thumbnail getCachedThumbnail(Integer key) {
		return thumbnailCache.get(key);
	}

	private void bindDialogListeners(TextView deleteItemButton,
			TextView actionCancel) {
		deleteItemButton.setOnClickListener(new CameraLibraryDeleteClickListener(this));
		actionCancel.setOnClickListener(new CameraLibraryCancelClickListener(this));
	}

	/**
	 * Inflates a new dialog on each call and keeps it in actionDialog, which both dialog listeners
	 * dismiss. The dialog sits at the bottom of the window, and its listeners are bound after
	 * show() to views of the inflated layout.
	 */
	private void showActionDialog() {
		View actionDialogView = View.inflate(this,
				2130903083, null);
		android.app.AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(actionDialogView);
		actionDialog = dialog.create();
		Window w = this.actionDialog.getWindow();
		w.setGravity(Gravity.BOTTOM);
		w.setWindowAnimations(2131230730);
		this.actionDialog.show();

		TextView cancleTv = (TextView) actionDialogView
				.findViewById(R.id.cancle_tv);
		TextView deleteItemButton = (TextView) actionDialogView
				.findViewById(R.id.delete_item_tv);
		bindDialogListeners(deleteItemButton, cancleTv);

	}

	/**
	 * Puts the library mode back to 1, publishes items as the application's file list and sets
	 * RESULT_OK with an empty intent. It does not close the screen, so callers finish or go back
	 * afterwards.
	 */
	private void commitSelection() {
		AeeApplication.libraryMode = 1;
		AeeApplication.getInstance().setFileList(items);
		Intent resultInent = new Intent();
		setResult(Activity.RESULT_OK, resultInent);
	}

	/**
	 * Handles messages 10, 4 and 1; every message, handled or not, is then passed to the base
	 * class.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// A loaded thumbnail, whose grid cell is found by its position tag. When no view carries
		// that tag, or the bitmap is null, the thumbnail is neither cached, saved nor shown.
		case 10:
			Thumbnail volumeThumbnail = 
					(Thumbnail) msg.obj;
			ImageView imageView = (ImageView) gridView.findViewWithTag(volumeThumbnail.position);
			if ((imageView != null) && (volumeThumbnail.bitmap != null)) {
				cacheThumbnail(volumeThumbnail.position, volumeThumbnail);
				createThumbnail(volumeThumbnail.position, volumeThumbnail);
				imageView.setImageBitmap(volumeThumbnail.bitmap);
			}
			break;

		// Sent after a reload over an existing adapter. showFileList has already reset itemStates,
		// and this clears the rest. Edit mode is left only if all files had been selected;
		// otherwise it stays on with nothing chosen.
		case 4:
			if (allSelected) {
				allSelected = false;
				editMode = false;
				editButton.setText(2131165536);
				selectAllText.setText(2131165476);
				selectAllText.setVisibility(View.GONE);
			}
			selectedItems.clear();
			downloadButton.setImageResource(2130837553);
			deleteButton.setImageResource(2130837732);
			selectedNumView.setVisibility(View.GONE);
			selectedCount = 0;
			adapter.notifyDataSetChanged();
			break;
			
		// First build of the grid; with no files no adapter is created and the grid stays empty.
		case 1:
			if ((items == null) || (items.size() == 0))
				break;
			//加载视频  配置Adapter
			adapter = new CameraLibraryAdapter(
					this, mHandler, this.items,AeeS91CameraLibraryActivity.thumbnailCache, gridView, selectedItems, itemStates);
			gridView.setAdapter(adapter);
			break;

		}
		return super.handleMessage(msg);

	}

	/**
	 * Redraws the grid whenever a started activity returns, whatever its result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.adapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * In edit mode, Back only leaves edit mode and clears the selection; outside it, Back
	 * publishes the list and closes.
	 */
	@Override
	public void onBackPressed() {
		if (editMode) {
			editMode = false;
			allSelected = false;
			editButton.setText(2131165536);
			selectAllText.setText(2131165476);
			selectAllText.setVisibility(View.GONE);
			downloadButton.setImageResource(2130837553);
			deleteButton.setImageResource(2130837732);
			selectedCount = 0;
			selectedNumView.setVisibility(View.GONE);
			clearSelection();
			adapter.notifyDataSetChanged();
		} else {
			commitSelection();
			super.onBackPressed();
		}
	}

    @Override
    public void onClick(View clickedView)
    {
        switch (clickedView.getId())
        {
        // Closes even in edit mode, clearing the selection before the list is published.
        case 2131493323:
            clearSelection();
            commitSelection();
            AeeS91CameraLibraryActivity.this.finish();
            break;

        // Acts only when there are files. Entering moves the shared mode from 1 to 2 through
        // enterEditMode; leaving resets the count, flags, icons and badge and clears the
        // selection. The adapter may not exist yet if the grid was never built.
        case 2131493326:
            if ((AeeS91CameraLibraryActivity.this.items != null) && (AeeS91CameraLibraryActivity.this.items.size() != 0))
            {
                if (!AeeS91CameraLibraryActivity.this.editMode)
                {
                    AeeS91CameraLibraryActivity.this.editMode = true;
                    AeeS91CameraLibraryActivity.this.editButton.setText(2131165384);
                    AeeS91CameraLibraryActivity.this.selectAllText.setVisibility(View.VISIBLE);
                    AeeS91CameraLibraryActivity.this.enterEditMode();
                }
                else
                {
                    AeeS91CameraLibraryActivity.this.editMode = false;
                    AeeS91CameraLibraryActivity.this.editButton.setText(2131165536);
                    AeeS91CameraLibraryActivity.this.selectAllText.setText(2131165476);
                    AeeS91CameraLibraryActivity.this.selectAllText.setVisibility(View.GONE);
                    AeeS91CameraLibraryActivity.this.downloadButton.setImageResource(2130837553);
                    AeeS91CameraLibraryActivity.this.deleteButton.setImageResource(2130837732);
                    AeeS91CameraLibraryActivity.this.selectedCount = 0;
                    AeeS91CameraLibraryActivity.this.allSelected = false;
                    AeeS91CameraLibraryActivity.this.selectedNumView.setVisibility(View.GONE);
                    clearSelection();
                }
                if (AeeS91CameraLibraryActivity.this.adapter != null)
                    AeeS91CameraLibraryActivity.this.adapter.notifyDataSetChanged();
                break;
            }
            break;

		// Toggles between all and none. selectedItems is emptied first in both branches, so the
		// all branch refills it without duplicates and the count equals items.size(); e.g. 12
		// files give a badge of 12.
		case R.id.select_all_btn:
			this.selectedItems.clear();
			if (this.allSelected) {
				this.selectAllText.setText(2131165476);
				this.downloadButton
						.setImageResource(2130837553);
				this.deleteButton
						.setImageResource(2130837732);
				this.selectedNumView.setVisibility(View.GONE);
				for (int i = 0; i < items.size(); i++) {
					itemStates.get(i).setSelected(Boolean.valueOf(false));
				}
				selectedCount = 0;
			} else {
				this.selectAllText.setText(2131165477);
				this.downloadButton
						.setImageResource(2130837552);
				this.deleteButton
						.setImageResource(2130837731);
				this.selectedNumView.setVisibility(View.VISIBLE);
				selectedNumView.setSelectedNum(this.items.size());
				for (int i = 0; i < items.size(); i++) {
					itemStates.get(i).setSelected(Boolean.valueOf(true));
					selectedItems.add(items.get(i));
				}
				this.selectedCount = this.selectedItems.size();
			}
			adapter.notifyDataSetChanged();
			allSelected = (!allSelected);
			break;
		// With nothing selected only a toast appears; deletion starts from the dialog's delete
		// button.
		case R.id.delete_btn:
			if (this.selectedCount == 0) {
				Toast.makeText(
						this,
						this.getResources().getString(2131165475),
						Toast.LENGTH_SHORT).show();
			} else {
				showActionDialog();
			}
			break;
		// Hands over the selectedItems object itself, not a copy, so later picks on this screen
		// change the download list too.
		case R.id.download_btn:
			if (selectedItems.size() != 0) {
				AeeApplication.getInstance().downloadList = selectedItems;
				Intent downloadIntent = new Intent(
						AeeS91CameraLibraryActivity.this,
						AeeS91DownloadActivity.class);
				startActivity(downloadIntent);
			} else {
				Toast.makeText(this,
						this.getResources().getString(2131165473),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Runs in this order: layout, views, data (caches and start task), then listeners on the views
	 * found.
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
	 * Cancels and releases the shared ThumbnailManager, then tries to interrupt the executor's
	 * running task and drops the queued ones.
	 */
	@Override
	protected void onDestroy() {
		ThumbnailManager manager = ThumbnailManager
				.getInstance();
		manager.cancelAll();
		manager.release();
		executor.shutdownNow();
		super.onDestroy();

	}

	/**
	 * Takes the application's list on every resume, including right after onCreate, which can be
	 * before the start task's list arrives. showFileList then fills this same object in place.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		items = AeeApplication.getInstance().getFileList();
		
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		setItemListeners();

	}

	/**
	 * Called after editMode is set true, both from the edit button and from a long press. The
	 * selection is cleared only when coming from mode 1.
	 */
	final void enterEditMode() {
		// switch the library from browse mode (1) to selection mode (2)
		if (AeeApplication.libraryMode == 1) {
			AeeApplication.libraryMode = 2;
			if (selectedItems != null) {
				selectedItems.clear();
			}
		}

	}

	static void toggleItemSelection(AeeS91CameraLibraryActivity activity, View view, int position) {
		activity.toggleSelection(view, position);
	}

	/**
	 * Flips one file and updates itemStates, selectedItems, selectedKeys and selectedCount
	 * together. It shows either the check mark or the other overlay in the tapped cell at once,
	 * before the adapter redraws. E.g. with 8 files the 8th pick sets allSelected and the
	 * select-all text, and unpicking down to 0 clears it.
	 */
	private void toggleSelection(View selectedView, int position) {
		Boolean currentState = itemStates
				.get(position).isSelected();
		ImageView checkMarkView = (ImageView) selectedView
				.findViewById(R.id.check_mark);
		ImageView originalView = (ImageView) selectedView
				.findViewById(R.id.thumbnail_others_gray);
		if (currentState.booleanValue()) {
			itemStates.get(position)
					.setSelected(Boolean.valueOf(false));
			this.selectedItems.remove(items.get(position));
			// A String argument selects remove(Object), so the key itself is removed, not an
			// element at an index.
			this.selectedKeys.remove(position + "");
			originalView.setVisibility(View.VISIBLE);
			checkMarkView.setVisibility(View.GONE);
			selectedCount--;
			if (selectedCount == 0) {
				selectAllText.setText(2131165476);
				allSelected = false;
			}
		} else {
			itemStates.get(position)
					.setSelected(Boolean.valueOf(true));
			this.selectedItems.add(items.get(position));
			this.selectedKeys.add(position + "");
			checkMarkView.setVisibility(View.VISIBLE);
			originalView.setVisibility(View.GONE);
			selectedCount++;
			if (selectedCount == itemStates.size()) {
				selectAllText.setText(2131165477);
				allSelected = true;
			}
		}
		if (selectedCount > 0) {
			downloadButton
					.setImageResource(2130837552);
			deleteButton.setImageResource(2130837731);
			selectedNumView.setVisibility(View.VISIBLE);
			selectedNumView.setSelectedNum(selectedCount);
		} else {
			downloadButton.setImageResource(2130837553);
			deleteButton.setImageResource(2130837732);
			selectedNumView.setVisibility(View.GONE);

		}
		adapter.notifyDataSetChanged();

	}

	/** Fills the screen from a new file list: items in place, one state per file, thumbnails anew. */
	final void showFileList(List<com.lannotix.wificam.customer.type.d> files) {
		// Refilled in place so the adapter, which holds this same list, sees the new files. When
		// files is already this list, clearing it first would empty both, which is why the
		// identity check is there.
		if (items == null) {
			items = files;
		} else if (items != files) {
			items.clear();
			items.addAll(files);
		}
		AeeApplication.getInstance().setFileList(items);
		itemStates.clear();
		// Sized to items, so every position the grid can report has a flag.
		for (int i = 0; i < items.size(); i++) {
			itemStates.add(new LibraryItemState(Boolean.FALSE));
		}
		selectedKeys.clear();
		// Keys are positions, so after a new list the old thumbnails would belong to other files.
		if (thumbnailCache != null) {
			thumbnailCache.evictAll();
		}
	}

	/** Lists the camera's files, then builds the grid (what=1). */
	static class CameraLibraryStartTask implements Runnable {
		private final AeeS91CameraLibraryActivity activity;

		CameraLibraryStartTask(AeeS91CameraLibraryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs on the executor thread, so listing the camera's files does not hold the UI
			// thread.
			final List<com.lannotix.wificam.customer.type.d> files = activity.fileManager.getFileList();
			// Posted before message 1 on the same handler, so items and itemStates are filled when
			// case 1 builds the adapter.
			activity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.showFileList(files);
				}
			});
			activity.postMessage(1, 0, 0, null);
		}
	}

	/** Lists the camera's files again (after a delete) and refreshes the grid. */
	static class CameraLibraryLoadTask implements Runnable {
		private final AeeS91CameraLibraryActivity activity;

		CameraLibraryLoadTask(AeeS91CameraLibraryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			final List<com.lannotix.wificam.customer.type.d> files = activity.fileManager.getFileList();
			activity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					activity.showFileList(files);
					// Sends 1 to build the grid if it was never built (e.g. the first list was
					// empty), and 4 to reset the selection over the existing adapter.
					activity.postMessage(activity.adapter == null ? 1 : 4, 0, 0, null);
				}
			});
		}
	}

	/** Thumbnails by grid position, counted in KB. */
	static class CameraLibraryThumbnailCache extends LruCache<Integer, Thumbnail> {
		CameraLibraryThumbnailCache(AeeS91CameraLibraryActivity activity, int cacheSizeKb) {
			super(cacheSizeKb);
		}

		@Override
		protected int sizeOf(Integer key, Thumbnail value) {
			// Weighs each entry in KB to match the KB budget, with at least 1 so no entry is free.
			// E.g. a 160x120 ARGB_8888 bitmap is 76800 bytes and weighs 75.
			return value.bitmap == null ? 1 : Math.max(1, value.bitmap.getByteCount() / 1024);
		}
	}

	/** In edit mode a tap toggles the file; otherwise it opens the file viewer at this file. */
	static class CameraLibraryItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final AeeS91CameraLibraryActivity activity;

		CameraLibraryItemClickListener(AeeS91CameraLibraryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			if (activity.editMode) {
				toggleItemSelection(activity, view, position);
				return;
			}
			// Publishes items and opens the viewer at pageIndex = position; when it returns,
			// onActivityResult redraws the grid.
			AeeApplication.getInstance().setFileList(activity.items);
			Intent intent = new Intent(activity, AeeS91ShowCameraFileActivity.class);
			intent.putExtra("pageIndex", position);
			activity.startActivityForResult(intent, 1);
		}
	}

	/** A long press enters edit mode and selects the pressed file. */
	static class CameraLibraryItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
		private final AeeS91CameraLibraryActivity activity;

		CameraLibraryItemLongClickListener(AeeS91CameraLibraryActivity activity) {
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
			// Only selects, so a long press on a selected file leaves it selected. Returning true
			// consumes the press, so no item click follows.
			if (!activity.itemStates.get(position).isSelected().booleanValue()) {
				toggleItemSelection(activity, view, position);
			}
			return true;
		}
	}

	/** Deletes the chosen files on the camera, then lists the card again. */
	static class CameraLibraryDeleteClickListener implements View.OnClickListener {
		private final AeeS91CameraLibraryActivity activity;

		CameraLibraryDeleteClickListener(AeeS91CameraLibraryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.actionDialog.dismiss();
			// Copied before the thread starts, so UI-thread changes to selectedItems do not touch
			// the loop. Files are deleted one after another, and the reload is queued only after
			// the last one.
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

	static class CameraLibraryCancelClickListener implements View.OnClickListener {
		private final AeeS91CameraLibraryActivity activity;

		CameraLibraryCancelClickListener(AeeS91CameraLibraryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.actionDialog.dismiss();
		}
	}
}

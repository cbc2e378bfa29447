/*
 * Shows the image and video files found under the download folder in a four-column grid, and lets
 * the user select, share or delete them. Two parallel lists hold one entry per cell at the same
 * index: filePathList has the path and itemList has the selection item. The adapter, the click
 * listeners and the delete thread all read these lists, so every removal must hit both lists at
 * the same index. The static selectMode flag decides whether a tap opens a file in the viewer or
 * toggles its selection. selectedCount drives the counter badge and the delete and share icons.
 * Deleting runs on a worker thread that reports progress through the activity's handler.
 */
package com.lannotix.wcmapp3.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.R;
import com.norveto.zone.activity.BaseActivity;
import com.norveto.zone.adapter.LocalFileAdapter;
import com.norveto.zone.bean.LocalFileItem;
import com.norveto.zone.constants.AeeConstants;
import com.norveto.zone.utils.AppUtils;
import com.norveto.zone.utils.CacheDirUtils;
import com.norveto.zone.utils.DiskLruCache;
import com.norveto.zone.utils.ToastUtils;
import com.norveto.zone.widget.DotSelectedNumView;
import com.norveto.zone.widget.ProgressCountDialog;
import com.lannotix.wcmapp3.utils.LocalFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class AeeS91LocalLibraryActivity extends BaseActivity {
	private GridView gridView;
	AlertDialog optionsDialog;
	/**
	 * Selection state per cell; index i always matches filePathList index i.
	 */
	ArrayList<LocalFileItem> itemList;
	/**
	 * Becomes true through select-all, or through toggleItem once every item is selected; it
	 * decides what the select-all button does next.
	 */
	boolean allSelected = false;
	// 记录当前选择的图片数量
	int selectedCount = 0;
	DotSelectedNumView selectedCountView;

	LocalFileAdapter adapter;
	ArrayList<String> filePathList;
	/**
	 * Paths of the selected cells, in the order they were chosen; the delete thread works on a
	 * copy of this list.
	 */
	ArrayList<String> selectedPaths;
	private String[] filePaths;
	private String[] videoPaths;
	TextView manageText;
	TextView selectAllText;
	private ImageView backButton;
	ImageView deleteButton;
	ImageView shareButton;
	/**
	 * Static, so it outlives any single instance and is read directly by the nested listeners;
	 * onDestroy resets it so a new screen starts outside select mode.
	 */
	public static boolean selectMode = false;

	/**
	 * Stays null when the cache cannot be opened; the delete thread checks for that before
	 * removing entries.
	 */
	private DiskLruCache diskCache;

	private ProgressCountDialog progressDialog;

	public AeeS91LocalLibraryActivity() {
		this.filePathList = new ArrayList<String>();
		this.selectedPaths = new ArrayList<String>();
		this.itemList = new ArrayList<LocalFileItem>();
	}

	private void initViews() {
		gridView = (GridView) findViewById(R.id.gridview);
		backButton = (ImageView) findViewById(R.id.backButton);

		deleteButton = (ImageView) findViewById(R.id.delete_btn);
		shareButton = (ImageView) findViewById(R.id.share_btn);
		manageText = (TextView) findViewById(R.id.manage_btn);
		selectAllText = (TextView) findViewById(R.id.select_all_btn);
		selectedCountView = (DotSelectedNumView) findViewById(R.id.selected_num);

		gridView.setNumColumns(4);
		
	}

	private void bindTextClickListeners(TextView deleteBtn, TextView cancelBtn) {
	
		// Confirming in the bottom sheet closes it before deletion starts, so the progress dialog
		// is the only dialog on screen.
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
				startProcessing();
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsDialog.dismiss();
			}
		});
	}

	/**
	 * Builds one array of all images followed by all videos. Example: 3 images and 2 videos give
	 * len1 3 and len2 2; copyOf grows the array to 5 with nulls in slots 3 and 4, and arraycopy
	 * fills those slots from videoPaths.
	 */
	private void initData() {
		initThumbnailCache();
		filePaths = LocalFileUtils.getImagePaths(AeeConstants.DOWNLOAD_PATH);
		videoPaths = LocalFileUtils.getVideoPaths(AeeConstants.DOWNLOAD_PATH);
		int len1 = filePaths.length;
		int len2 = videoPaths.length;
		filePaths = Arrays.copyOf(filePaths, len1 + len2);
		System.arraycopy(videoPaths, 0, filePaths, len1, len2);
		// With no files the adapter is never created and stays null; the manage button's
		// empty-list check returns before it touches the adapter.
		if (filePaths.length > 0) {
			for (int i = 0; i < filePaths.length; i++) {
				LocalFileItem item = new LocalFileItem(null,
						null, true, filePaths[i], true);
				itemList.add(item);
				filePathList.add(filePaths[i]);
			}
			// Hands the application the same list object, not a copy, so rows removed here after a
			// delete are also gone there.
			AeeApplication.getInstance().localLibFileList=filePathList;
			filePaths = null;
			adapter = new LocalFileAdapter(AeeS91LocalLibraryActivity.this,
					filePathList, gridView,itemList);
			gridView.setAdapter(adapter);
		}
	}

	private void bindListeners() {
		deleteButton.setOnClickListener(this);
		manageText.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		selectAllText.setOnClickListener(this);
		backButton.setOnClickListener(this);

		gridView.setOnItemLongClickListener(new LocalFileLongClickListener(this));

		gridView.setOnItemClickListener(new LocalFileClickListener(this));
	}

	private void initThumbnailCache() {
		File cacheDir = CacheDirUtils.getDiskCacheDir(this, "videoThumbnailCache");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// The app version is passed as the cache version; each key holds one value, and the cache
		// is capped at 10*1024*1024 = 10,485,760 bytes.
		int size = AppUtils.getAppVersion(this);
		try {
			diskCache = DiskLruCache.open(cacheDir,size,1,10*1024*1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void showOptionsDialog() {
		View dialogView = View.inflate(this, R.layout.view_dialog_options, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		optionsDialog = builder.create();
		Window window = optionsDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.options_bar_animation);
		optionsDialog.show();

		TextView deleteText = (TextView) dialogView.findViewById(R.id.delete);
		TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel);
		bindTextClickListeners(deleteText, cancelText);
	}

	/**
	 * Package-private so the dialog's listener can call it; the progress dialog is set up first
	 * because the thread's first message updates it.
	 */
	final void startProcessing() {
		showProgressDialog();
		new DeleteLocalFilesThread(this).start();
	}

	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressCountDialog(mContext);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		// The bar runs from 0 to the number of selected files, matching the thread's counter,
		// which adds one per path.
		progressDialog.setMax(selectedCount);
		progressDialog.setProgress(0);
        progressDialog.show();
	}

	public void removeCacheEntry(String path) {
		try {
			diskCache.remove(path);
		} catch (IOException e) {
			e.printStackTrace(); 
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 ends a delete: only a full refresh and a reset of the counter and icons remain
		// to be done. Message 2 carries the running count in arg1. Select mode itself stays on.
		switch (msg.what) {
		case 1:
			progressDialog.dismiss();
			LocalFileAdapter.partialRefresh=false;
			adapter.notifyDataSetChanged();
			selectedCountView.setVisibility(View.GONE);
			selectedCount=0;
			deleteButton.setImageResource(R.drawable.bottom_tab_delete_default);
			shareButton.setImageResource(R.drawable.bottom_tab_share_default);
			break;
		case 2:
			progressDialog.setProgress(msg.arg1);
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LocalFileAdapter.partialRefresh = false;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// In select mode, Back leaves select mode and clears every selection instead of closing
		// the screen, unless the list is empty.
		if (selectMode) {
			if (filePathList.size() == 0) {
				super.onBackPressed();
			} else {
				selectMode = false;
				selectedCount = 0;
				selectedPaths.clear();
				allSelected = false;
				selectAllText.setText(R.string.select_all_btn_text);
				for (int i = 0; i < itemList.size(); i++) {
					itemList.get(i).setSelected(false);
				}
				manageText.setText(R.string.manage);
				selectedCountView.setVisibility(View.GONE);
				deleteButton.setImageResource(R.drawable.bottom_tab_delete_default);
				shareButton.setImageResource(R.drawable.bottom_tab_share_default);
				LocalFileAdapter.partialRefresh = false;
				adapter.notifyDataSetChanged();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.release();
		}
		try {
			TimeUnit.MILLISECONDS.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Resets the static flags so they don't carry into the next instance; the caller always
		// gets RESULT_OK.
		LocalFileAdapter.partialRefresh = false;
		selectMode = false;
		setResult(RESULT_OK,new Intent());
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aee_activity_local_show);
		initViews();
		initData();
		bindListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Select-all switches between selecting every cell and clearing them all; allSelected
		// flips after either branch.
		case R.id.select_all_btn:
			// 如果已全选则取消选中
			if (allSelected) {
				selectedCount = 0;
				selectAllText.setText(R.string.select_all_btn_text);
				deleteButton
						.setImageResource(R.drawable.bottom_tab_delete_default);
				shareButton.setImageResource(R.drawable.bottom_tab_share_default);
				selectedCountView.setVisibility(View.GONE);
				for (int i = 0; i < itemList.size(); i++) {
					itemList.get(i).setSelected(false);
				}
				selectedPaths.clear();
			} else {
				// Both counts come from lists of equal length, so the badge and the counter agree.
				selectedCount = filePathList.size();
				selectAllText.setText(R.string.deselect_all_btn_text);
				deleteButton.setImageResource(R.drawable.bottom_tab_delete);
				shareButton.setImageResource(R.drawable.bottom_tab_share);
				selectedCountView.setVisibility(View.VISIBLE);
				selectedCountView.setSelectedNum(itemList.size());
				selectedPaths.clear();
				for (int i = 0; i < itemList.size(); i++) {
					itemList.get(i).setSelected(true);
					selectedPaths.add(filePathList.get(i));
				}
			}
			LocalFileAdapter.partialRefresh = false;
			adapter.notifyDataSetChanged();
			allSelected = !allSelected;
			break;
		case R.id.manage_btn:
			// With no files the manage button does nothing; the adapter would also be null here.
			if (itemList == null || itemList.size() == 0) {
				break;
			} else {
				// Leaving select mode clears every selection, so entering it again starts empty.
				if (selectMode) {
					manageText.setText(R.string.manage);
					selectAllText.setVisibility(View.GONE);
					selectedCount = 0;
					selectedCountView.setVisibility(View.GONE);
					deleteButton
							.setImageResource(R.drawable.bottom_tab_delete_default);
					shareButton
							.setImageResource(R.drawable.bottom_tab_share_default);
					for (int i = 0; i < itemList.size(); i++) {
						itemList.get(i).setSelected(false);
					}
					selectedPaths.clear();
					allSelected = false;
					selectAllText.setText(R.string.select_all_btn_text);
				} else {
					manageText.setText(R.string.done);
					selectAllText.setVisibility(View.VISIBLE);
				}
				selectMode = !selectMode;
			}
			LocalFileAdapter.partialRefresh=false;
			adapter.notifyDataSetChanged();
			break;
		case R.id.delete_btn:
			// Delete and share both check selectedCount, the counter kept by toggleItem and
			// select-all.
			if (selectedCount == 0) {
				ToastUtils.show(R.string.item_not_selected, true);
			} else {
				showOptionsDialog();
			}
			break;
		case R.id.share_btn:
			// Sharing needs exactly one selected file; zero and more than one each show their own
			// message.
			if (selectedCount == 0) {
				Toast.makeText(AeeS91LocalLibraryActivity.this,
						getResources().getString(R.string.share_item_not_selected), Toast.LENGTH_SHORT)
						.show();
			} else if (selectedCount > 1) {
				Toast.makeText(AeeS91LocalLibraryActivity.this,
						getResources().getString(R.string.only_share_photo), Toast.LENGTH_SHORT)
						.show();
			} else {
				// Exactly one item is selected here, so the loop shares a single file, with the
				// last twelve characters of its path as the share text.
				for (int i = 0; i < itemList.size(); i++) {
					if (itemList.get(i).isSelected()) {
						String filePath = filePathList.get(i);
						String fileName = filePath.substring(filePath.length()-12,
								filePath.length());
						ShareSDK.initSDK(AeeS91LocalLibraryActivity.this);
						OnekeyShare oks = new OnekeyShare();
						oks.setTitle(getString(R.string.app_name));
						oks.setText(fileName);
						oks.setImagePath(filePath);
						oks.show(AeeS91LocalLibraryActivity.this);
					}
				}
			}
			break;
		case R.id.backButton:
			finish();
			break;
		}
	}

	/** Flips the selection of one file and brings the counter, icons and select-all text in step. */
	final void toggleItem(int position) {
		// Reads by position, relying on itemList and filePathList being index-aligned.
		LocalFileItem item = itemList.get(position);
		String path = filePathList.get(position);
		if (item.isSelected()) {
			item.setSelected(false);
			selectedPaths.remove(path);
			selectedCount--;
		} else {
			item.setSelected(true);
			selectedPaths.add(path);
			selectedCount++;
		}
		// Example: with 5 files and 4 selected, selecting the fifth gives 5 == 5, so allSelected
		// turns true and the button offers deselect all; unselecting any one sets it false again.
		allSelected = selectedCount == itemList.size();
		selectAllText.setText(allSelected ? R.string.deselect_all_btn_text : R.string.select_all_btn_text);
		if (selectedCount > 0) {
			deleteButton.setImageResource(R.drawable.bottom_tab_delete);
			shareButton.setImageResource(R.drawable.bottom_tab_share);
			selectedCountView.setVisibility(View.VISIBLE);
			selectedCountView.setSelectedNum(selectedCount);
		} else {
			deleteButton.setImageResource(R.drawable.bottom_tab_delete_default);
			shareButton.setImageResource(R.drawable.bottom_tab_share_default);
			selectedCountView.setVisibility(View.GONE);
		}
		// The only refresh in this file that sets partialRefresh to true; every other path sets it
		// false before notifying.
		LocalFileAdapter.partialRefresh = true;
		adapter.notifyDataSetChanged();
	}

	/** A long press enters select mode and selects the pressed file. */
	static class LocalFileLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
		private final AeeS91LocalLibraryActivity activity;

		LocalFileLongClickListener(AeeS91LocalLibraryActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// Enters select mode the same way as the manage button, but leaves selectedCount and
			// selectedPaths as they are.
			if (!selectMode) {
				selectMode = true;
				activity.manageText.setText(R.string.done);
				activity.selectAllText.setVisibility(View.VISIBLE);
			}
			// A long press on a selected file keeps it selected instead of toggling it off;
			// returning true consumes the press, so no click follows.
			if (!activity.itemList.get(position).isSelected()) {
				activity.toggleItem(position);
			}
			return true;
		}
	}

	/** In select mode a tap toggles the file; otherwise it opens the file in the local viewer. */
	static class LocalFileClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final AeeS91LocalLibraryActivity activity;

		LocalFileClickListener(AeeS91LocalLibraryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			if (selectMode) {
				activity.toggleItem(position);
				return;
			}
			String path = activity.filePathList.get(position);
			// The viewer gets a freshly read list of download files, not filePathList, so the
			// start index is found by comparing absolute paths.
			java.util.List<com.norveto.zone.bean.FileAttr> files = com.norveto.zone.utils.SortFiles
					.getDownloadFiles(AeeConstants.DOWNLOAD_PATH);
			if (files == null || files.isEmpty()) {
				return;
			}
			// Stays 0 when no entry matches, so the viewer then opens at the first file.
			int index = 0;
			for (int i = 0; i < files.size(); i++) {
				String uri = files.get(i).getUri();
				if (uri != null && new File(uri).getAbsolutePath().equals(new File(path).getAbsolutePath())) {
					index = i;
					break;
				}
			}
			AeeApplication.getInstance().localFiles = files;
			Intent intent = new Intent(activity, com.norveto.zone.activity.ShowPicOrVideoActivity.class);
			intent.putExtra("position", index);
			intent.putExtra("fromWhere", "local_lib");
			// Request code 0; onActivityResult refreshes the grid on return.
			activity.startActivityForResult(intent, 0);
		}
	}

	/** Deletes the selected files one by one, reporting each (what=2, arg1=count), then what=1. */
	static class DeleteLocalFilesThread extends Thread {
		private final AeeS91LocalLibraryActivity activity;

		DeleteLocalFilesThread(AeeS91LocalLibraryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// A snapshot, so changes to selectedPaths on the UI thread cannot disturb this loop.
			final ArrayList<String> paths = new ArrayList<String>(activity.selectedPaths);
			int deleted = 0;
			for (String path : paths) {
				File file = new File(path);
				// The result of delete is not checked; each path counts once whether or not a file
				// was there, so the counter reaches the dialog's max when it equals selectedCount.
				if (file.exists()) {
					file.delete();
				}
				if (activity.diskCache != null) {
					activity.removeCacheEntry(path);
				}
				deleted++;
				// Message 2 with arg1 set to the number of paths processed so far, for example 1,
				// 2 and 3 for three selected files.
				activity.mHandler.obtainMessage(2, deleted, 0).sendToTarget();
			}
			// The lists are shared with the adapter, so they change on the UI thread, before what=1.
			activity.mHandler.post(new Runnable() {
				@Override
				public void run() {
					for (String path : paths) {
						// indexOf finds the first match, and the same index is removed from both
						// lists to keep them aligned.
						int index = activity.filePathList.indexOf(path);
						if (index >= 0) {
							activity.filePathList.remove(index);
							activity.itemList.remove(index);
						}
					}
					activity.selectedPaths.clear();
					activity.allSelected = false;
					activity.selectAllText.setText(R.string.select_all_btn_text);
				}
			});
			activity.mHandler.sendEmptyMessage(1);
		}
	}
}

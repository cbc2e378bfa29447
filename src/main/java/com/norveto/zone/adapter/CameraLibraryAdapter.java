package com.norveto.zone.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lannotix.wcmapp3.thumbnail.Thumbnail;
import com.lannotix.wcmapp3.thumbnail.ThumbnailManager;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.d;
import com.norveto.zone.AeeApplication;
import com.norveto.zone.bean.LibraryItemState;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Grid of the files on the camera card. A cell's thumbnail view is tagged with its position; a
 * thumbnail not yet cached is asked of the ThumbnailManager, which hands it to the screen's handler
 * (what 10), and the screen puts it in the cell so tagged. In selection mode (libraryMode 2) each
 * cell shows whether its file is chosen.
 */
public class CameraLibraryAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private List<d> items;
	private LruCache<Integer, Thumbnail> thumbnailCache;
	private LinkedList<d> selectedItems;
	private ArrayList<LibraryItemState> itemStates;

	public CameraLibraryAdapter(Context context, Handler handler, List<d> items,
			LruCache<Integer, Thumbnail> thumbnailCache, GridView gridView, LinkedList<d> selectedItems,
			ArrayList<LibraryItemState> itemStates) {
		this.context = context;
		this.handler = handler;
		this.items = items;
		this.thumbnailCache = thumbnailCache;
		this.selectedItems = selectedItems;
		this.itemStates = itemStates;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridCell cell = convertView instanceof GridCell ? (GridCell) convertView : new GridCell(context);
		d file = items.get(position);
		cell.item = file;
		cell.thumbnail.setTag(Integer.valueOf(position));
		cell.playMark.setVisibility(file.e() == ICatchFileType.ICH_TYPE_VIDEO ? View.VISIBLE : View.GONE);
		Thumbnail thumbnail = thumbnailCache == null ? null : thumbnailCache.get(Integer.valueOf(position));
		if (thumbnail != null && thumbnail.bitmap != null) {
			cell.thumbnail.setImageBitmap(thumbnail.bitmap);
		} else {
			cell.thumbnail.setImageBitmap(null);
			ThumbnailManager.getInstance().load(position, file, handler);
		}
		cell.showSelection(AeeApplication.libraryMode == 2, isSelected(position, file));
		return cell;
	}

	private boolean isSelected(int position, d file) {
		if (itemStates != null && position < itemStates.size() && itemStates.get(position).isSelected() != null) {
			return itemStates.get(position).isSelected().booleanValue();
		}
		return selectedItems != null && selectedItems.contains(file);
	}
}

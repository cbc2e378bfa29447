package com.norveto.zone.bean;

import android.graphics.Bitmap;

/**
 * One file of the local (phone) library grid: thumbnail and date once loaded, the file path, whether
 * the cell is shown, whether its thumbnail is still to be loaded, and whether it is selected.
 */
public class LocalFileItem {

	public Bitmap thumbnail;
	public String date;
	public boolean visible;
	public String path;
	public boolean loadThumbnail;
	private boolean selected;

	public LocalFileItem(Bitmap thumbnail, String date, boolean visible, String path, boolean loadThumbnail) {
		this.thumbnail = thumbnail;
		this.date = date;
		this.visible = visible;
		this.path = path;
		this.loadThumbnail = loadThumbnail;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

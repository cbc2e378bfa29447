package com.norveto.zone.bean;

import android.graphics.Bitmap;

/**
 * One file of the local (phone) library grid: thumbnail and date once loaded, the file path, and
 * whether the cell is shown and selected.
 */
public class LocalFileItem {

	public Bitmap thumbnail;
	public String date;
	public boolean visible;
	public String path;
	private boolean selected;

	public LocalFileItem(Bitmap thumbnail, String date, boolean visible, String path, boolean selected) {
		this.thumbnail = thumbnail;
		this.date = date;
		this.visible = visible;
		this.path = path;
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}

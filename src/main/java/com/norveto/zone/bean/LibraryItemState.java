/*
 * Keeps one camera library item's selection flag as a Boolean; it starts FALSE, and a null passed
 * in is kept and returned.
 */
package com.norveto.zone.bean;

/**
 * Selection state of one camera library item.
 */
public class LibraryItemState {

	private Boolean selected;

	public LibraryItemState() {
		this(Boolean.FALSE);
	}

	public LibraryItemState(Boolean selected) {
		this.selected = selected;
	}

	public Boolean isSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
}

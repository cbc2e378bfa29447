package com.norveto.zone.bean;

/**
 * One gallery grid cell: the file uri, its date ("yyyy-MM-dd") and the header section of that date.
 */
public class GridItem {

	private String path;
	private String time;
	private int section;

	public GridItem(String path, String time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
}

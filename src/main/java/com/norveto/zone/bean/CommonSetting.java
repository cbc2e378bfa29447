package com.norveto.zone.bean;

/**
 * One row of a settings menu: an image resource (0 for none) and a name.
 */
public class CommonSetting {

	private int imageId;
	private String name;

	public CommonSetting(int imageId, String name) {
		this.imageId = imageId;
		this.name = name;
	}

	public int getImageId() {
		return imageId;
	}

	public String getName() {
		return name;
	}
}

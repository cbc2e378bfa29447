package com.norveto.zone.firm;

/**
 * One <update> entry of the firmware version XML: time, name (zip file), version and url.
 */
public class Version {

	private String time;
	private String name;
	private String version;
	private String url;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "Version [time=" + time + ", name=" + name + ", version=" + version + ", url=" + url + "]";
	}
}

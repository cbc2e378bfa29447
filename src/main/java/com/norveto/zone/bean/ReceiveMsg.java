package com.norveto.zone.bean;

/**
 * A reply or notification of the camera JSON link, filled by ResolveJson.resolveNormalInfo.
 * param keeps the JSON value: a String for text, an Integer for a whole number, a JSONArray or
 * JSONObject (whose toString is JSON text) for lists. options and listing are JSONArrays.
 */
public class ReceiveMsg {

	private int rval;
	private int msg_id;
	private String type;
	private Object param;
	private Object options;
	private String permission;
	private Object listing;

	public int getRval() {
		return rval;
	}

	public int getMsg_id() {
		return msg_id;
	}

	public String getType() {
		return type;
	}

	public Object getParam() {
		return param;
	}

	public Object getOptions() {
		return options;
	}

	public String getPermission() {
		return permission;
	}

	public Object getListing() {
		return listing;
	}

	@Override
	public String toString() {
		return "ReceiveMsg [rval=" + rval + ", msg_id=" + msg_id + ", type=" + type + ", param=" + param
				+ ", options=" + options + ", permission=" + permission + ", listing=" + listing + "]";
	}
}

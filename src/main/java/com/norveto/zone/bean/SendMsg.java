package com.norveto.zone.bean;

import com.norveto.zone.AeeApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request of the camera JSON link: {"msg_id":..,"token":..,"param":..,"type":..}, with a
 * null param or type left out. Unless a token is given, the current AeeApplication.token is
 * written when the JSON is built. name and code describe the request and are not sent.
 */
public class SendMsg {

	protected int msg_id;
	protected String param;
	protected String type;
	private Integer token;
	private String name;
	private int code;

	public SendMsg(int msgId, String param, String type) {
		this.msg_id = msgId;
		this.param = param;
		this.type = type;
	}

	public SendMsg(int msgId, int token, String param, String type) {
		this(msgId, param, type);
		this.token = token;
	}

	public SendMsg(String name, int msgId, String param, String type, int code) {
		this(msgId, param, type);
		this.name = name;
		this.code = code;
	}

	public int getMsg_id() {
		return msg_id;
	}

	public String toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("msg_id", msg_id);
			object.put("token", token != null ? token.intValue() : AeeApplication.getInstance().token);
			if (param != null) {
				object.put("param", param);
			}
			if (type != null) {
				object.put("type", type);
			}
			return object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String toString() {
		return "SendMsg [name=" + name + ", code=" + code + ", json=" + toJson() + "]";
	}
}

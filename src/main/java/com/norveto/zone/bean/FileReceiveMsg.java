/*
 * Builds JSON strings for a file fetch. toJson serialises the message id, the application's
 * current token, the optional param and type, the start offset and a fetch_size of 0. getParamJson
 * builds a separate object holding a byte count and an MD5 sum.
 */
package com.norveto.zone.bean;

import com.norveto.zone.AeeApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class FileReceiveMsg extends SendMsg {
    private int offset;

    public FileReceiveMsg(int id,
                          String param, String type, int offset) {
        super(id, param, type);
        this.offset = offset;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("msg_id", msg_id);
            object.put("token", AeeApplication.getInstance().token);
            // A null param or type is left out of the object rather than written.
            if (param != null) {
                object.put("param", param);
            }
            if (type != null) {
                object.put("type", type);
            }
            object.put("offset", offset);
            object.put("fetch_size", 0);

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String  getParamJson(int bytessent, String md5sum){
        JSONObject object = new JSONObject();
        try {
            object.put("bytessent", bytessent);
            object.put("md5sum", md5sum);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

}

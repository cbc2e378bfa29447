/*
 * Builds the JSON request for sending a local file: the message id, token, optional param and
 * start offset, plus the file's size and MD5 sum when the file at sendFilePath exists.
 */
package com.norveto.zone.bean;

import com.norveto.zone.AeeApplication;
import com.norveto.zone.utils.AppUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSendMsg extends SendMsg {
    private int offset;
    private String sendFilePath;

    public FileSendMsg(int id, String param,
                       String type, int offset, String sendFilePath) {
        super(id, param, type);
        this.offset = offset;
        this.sendFilePath = sendFilePath;
    }

    @Override
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("msg_id", msg_id);
            object.put("token", AeeApplication.getInstance().token);
            if (param != null) {
                object.put("param", param);
            }
            object.put("offset", offset);

            // sendFilePath must be non-null, since the File constructor rejects null; a missing
            // file only leaves size and md5sum out.
            File sendFile = new File(sendFilePath);
            if (sendFile.exists()) {
                object.put("size", sendFile.length());
                object.put("md5sum", AppUtil.getFileMD5(sendFile));
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}

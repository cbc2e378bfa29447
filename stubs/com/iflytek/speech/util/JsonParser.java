// Stand-in for the iFlytek demo helper JsonParser: reads a grammar recognition result in JSON.
package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    /**
     * "words,confidence" from a result {"sc":..,"ws":[{"cw":[{"w":..,"sc":..}]}]}: the best
     * candidate of each word slot, and the overall score (else the first word's); "" if unreadable.
     */
    public static String GetGrammarResult(String json) {
        try {
            JSONObject result = new JSONObject(json);
            JSONArray words = result.getJSONArray("ws");
            StringBuilder text = new StringBuilder();
            int score = -1;
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                if (candidates.length() == 0) {
                    continue;
                }
                JSONObject best = candidates.getJSONObject(0);
                text.append(best.optString("w"));
                if (score < 0 && best.has("sc")) {
                    score = best.optInt("sc");
                }
            }
            if (result.has("sc")) {
                score = result.optInt("sc");
            }
            if (text.length() == 0) {
                return "";
            }
            return text + "," + Math.max(score, 0);
        } catch (JSONException e) {
            return "";
        }
    }
}

package com.callenia.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an order text from the game: a JSON object whose keys are named after the getters
 * (cmd, flag, defaultStatus, serviceCode, presetOrderId, channelId, orderSegment, payCode).
 * A missing key, or a text that is no JSON object, reads as 0 or "".
 */
public class CmdParser {
    private JSONObject json;

    public CmdParser(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            json = new JSONObject();
        }
    }

    public int getCmd() {
        return json.optInt("cmd");
    }

    public int getFlag() {
        return json.optInt("flag");
    }

    public String getDefaultStatus() {
        return json.optString("defaultStatus");
    }

    public String getServiceCode() {
        return json.optString("serviceCode");
    }

    public String getPresetOrderId() {
        return json.optString("presetOrderId");
    }

    public String getChannelId() {
        return json.optString("channelId");
    }

    public String getOrderSegment() {
        return json.optString("orderSegment");
    }

    public int getPayCode() {
        return json.optInt("payCode");
    }
}

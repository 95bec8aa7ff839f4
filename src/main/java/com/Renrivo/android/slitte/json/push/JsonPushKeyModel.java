package com.Renrivo.android.slitte.json.push;

/**
 * Gson model of a push payload's key ("jsonPush" extra).
 */
public class JsonPushKeyModel {

    public JsonPushKeyModel() {
    }
}

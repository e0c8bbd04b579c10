/*
 * Callback pair for HttpCommand calls; the type argument lets one listener tell apart the several
 * API calls it handles.
 */
package com.ralneza.nps.WebAPI;

import org.json.JSONObject;

/**
 * Result of a web API call: the API type, the reply's status, the parsed reply (null for a
 * transport or local failure) and the JSON that was sent.
 */
public interface HttpAPIInterface {
    void onSuccess(HttpAPI.Type type, String status, HttpCommand.CallbackData callbackData, JSONObject jsonObject);

    void onFailure(HttpAPI.Type type, String status, HttpCommand.CallbackData callbackData, JSONObject jsonObject);
}

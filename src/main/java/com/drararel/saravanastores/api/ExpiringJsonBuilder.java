/*
 * Returns the string form of a JSON object holding the caller's key and value plus an "expiresIn"
 * entry, or an empty string if JSONException is thrown.
 */
package com.drararel.saravanastores.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpiringJsonBuilder {
    public String buildJson(String accessTokenExpiresIn, String key, String value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(key, value);
            obj.put("expiresIn", accessTokenExpiresIn);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}

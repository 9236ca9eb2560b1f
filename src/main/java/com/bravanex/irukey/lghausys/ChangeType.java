/*
 * Builds the JSON log-in body for the web log-in from a code; a JSONException while building
 * yields null instead of a string.
 */
package com.bravanex.irukey.lghausys;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeType {
    /**
     * The log-in body that a web page takes: {"rid": rid}.
     */
    public String AutoLoginToJson(String rid) {
        JSONObject json = new JSONObject();
        try {
            json.put("rid", rid);
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }
}

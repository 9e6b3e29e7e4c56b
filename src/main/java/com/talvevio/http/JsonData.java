/*
 * Parses a JSON response body into public fields with defaults, so callers never see an exception:
 * a null body keeps every default with originData null, and malformed JSON prints the stack trace
 * and keeps the defaults from that point on. success defaults to false and code to 200, which Ajax
 * checks for 401.
 */
package com.talvevio.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
    public JSONArray items = new JSONArray();
    public JSONObject addon = new JSONObject();
    public String detail = "";
    public boolean success = false;
    public int totalCount = 0;
    public String originData;
    public int code = 200;

    public JsonData(String res) {
        if (res != null) {
            this.originData = res;
            try {
                JSONObject jObj = new JSONObject(res);

                if (jObj.optJSONArray("items") != null) {
                    items = jObj.getJSONArray("items");
                }
                detail = jObj.optString("detail", "");
                totalCount = jObj.optInt("totalCount", 0);
                success = jObj.optBoolean("success");
                code = jObj.optInt("code", 200);
                // addon always ends as an object: an array or scalar is wrapped under "data", an
                // object is used as is, and a missing addon becomes {"data":{}}.
                if (jObj.optJSONArray("addon") != null) {
                    addon.put("data", jObj.getJSONArray("addon"));
                } else if (jObj.optJSONObject("addon") != null) {
                    addon = jObj.getJSONObject("addon");
                } else if (jObj.has("addon")) {
                    addon.put("data", jObj.optString("addon"));
                } else {
                    addon.put("data", new JSONObject());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

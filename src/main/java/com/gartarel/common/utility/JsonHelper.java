package com.gartarel.common.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the body text out of a retrofit Response that Gson has serialised: its body holds the
 * answer's bytes as a number array.
 */
public class JsonHelper {

    public static String GetJsonBody(JSONObject response) throws JSONException {
        JSONArray bytes = response.getJSONObject("body").getJSONArray("bytes");
        byte[] data = new byte[bytes.length()];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) bytes.getInt(i);
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}

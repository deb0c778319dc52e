package com.quanetra.plugin.oceansdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key-value data passed between the game and the platform layer, kept as a JSON object.
 */
public class OData {

    public static class BaseData {
        private JSONObject data = new JSONObject();

        // A missing key reads as "".
        public String GetData(String key) {
            return data.optString(key);
        }

        public void SetData(String key, String value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void SetBool(String key, boolean value) {
            try {
                data.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Replaces the contents with the fields of a JSON object text. Malformed text leaves them
        // as they were.
        public void StringToData(String json) {
            try {
                data = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return data.toString();
        }
    }

    public static class PayInfoData extends BaseData {
    }

    public static class UserInfoData extends BaseData {
    }
}

/*
 * Stores the device's UDID in the SimpleDataModel under the key "udid", where getCachedUDID reads
 * it back.
 */
package com.gs.android.base.utils;

import android.content.Context;

import com.gs.android.base.model.SimpleDataModel;

public class UDIDModel extends SimpleDataModel {
    public UDIDModel(Context context) {
        super(context);
    }

    public String getCachedUDID() {
        return get("udid");
    }

    public void saveUDID(String udid) {
        put("udid", udid);
    }
}

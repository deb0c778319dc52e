package com.gs.android.base.utils;

import java.io.File;

// SD card's CID, "" when the device has none
public class MmcId {
    public static String getMyMmcId() {
        return MiscHelper.fileGetLine(new File("/sys/block/mmcblk0/device/cid"));
    }
}

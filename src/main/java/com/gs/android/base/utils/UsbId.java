package com.gs.android.base.utils;

import java.io.File;

// USB gadget serial number, "" when the device has none
public class UsbId {
    public static String getMyUsbId() {
        return MiscHelper.fileGetLine(new File("/sys/class/android_usb/android0/iSerial"));
    }
}

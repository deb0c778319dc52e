/*
 * Builds a device identifier and keeps it stable. getUdid returns a saved value when UDIDModel has
 * one. Otherwise getHwId joins the Wi-Fi MAC, Bluetooth MAC, MmcId and UsbId values with '|',
 * scrambles the bytes with a running XOR and Base64-encodes them. The three hardware lookups
 * memoise into static fields under the class lock, so later calls reuse the first non-null answer.
 * If too little hardware data is found, a random UUID is used instead, and whichever value wins is
 * saved.
 */
package com.gs.android.base.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 设备唯一识别码(Hardware Id)生成算法<BR>
 * 先收集以下硬件/系统信息：<BR>
 * 1、WiFi 的 MAC 值(通过getWifiMacAddr方法获取)<BR>
 * 2、蓝牙的 MAC 值(通过系统属性获取)<BR>
 * 4、手机 SD卡 的序列号(通过getMmcId方法获取)<BR>
 * 5、手机 USB 外设的序列号(通过getUsbId方法获取)<BR>
 * <BR>
 * 对收集到的信息按顺序拼接成字符串后通过<code>Base64(Con(Str))</code>变换。<BR>
 * 其中Con函数定义如下:<BR>
 * <code>Con(b)= { b[0]=b[0]^byte(b.Length); b[n]=b[n]^b[n-1] };</code>
 * </BR>
 */
@SuppressLint("DefaultLocale")
public class HwIdHelper {
	// WIFI MAC
	private static String sWifiMac = null;
	// MMC ID
	private static String sMmcId = null;
	// USB ID
	private static String sUsbId = null;

	// 获取WiFi 的 MAC 值.
	private static synchronized String getWifiMacAddr(Context context) {
		try {
			if (sWifiMac != null)
				return sWifiMac;
			// getprop never yields null, so a non-empty property short-circuits the rest. Any
			// non-null result, including an empty one, stays cached, and later calls then skip
			// every lookup.
			sWifiMac = MiscHelper.getprop("wlan.lge.wifimac");
			if (sWifiMac.length() > 0)
				return sWifiMac;
			if (context == null)
				return sWifiMac;
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wm == null)
				return sWifiMac;
			WifiInfo wi = wm.getConnectionInfo();
			if (wi == null)
				return sWifiMac;
			sWifiMac = wi.getMacAddress();

			// When the connection info gives no address, Gingerbread and later read the wlan0
			// interface instead. That fallback can return its own error text, which is cached like
			// any address.
			if (TextUtils.isEmpty(sWifiMac) || "".equals(sWifiMac)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					sWifiMac = getSupportWifiMacAdd();
				}
			}

		} catch (Exception ex) {
		}
		return sWifiMac;
	}

	// 获取SD卡的CID
	private static synchronized String getMmcId() {
		// A null from MmcId is not cached, so the next call tries again; any non-null value is
		// kept for good.
		if (sMmcId != null)
			return sMmcId;
		sMmcId = MmcId.getMyMmcId();
		return sMmcId;
	}

	// 获取USB ID
	private static synchronized String getUsbId() {
		if (sUsbId != null)
			return sUsbId;
		sUsbId = UsbId.getMyUsbId();
		return sUsbId;
	}

	// 是否有效Mac地址
	private static boolean isValidMac(String mac) {
		// Accepts exactly 12 characters that are not all the same, so "000000000000" is rejected
		// while "a1b2c3d4e5f6" passes.
		if (mac == null || mac.length() != 12)
			return false;
		char ch = mac.charAt(0);
		for (int i = 1; i < mac.length(); i++)
			if (ch != mac.charAt(i))
				return true;
		return false;
	}

	public static String getUdid(Context context) {
		UDIDModel udidModel = new UDIDModel(context);
		String udid_local = udidModel.getCachedUDID();
		if (!TextUtils.isEmpty(udid_local)) {
			return udid_local;
		}
        
		String udid = getHwId(context);
		udid = udid.replaceAll("", "");
		LogUtils.d("UDID", "hwid:" + udid);
		// With every source empty, getHwId returns the raw "|||" (3 chars), so this branch swaps
		// in a random UUID; the chosen value is saved either way.
		if (udid.length() < 4) {
			udid = UUID.randomUUID().toString();
			LogUtils.d("UDID", "new_uuid:" + udid);
		}
		
		udidModel.saveUDID(udid);
		return udid;
	}

	private static String getHwId(Context context) {
		StringBuffer sb = new StringBuffer();
		String sWifiMac = getWifiMacAddr(context);
		if (sWifiMac != null) {
			sWifiMac = sWifiMac.replaceAll("", "").toLowerCase();
			if (isValidMac(sWifiMac))
				sb.append(sWifiMac);
		}
		sb.append('|');
		final String strBlueToothMac = MiscHelper
				.getprop("persist.service.bdroid.bdaddr");
		if (strBlueToothMac.length() > 0) {
			String sBton = strBlueToothMac.replaceAll("", "").toLowerCase();
			if (isValidMac(sBton))
				sb.append(sBton);
		}
		sb.append('|');
		String str = getMmcId();
		if (str != null)
			sb.append(str.toLowerCase());
		sb.append('|');
		str = getUsbId();
		if (str != null)
			sb.append(str.toLowerCase());
		// Under 4 chars, encoding is skipped. Otherwise b[0] is XORed with the byte count and each
		// later byte with the already-changed byte before it, e.g. "a|||" (61 7C 7C 7C) becomes 65
		// 19 65 19.
		if (sb.length() < 4)
			return sb.toString();
		byte b[] = sb.toString().getBytes();
		b[0] ^= (byte) (b.length & 0xFF);
		for (int i = 1; i < b.length; i++) {
			b[i] ^= b[i - 1];
			b[i] &= 0xFF;
		}
		try {
			return new String(android.util.Base64.encode(b, android.util.Base64.DEFAULT));
		} catch (Exception ex) {
		}
		return sb.toString();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String getSupportWifiMacAdd() {
		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface netWork : interfaces) {
				if (netWork.getName().equalsIgnoreCase("wlan0")) {
					byte[] mac = netWork.getHardwareAddress();
					if (mac == null) {
						return "";
					}
					StringBuilder buf = new StringBuilder();
					for (byte b : mac) {
						buf.append(String.format("", b));
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
					return buf.toString();
				}
			}
		} catch (Exception e) {
		}
		// Reached when no interface is named wlan0 or enumeration throws; this text is not 12
		// characters long, so isValidMac rejects it.
		return "can't get wifimac";
	}

}

/*
 * Small device and value helpers: reading Android system properties through reflection, checking
 * the current process name and ROM build, picking extremes among mixed arguments and reading a
 * file's first line. The reflection and file helpers swallow failures and return an empty string
 * or false.
 */
package com.gs.android.base.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MiscHelper {
	public static String getprop(String lpszName) {
		try {
			@SuppressWarnings("rawtypes")
			Class clz = Class.forName("android.os.SystemProperties");
			// SystemProperties is a hidden platform class, so it is reached by reflection. A null
			// value or any failure gives an empty string, which lets callers use length() without
			// a null check.
			Method get = clz.getMethod("get", new Class[] { String.class });
			String value = (String) get.invoke(null, lpszName);
			if (value == null)
				return "";
			return value.trim();
		} catch (Exception e2) {
		}
		return "";
	}

	public static boolean isMeService() {
		int pid = android.os.Process.myPid();
		StringBuffer sb = new StringBuffer();
		InputStream in = null;
		try {
			in = new FileInputStream("/proc/" + pid + "/cmdline");
			do {
				int B = in.read();
				if (B < 0)
					break;
				sb.append((char) B);
			} while (true);
		} catch (Exception e) {
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		// A colon marks a process name like "package:suffix", the form Android uses for an app's
		// extra processes; an unreadable cmdline file yields false.
		return sb.indexOf(":", 0) != -1;
	}

	public static boolean isCyanogenMod() {
		return getprop("ro.cm.version").length() > 0;
	}

	public static boolean isMIUI() {
		return getprop("").length() > 0;
	}

	public static int max(Object... params) {
		int max=Integer.MIN_VALUE;
		// Only Integer arguments count. For example, max(3, "x", 7L, 5) is 5 because 7L is a Long.
		// With no Integer at all, the result stays Integer.MIN_VALUE (min gives MAX_VALUE).
		for(int i=0;i<params.length;i++) {
			if(params[i] instanceof Integer) {
				Integer v=(Integer)params[i];
				if(v>max)
					max=v;
			}
		}
		return max;
	}
	public static int min(Object... params) {
		int min=Integer.MAX_VALUE;
		for(int i=0;i<params.length;i++) {
			if(params[i] instanceof Integer) {
				Integer v=(Integer)params[i];
				if(v<min)
					min=v;
			}
		}
		return min;
	}
	@SuppressWarnings("resource")
	public static String fileGetLine(File f) {
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = new FileInputStream(f.getAbsolutePath());
			reader = new BufferedReader(new InputStreamReader(is));
			String ret = reader.readLine();
			// A missing file, a read error or an empty file falls through to the empty string.
			if (ret != null)
				return ret.trim();
		} catch (FileNotFoundException e) {} catch (IOException e) {} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {}
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
		return "";
	}
}

/*
 * Supplies one persistent key per app, looked up first in memory, then in SharedPreferences under
 * SECURE_KEY, then from the Android ID, and finally from a random UUID. A value found by either of
 * the last two is committed back, so later runs read it from preferences. getsInstance shares one
 * instance, built from the first context passed.
 */
package com.gs.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.util.UUID;

public class KeyUtils {
	private static KeyUtils sInstance;
	private String KEY;

	private Context mContext;
	public SharedPreferences key_preferences;
	public final static String SECURE_KEY = "secure_key";
	public final static String KEY_STORE = "";
	public KeyUtils() {
	};
	
	/**
	 * The no-argument constructor leaves the context and preferences null, so getKey and the other
	 * methods need this constructor; it keeps the application context, not the caller's.
	 */
	public KeyUtils(Context context) {
		mContext = context.getApplicationContext();
		key_preferences = mContext.getSharedPreferences(new String(Base64.decode(KEY_STORE, Base64.DEFAULT)),
				Context.MODE_PRIVATE);
	}

	public static KeyUtils getsInstance(Context context) {
		if (sInstance == null)
			synchronized (KeyUtils.class) {
				if (sInstance == null) {
					sInstance = new KeyUtils(context);
				}
			}
		return sInstance;
	}

	/**
	 * 1.内存 2.sp 3.androidId 4.uuid
	 */
	public String getKey() {
		if (!TextUtils.isEmpty(KEY)) {
			return KEY;
		}
		KEY = getKeyFromSP();
		if (!TextUtils.isEmpty(KEY)) {
			return KEY;
		}
		KEY = getAndroidId();
		if (!TextUtils.isEmpty(KEY)) {
			reSaveKey(KEY);
			return KEY;
		}
		KEY = UUID.randomUUID().toString();
		if (!TextUtils.isEmpty(KEY)) {
			reSaveKey(KEY);
			return KEY;
		}
		return null;
	}

	public String getKeyFromSP() {
		return key_preferences.getString(SECURE_KEY, "");
	}

	public String getAndroidId() {
		try {
			return Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			return null;
		}
	}

	public void reSaveKey(String key) {
		key_preferences.edit().putString(SECURE_KEY, key).commit();
	}
	public void removeKey(){
		// Clearing both memory and the stored entry makes the next getKey fall through to the
		// Android ID or a new UUID.
		KEY="";
		key_preferences.edit().remove(SECURE_KEY).commit();
	}

}

package com.gs.android.base.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/** 
	 * Turns array of bytes into string representing each byte as unsigned hex number.
	 * 
	 * @param hash Array of bytes to convert to hex-string
	 * @return Generated hex string
	 */
	private static String  toHexString(byte[] hash) {
		StringBuilder hex = new StringBuilder(hash.length * 2);
		
		for(int i=0; i<hash.length; i++) {
			
			hex.append(HEX_DIGITS[(hash[i] & 0xF0) >>> 4]);
			hex.append(HEX_DIGITS[hash[i] & 0x0F]);
		}
		
		return hex.toString();
	}

	public static String hash(String data) {
		
		try {
			
			 MessageDigest digest = MessageDigest.getInstance(""); 
			 digest.update(data.getBytes(Charset.defaultCharset()));
			return toHexString(digest.digest());
			
		}  catch(Throwable e) {}
		
		return "";
	}

	public static String sign(String data,String key) {
		
		try {
			 data+=key;
			 MessageDigest digest = MessageDigest.getInstance("");
				digest.update(data.getBytes(Charset.defaultCharset()));
			return toHexString(digest.digest());
			
		}  catch(Throwable e) {}
		
		return "";
	}
}

/*
 * Keeps string values in a named SharedPreferences file, encrypted with AES/CBC, and when
 * encryptKeys is set it also encrypts the entry names with AES/ECB. The AES key is the SHA-256
 * hash of a passphrase, the IV is the first cipher block of a constant string, and values and
 * names are stored as NO_WRAP Base64. The writer, reader and keyWriter ciphers are shared state;
 * initCiphers re-initialises them, which changes how every later call reads and writes. When a
 * value no longer decrypts, getString tries other passphrases from KeyUtils, and if none works it
 * clears the "login" preferences and moves to a new key.
 */
package com.gs.android.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurePreferences {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
	private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String CHARSET = "UTF-8";

	/**
	 * writer and reader share one key and IV; doFinal returns each cipher to its initialised state
	 * so it can be reused for the next value.
	 */
	private final Cipher writer;
	private final Cipher reader;
	/**
	 * ECB with no IV makes the same name always encrypt to the same text, which lets put,
	 * containsKey and getString find an entry by its encrypted name.
	 */
	private final Cipher keyWriter;
	private final SharedPreferences preferences;
	private final boolean encryptKeys;

	private String secureKey;
	private Context context;

	public SecurePreferences(Context context, String preferencesName, String secureKey, boolean encryptKeys)
			throws SecurePreferences.SecurePreferencesException {
		try {
			this.context = context;
			this.writer = Cipher.getInstance(TRANSFORMATION);
			this.reader = Cipher.getInstance(TRANSFORMATION);

			this.keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);

			// The ciphers must already exist at this point, because initCiphers initialises them
			// and getIv reads their block size.
			initCiphers(secureKey);

			preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
			this.encryptKeys = encryptKeys;
		} catch (GeneralSecurityException e) {
			throw new SecurePreferencesException(e);
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
	}

	protected void initCiphers(String secureKey) throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, InvalidAlgorithmParameterException {
		this.secureKey = secureKey;
		IvParameterSpec ivSpec = getIv();
		SecretKeySpec secretKey = getSecretKey(secureKey);
		this.writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
		this.reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

		this.keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
	}

	protected IvParameterSpec getIv() {
		// AES has a 16-byte block, so the IV is the first 16 bytes of the constant string; a
		// string shorter than one block would make arraycopy throw.
		byte[] iv = new byte[this.writer.getBlockSize()];
		System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, this.writer.getBlockSize());
		return new IvParameterSpec(iv);
	}

	protected SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		byte[] keyBytes = createKeyBytes(key);
		return new SecretKeySpec(keyBytes, TRANSFORMATION);
	}

	protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
		md.reset();
		// SHA-256 yields 32 bytes whatever the passphrase length, giving a 256-bit AES key.
		byte[] keyBytes = md.digest(key.getBytes(CHARSET));
		return keyBytes;
	}

	public void put(String key, String value) {
		// A null value deletes the entry, so a later getString returns null; commit writes
		// synchronously.
		if (value == null) {
			this.preferences.edit().remove(toKey(key)).commit();
		} else {
			putValue(toKey(key), value);
		}
	}

	public boolean containsKey(String key) {
		return this.preferences.contains(toKey(key));
	}

	public void removeValue(String key) {
		this.preferences.edit().remove(toKey(key)).commit();
	}

	public String getString(String key) throws SecurePreferences.SecurePreferencesException {
		String keyString = null;
		String keyReturn = null;
		if (this.preferences.contains(toKey(key))) {
			String securedEncodedValue = this.preferences.getString(toKey(key), "");
			if (TextUtils.isEmpty(securedEncodedValue)) {
				return null;
			}

			String decrypt = decrypt(securedEncodedValue);
			// A null result comes from convert catching a cipher failure, such as bad padding
			// under a different passphrase. Exceptions thrown by the retries below are swallowed
			// and leave keyReturn null.
			if (TextUtils.isEmpty(decrypt)) {
				// retry with the stored key, then with the android id
				try {
					keyString = KeyUtils.getsInstance(context).getKeyFromSP();
					String redecrypted = redecrypt(key, keyString);
					if (TextUtils.isEmpty(redecrypted)) {
						keyString = KeyUtils.getsInstance(context).getAndroidId();
						keyReturn = redecrypt(key, keyString);
					} else {
						keyReturn = redecrypted;
					}
				} catch (Exception e) {

				}

				// No candidate worked, so the "login" preferences are cleared, KeyUtils drops its
				// key and the ciphers switch to the key that getKey returns; if that initCiphers
				// throws, the ciphers keep the last passphrase tried.
				if (TextUtils.isEmpty(keyReturn)) {
					clearAllModelSP();
					KeyUtils.getsInstance(context).removeKey();
					try {
						initCiphers(KeyUtils.getsInstance(context).getKey());
					} catch (Exception e) {

					}
				} else {
					// On success the ciphers stay initialised with keyString, so later reads and
					// writes use the passphrase that worked.
					KeyUtils.getsInstance(context).reSaveKey(keyString);
				}
				return keyReturn;
			}
			return decrypt;
		}

		return null;
	}

	/**
	 * Empty candidates and the current passphrase, which has already failed, are skipped without
	 * touching the ciphers; otherwise the shared ciphers are re-initialised as a side effect, even
	 * when decryption then fails.
	 */
	private String redecrypt(String key, String keyString) throws Exception {
		if (TextUtils.isEmpty(keyString))
			return null;
		if (TextUtils.equals(keyString, secureKey))
			return null;
		initCiphers(keyString);
		return decrypt(this.preferences.getString(toKey(key), ""));
	}

	public void clear() {
		this.preferences.edit().clear().commit();
	}

	private String toKey(String key) {
		// Encrypted names are deterministic, so a given key maps to the same stored name on every
		// call while the passphrase stays the same.
		return this.encryptKeys ? encrypt(key, this.keyWriter) : key;
	}

	private void putValue(String key, String value) throws SecurePreferences.SecurePreferencesException {

		String secureValueEncoded = encrypt(value, this.writer);
		this.preferences.edit().putString(key, secureValueEncoded).commit();
	}

	public Map<String, String> getAll() {
		// Values are decrypted in place, and any that fail become null; names are returned as
		// stored. Every stored value must be a String, or the cast fails when it is read.
		Map<String, String> encryptedMap = (Map) this.preferences.getAll();
		for (Map.Entry<String, String> entry : encryptedMap.entrySet()) {
			entry.setValue(decrypt(entry.getValue()));
		}
		return encryptedMap;
	}

	protected String encrypt(String value, Cipher writer) throws SecurePreferences.SecurePreferencesException {
		byte[] secureValue;
		try {
			secureValue = convert(writer, value.getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new SecurePreferencesException(e);
		}
		String secureValueEncoded = android.util.Base64.encodeToString(secureValue, android.util.Base64.NO_WRAP);
		return secureValueEncoded;
	}

	protected String decrypt(String securedEncodedValue) {
		byte[] securedValue = android.util.Base64.decode(securedEncodedValue, android.util.Base64.NO_WRAP);
		byte[] value = convert(this.reader, securedValue);
		if (null != value) {
			try {
				return new String(value, CHARSET);
			} catch (UnsupportedEncodingException e) {
				throw new SecurePreferencesException(e);
			}
		} else {
			return null;
		}
	}

	/**
	 * Any cipher failure, such as BadPaddingException from a wrong key, is turned into null, which
	 * decrypt passes on to getString.
	 */
	private byte[] convert(Cipher cipher, byte[] bs) throws SecurePreferences.SecurePreferencesException {
		byte[] value;
		try {
			value = cipher.doFinal(bs);
		} catch (Exception e) {
			return null;
		}
		return value;
	}

	private void clearAllModelSP() {
		// Clears the separate "login" preferences file, not this store.
		context.getSharedPreferences("login", Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static class SecurePreferencesException extends RuntimeException {
		public SecurePreferencesException(Throwable e) {
			super(e);
		}
	}
}

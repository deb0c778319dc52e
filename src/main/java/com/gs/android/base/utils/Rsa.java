/*
 * Wraps JDK RSA and digest calls as static helpers that take and return strings: public-key
 * encryption, SHA1WithRSA signing and verification, and an MD5 hex digest. Keys come in as Base64
 * text, X.509 for public keys and PKCS#8 for private keys, and binary results go out as Base64 or
 * lowercase hex. encryptPwd builds on encrypt by stripping PEM marker lines first and URL-encoding
 * the output. Failures inside the crypto calls are caught and returned as null, or as false from
 * doCheck, instead of being thrown.
 */
package com.gs.android.base.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用RSA对数据进行加密
 *
 */
public class Rsa {

    /** 加密算法RSA */
    private static final String KEY_ALGORITHM = "RSA";

    /*** 签名算法 */
    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * public解析
     */
    private static PublicKey getPublicKeyFromX509(String algorithm, String key)
            throws NoSuchAlgorithmException, Exception {
        // Decodes the Base64 body into DER bytes and parses them as an X.509 SubjectPublicKeyInfo;
        // encrypt passes its key through unchanged, so PEM marker lines must already be gone by
        // then.
        byte[] publicKeyBytes = Base64.decode(key);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePublic(x509EncodedKeySpec);
    }

    /***
     * 加密密码
     *
     * @param mobileNumber
     * @param inputPwd
     * @param key
     */
    public static String encryptPwd(String mobileNumber, String inputPwd, String key) {
        // Only the Base64 body should remain; trim removes surrounding whitespace but not line
        // breaks inside the body.
        key = key.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").trim();

        // The mobile number is prepended, so "123" and "pw" are encrypted together as "123pw".
        inputPwd = mobileNumber + inputPwd;
        inputPwd = encrypt(inputPwd, key);
        if (inputPwd == null) {
            return null;
        }

        try {
            // Base64 output may contain '+', '/' and '=', which become %2B, %2F and %3D so the
            // value survives as a form or query parameter.
            inputPwd = URLEncoder.encode(inputPwd, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return inputPwd;
    }

    /**
     * RSA加密
     *
     * @param context
     * @param publicKey
     */
    public static String encrypt(String context, String publicKey) {
        String encryptContext = null;
        try {
            PublicKey pubKey = getPublicKeyFromX509(KEY_ALGORITHM, publicKey);
            // PKCS#1 v1.5 padding adds random bytes, so the same input gives different ciphertext
            // on each call. Input is capped at the key size minus 11 bytes, e.g. 117 for a
            // 1024-bit key, and longer input throws and ends in the null return.
            Cipher mCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            mCipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] byte_conntext = mCipher.doFinal(context.getBytes("UTF-8"));
            encryptContext = new String(Base64.encode(byte_conntext));
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
        return encryptContext;
    }

    /**
     * RSA签名
     *
     * @param content
     *            待签名数据
     * @param privateKey
     *            商户私钥
     * @return 签名值
     */
    public static String sign(String content, String privateKey) {
        try {
            // Expects bare Base64 PKCS#8 text; unlike doCheck and encryptPwd, no PEM markers are
            // stripped here.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);

            signature.initSign(priKey);
            signature.update(content.getBytes("UTF-8"));

            byte[] signed = signature.sign();

            // The raw signature is as long as the key modulus, e.g. 128 bytes for a 1024-bit key,
            // before Base64 encoding.
            return Base64.encode(signed);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        return null;
    }

    /***
     * MD5 加密
     *
     * @param str
     *            待加密的字符串
     * @return 密文字符串
     */
    public static String getMD5(String str) {
        MessageDigest messageDigest = null;
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        int k = 0;
        String resultString = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() with no argument uses the platform default charset, while the other
            // methods here use UTF-8.
            messageDigest.update(str.getBytes());

            byte[] md = messageDigest.digest();

            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char digest[] = new char[j * 2];
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // Each byte becomes two hex digits, high nibble first, and the & 0xf drops the
                // sign extension, so byte 0xA3 (-93) gives 'a' then '3'. A 16-byte MD5 digest
                // therefore yields 32 characters.
                digest[k++] = hexDigits[byte0 >>> 4 & 0xf];
                digest[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(digest);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }

        return resultString;
    }

    /**
     * RSA验签名检査
     *
     * @param content
     *            待签名数据
     * @param sign
     *            签名值
     * @param publicKey
     *            分配给开发商公钥
     * @return 布尔值
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----",
                "").trim();
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            byte[] encodedKey = Base64.decode(publicKey);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);

            signature.initVerify(pubKey);
            signature.update(content.getBytes("utf-8"));

            LogUtils.i("Result", "content :   " + content);
            LogUtils.i("Result", "sign:   " + sign);

            // A malformed Base64 signature or key ends in the catch and returns false, the same
            // result as a genuine mismatch.
            boolean bverify = signature.verify(Base64.decode(sign));

            LogUtils.i("Result", "bverify = " + bverify);
            return bverify;
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return false;
        }
    }

}

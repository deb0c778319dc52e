/*
 * Converts an object to text and back using Java serialization: the byte stream is read as
 * ISO-8859-1, which maps each byte to one character, and is then URL-encoded. Any I/O or
 * class-lookup failure is swallowed and yields null.
 */
package com.gs.android.base.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SerializeUtils {
    public static <T> String serialize(T object) {
        if (object == null) return null;
        ByteArrayOutputStream baos = null;
        String strHex = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // An object that is not Serializable throws NotSerializableException, which is an
            // IOException, so the method returns null.
            oos.writeObject(object);
            // ISO-8859-1 maps bytes 0–255 to the characters with the same codes, so
            // getBytes("ISO-8859-1") in deSerialization restores the exact stream.
            strHex = baos.toString("ISO-8859-1");
            // Non-ASCII characters are encoded as UTF-8, e.g. byte 0xAC becomes U+00AC and then
            // "%C2%AC".
            strHex = URLEncoder.encode(strHex, "UTF-8");
        } catch (IOException e) {
        } finally {
            close(baos);
            close(oos);
        }
        return strHex;
    }

    public static <T> T deSerialization(String str) {
        T t = null;
        if (str == null || str.length() < 1) return t;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            str = URLDecoder.decode(str, "UTF-8");
            bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
            ois = new ObjectInputStream(bais);
            // Unchecked cast; an object of another type only fails with ClassCastException where
            // the caller uses it.
            t = (T) ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
        } finally {
            close(bais);
            close(ois);
        }

        return t;
    }

    /**
     * Objects of other types are ignored, and errors from close are swallowed.
     */
    public static void close(final Object closeable) {
        if (closeable == null) return;
        try {
            if (closeable instanceof InputStream) {
                ((InputStream) closeable).close();
            } else if (closeable instanceof OutputStream) {
                ((OutputStream) closeable).close();
            } else if (closeable instanceof Writer) {
                ((Writer) closeable).close();
            } else if (closeable instanceof Reader) {
                ((Reader) closeable).close();
            }
        } catch (IOException ignored) {
        }
    }
}

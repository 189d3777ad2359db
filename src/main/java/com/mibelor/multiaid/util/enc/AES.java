package com.mibelor.multiaid.util.enc;

import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol cipher of request and reply bodies: AES (ECB, PKCS5 padding) under a 16-byte key,
 * the cipher text in Base64. The server uses the same class.
 */
public class AES {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String text) {
        return encrypt(text, CommonData.AESKey);
    }

    public static String encryptToBase64(String text) {
        return encrypt(text);
    }

    public static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String data, String key) {
        return decrypt(data, key, "utf-8");
    }

    /**
     * Returns null when the data is not cipher text of this key.
     */
    public static String decrypt(String data, String key, String charset) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = cipher.doFinal(Base64.decode(data.trim(), Base64.NO_WRAP));
            return new String(bytes, Charset.forName(charset));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

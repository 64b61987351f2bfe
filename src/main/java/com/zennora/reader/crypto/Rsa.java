package com.zennora.reader.crypto;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the device facts a feedback carries with the feedback service's RSA public key
 * (PKCS#1 padding), as URL-safe Base64 without line breaks.
 */
public class Rsa {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpb5f0ij3HkcZBWMWxbF1w36XqEMlckH8GQa0ws/ceF9AgmWjP1icWO0zX5QBlH3Wv8GD5ZkR+PBRKU6BcbI23x4Bp28+y4bljCvJhFWs9VI0dU+H7RCsffJPPMArQN/Dr8+vyIb5exMLRKUyzYOx8SVobuG2jkdioXDJKDXBG2QIDAQAB";

    /**
     * "" for an empty text, or when the text does not fit one RSA block.
     */
    public static String encryptNV2(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(text.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}

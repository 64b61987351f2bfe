package com.zennora.reader.crypto;

import android.util.Base64;

import com.zennora.reader.application.WKRApplication;
import com.zennora.reader.tianman.R;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the device facts a feedback carries with the feedback service's RSA public key
 * (PKCS#1 padding), as URL-safe Base64 without line breaks. The key is the setting
 * R.string.feedback_rsa_public_key (Base64 of its X.509 encoding).
 */
public class Rsa {

    /**
     * "" for an empty text, when the key setting holds no usable key, or when the text does not
     * fit one RSA block.
     */
    public static String encryptNV2(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] keyBytes = Base64.decode(WKRApplication.getInstance().getString(R.string.feedback_rsa_public_key), Base64.DEFAULT);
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

package com.zennora.open.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.zennora.openapi.common.WKCommon;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The risk config's rules beside its fetch (RiskModuleTest drives that from the start): a pushed config is read only
 * with a good sign, and configs merge into the kept one by their _seq.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTest {

    private static final String MD5_KEY = "test-md5-key";
    private static final String AES_KEY = "0123456789abcdef";
    private static final String AES_IV = "fedcba9876543210";

    @Before
    public void setUp() {
        WKCommon.getInstance().init("test-app", MD5_KEY, AES_KEY, AES_IV, null);
    }

    @Test
    public void configsMergeByTheirSeq() throws Exception {
        ConfigMap local = ConfigManager.parseConfig(push("{\"risk\":{\"_seq\":2,\"maxCount\":5},\"ad\":{\"_seq\":1}}"));
        ConfigMap newer = ConfigManager.parseConfig(push("{\"risk\":{\"_seq\":3,\"maxCount\":9},\"ad\":{\"maxCount\":1}}"));
        ConfigMap older = ConfigManager.parseConfig(push("{\"risk\":{\"_seq\":1,\"maxCount\":0}}"));

        assertEquals(Collections.singletonList("risk"), local.merge(newer, false));
        assertTrue(local.merge(older, false).isEmpty());
        assertEquals(9, local.get("risk").getInt("maxCount"));
        assertEquals(1, local.get("ad").getInt("_seq"));
    }

    @Test
    public void aPushWithABadOrMissingSignIsRefused() throws Exception {
        String good = "{\"risk\":{\"_seq\":2,\"disable\":false}}";
        JSONObject tampered = new JSONObject(decryptPush(push(good)));
        tampered.getJSONObject("risk").put("disable", true);

        assertNotNull(ConfigManager.parseConfig(push(good)));
        assertNull(ConfigManager.parseConfig(encryptPush(tampered.toString())));
        assertNull(ConfigManager.parseConfig(encryptPush(good)));
    }

    /** A pushed config as the config center sends it: signed, encrypted, URL-safe Base64. */
    private static String push(String json) throws Exception {
        JSONObject config = new JSONObject(json);
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append(config.get(key));
        }
        String md5 = md5(sb.append(MD5_KEY).toString());
        config.put("sign", Base64.encodeToString(md5.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP));
        return encryptPush(config.toString());
    }

    private static String encryptPush(String json) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private static String decryptPush(String push) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(push, Base64.URL_SAFE | Base64.NO_WRAP)), "UTF-8");
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(AES_IV.getBytes("UTF-8")));
        return cipher;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

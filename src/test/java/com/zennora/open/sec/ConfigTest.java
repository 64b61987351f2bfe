package com.zennora.open.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.zennora.openapi.common.WKCommon;
import com.zennora.reader.server.BackendServer;
import com.zennora.reader.server.RiskConfigServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The risk config: fetched from the config server with a signed request, pushed with a sign, merged by _seq and
 * kept locally.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigTest {

    private static final String MD5_KEY = "test-md5-key";
    private static final String AES_KEY = "0123456789abcdef";
    private static final String AES_IV = "fedcba9876543210";

    private HttpServer server;
    private final BlockingQueue<Map<String, String>> requests = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/risk-api/sed.do", exchange -> {
            Map<String, String> params = BackendServer.parseQuery(exchange.getRequestURI().getRawQuery());
            requests.add(params);
            // The server answers only a request whose sign matches its parameters.
            String body = params.get("sign").equals(RiskConfigServer.sign(params, MD5_KEY))
                    ? "{\"retCd\":\"0\",\"data\":\"{\\\"risk\\\":{\\\"_seq\\\":3,\\\"uploadFreq\\\":60}}\"}"
                    : "{\"retCd\":\"-1\"}";
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        WKCommon.getInstance().init("test-app", MD5_KEY, AES_KEY, AES_IV,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/risk-api/sed.do");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void fetchesTheServerConfigWithASignedEncryptedRequest() throws Exception {
        BlockingQueue<ConfigMap> loaded = new ArrayBlockingQueue<>(1);
        Map<String, String> params = new HashMap<>();
        params.put("uid", "u-1");

        ConfigManager.fetchServerConfig(params, loaded::add);

        ConfigMap configs = loaded.poll(10, TimeUnit.SECONDS);
        assertNotNull(configs);
        assertEquals(3, configs.get("risk").getInt("_seq"));
        assertEquals(60, new RiskConfig(configs.get("risk")).uploadIntervalMs / 1000);
        Map<String, String> request = requests.poll(1, TimeUnit.SECONDS);
        assertEquals("test-app", request.get("appId"));
        assertEquals("secConfigService", request.get("pid"));
        assertEquals("{\"uid\":\"u-1\"}", decrypt(request.get("ed")));
    }

    @Test
    public void aRefusedRequestLoadsNoConfig() throws Exception {
        WKCommon.getInstance().init("test-app", "other-key", AES_KEY, AES_IV,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/risk-api/sed.do");
        BlockingQueue<ConfigMap> loaded = new ArrayBlockingQueue<>(1);

        ConfigManager.fetchServerConfig(new HashMap<String, String>(), loaded::add);

        assertNotNull(requests.poll(10, TimeUnit.SECONDS));
        assertNull(loaded.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void pushedConfigsMergeByTheirSeqAndAreKeptLocally() throws Exception {
        ConfigMap local = ConfigManager.parseConfig(push("{\"risk\":{\"_seq\":2,\"maxCount\":5},\"ad\":{\"_seq\":1}}"));
        ConfigMap newer = ConfigManager.parseConfig(push("{\"risk\":{\"_seq\":3,\"maxCount\":9},\"ad\":{\"maxCount\":1}}"));
        ConfigMap older = ConfigManager.parseConfig(push("{\"risk\":{\"_seq\":1,\"maxCount\":0}}"));

        assertEquals(Collections.singletonList("risk"), local.merge(newer, false));
        assertTrue(local.merge(older, false).isEmpty());
        assertEquals(9, local.get("risk").getInt("maxCount"));
        assertEquals(1, local.get("ad").getInt("_seq"));

        ConfigManager manager = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        manager.saveLocal(local);
        assertEquals(9, new RiskConfig(manager.loadLocal().get("risk")).getTagMaxCount("wnet"));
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

    private static String decrypt(String hex) throws Exception {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), "UTF-8");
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

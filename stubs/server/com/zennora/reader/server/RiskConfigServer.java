package com.zennora.reader.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the risk module's config server, which can't be had: an HTTP server on 127.0.0.1 that answers the
 * config request of com.zennora.open.sec.ServerConfigTask from its own data file, stubs/server/riskconfig.json.
 * It checks the request's sign as the app makes it (the md5 of the other parameters' non-empty values in key
 * order, then the app's md5 key, which the data file holds by app id) and answers the data file's config, whose
 * uploadUrl it points at itself; a request with a bad sign or an unknown app id gets the data file's refusal. The
 * collected events the module uploads there are kept in memory.
 * Use: WKCommon.setConfigUrl(new RiskConfigServer().start()); ... stop().
 */
public class RiskConfigServer {

    private static final String CONFIG_PATH = "/risk-api/sed.do";

    private final JsonObject data;
    private final String uploadPath;
    private final List<Map<String, String>> configRequests = new ArrayList<>();
    private final List<JsonObject> uploads = new ArrayList<>();
    private HttpServer server;
    private String baseUrl;

    public RiskConfigServer() {
        File file = null;
        for (File dir = new File("").getAbsoluteFile(); dir != null && file == null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/server/riskconfig.json");
            file = candidate.isFile() ? candidate : null;
        }
        if (file == null) {
            throw new IllegalStateException("stubs/server/riskconfig.json not found");
        }
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + file, e);
        }
        uploadPath = data.getAsJsonObject("config").getAsJsonObject("risk").get("uploadUrl").getAsString();
    }

    /**
     * Starts on a free port of 127.0.0.1 and answers the config URL for WKCommon.setConfigUrl.
     */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl + CONFIG_PATH;
    }

    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /** The config requests received, each its parameters. */
    public synchronized List<Map<String, String>> getConfigRequests() {
        return new ArrayList<>(configRequests);
    }

    /** The uploads received, each as the module sent it. */
    public synchronized List<JsonObject> getUploads() {
        return new ArrayList<>(uploads);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (CONFIG_PATH.equals(path)) {
                send(exchange, 200, config(BackendServer.parseQuery(exchange.getRequestURI().getRawQuery())));
            } else if (uploadPath.equals(path)) {
                uploads.add(new JsonParser().parse(read(exchange.getRequestBody())).getAsJsonObject());
                send(exchange, 200, data.getAsJsonObject("uploaded"));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject config(Map<String, String> params) {
        configRequests.add(params);
        JsonElement md5Key = data.getAsJsonObject("apps").get(String.valueOf(params.get("appId")));
        String sign = params.get("sign");
        if (md5Key == null || sign == null || !sign.equals(sign(params, md5Key.getAsString()))) {
            return data.getAsJsonObject("refused");
        }
        JsonObject config = data.getAsJsonObject("config").deepCopy();
        config.getAsJsonObject("risk").addProperty("uploadUrl", baseUrl + uploadPath);
        JsonObject answer = new JsonObject();
        answer.addProperty("retCd", "0");
        answer.addProperty("data", config.toString());
        return answer;
    }

    /** The sign as ServerConfig.sign makes it: the non-empty values in key order, then the md5 key. */
    public static String sign(Map<String, String> params, String md5Key) {
        List<String> keys = new ArrayList<>(params.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (!params.get(key).trim().isEmpty()) {
                sb.append(params.get(key));
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.append(md5Key).toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

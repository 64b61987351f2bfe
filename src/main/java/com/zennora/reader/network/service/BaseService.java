package com.zennora.reader.network.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zennora.reader.mvp.model.RespBean.BaseRespBean;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Synchronous calls of the services. Every call answers with a response bean: a failed request
 * answers code NETWORK_ERROR, an answer that can't be read answers code PARSE_ERROR.
 * cache(n) and requestLimit(n) apply to the next call made on the same thread.
 */
public abstract class BaseService<S extends BaseService<S>> {

    public static final int NETWORK_ERROR = -3;
    public static final int PARSE_ERROR = -2;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static final Gson GSON = new Gson();
    private static final ConcurrentHashMap<String, Semaphore> LIMITS = new ConcurrentHashMap<>();

    private final ThreadLocal<Integer> cacheSeconds = new ThreadLocal<>();
    private final ThreadLocal<Integer> limit = new ThreadLocal<>();
    private final ThreadLocal<Boolean> renew = new ThreadLocal<>();

    /**
     * The next GET may be answered from the cache when the stored answer is at most seconds old,
     * and its answer is stored for that long. 0 always asks the server.
     */
    @SuppressWarnings("unchecked")
    public S cache(int seconds) {
        cacheSeconds.set(seconds);
        return (S) this;
    }

    /**
     * The next GET asks the server and stores its answer for seconds, in place of a stored one,
     * for the calls made with cache(n) after it.
     */
    @SuppressWarnings("unchecked")
    public S refresh(int seconds) {
        renew.set(true);
        return cache(seconds);
    }

    /**
     * At most count calls of the next call's endpoint run at once; the others wait their turn.
     * 0 sets no limit.
     */
    @SuppressWarnings("unchecked")
    public S requestLimit(int count) {
        limit.set(count);
        return (S) this;
    }

    static Type respOf(Type dataType) {
        return TypeToken.getParameterized(BaseRespBean.class, dataType).getType();
    }

    static Type listOf(Type itemType) {
        return TypeToken.getParameterized(java.util.List.class, itemType).getType();
    }

    /**
     * The map's entries as query params, followed by more name, value pairs.
     */
    static Object[] pairs(Map<String, String> map, Object... more) {
        List<Object> list = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                list.add(entry.getKey());
                list.add(entry.getValue());
            }
        }
        list.addAll(Arrays.asList(more));
        return list.toArray();
    }

    /**
     * GET with the params (name, value, name, value ...) in the query.
     */
    protected <T> T get(String path, Type type, Object... params) {
        HttpUrl.Builder url = url(path, params);
        if (url == null) {
            cacheSeconds.remove();
            renew.remove();
            limit.remove();
            return failure(type, NETWORK_ERROR, "bad url");
        }
        Integer seconds = cacheSeconds.get();
        boolean fresh = Boolean.TRUE.equals(renew.get());
        cacheSeconds.remove();
        renew.remove();
        Request.Builder request = new Request.Builder().url(url.build());
        if (seconds != null && seconds > 0) {
            request.cacheControl(fresh ? CacheControl.FORCE_NETWORK : new CacheControl.Builder().maxAge(seconds, TimeUnit.SECONDS).build())
                    .header(ServiceGenerator.CACHE_SECONDS_HEADER, String.valueOf(seconds));
        } else {
            request.cacheControl(new CacheControl.Builder().noCache().noStore().build());
        }
        return execute(path, request.build(), type);
    }

    /**
     * POST of a file as a multipart form.
     */
    protected <T> T upload(String path, Type type, File file) {
        cacheSeconds.remove();
        renew.remove();
        HttpUrl.Builder url = url(path);
        if (url == null || !file.isFile()) {
            limit.remove();
            return failure(type, NETWORK_ERROR, "no file");
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        return execute(path, new Request.Builder().url(url.build()).post(body).build(), type);
    }

    /**
     * POST with the body as JSON and the params in the query.
     */
    protected <T> T post(String path, Type type, Object body, Object... params) {
        cacheSeconds.remove();
        renew.remove();
        HttpUrl.Builder url = url(path, params);
        if (url == null) {
            limit.remove();
            return failure(type, NETWORK_ERROR, "bad url");
        }
        String json = body instanceof String ? (String) body : body == null ? "{}" : GSON.toJson(body);
        Request request = new Request.Builder().url(url.build()).post(RequestBody.create(JSON, json)).build();
        return execute(path, request, type);
    }

    private HttpUrl.Builder url(String path, Object... params) {
        HttpUrl base = HttpUrl.parse(path.startsWith("http") ? path : ServiceGenerator.getBaseUrl() + path);
        if (base == null) {
            return null;
        }
        HttpUrl.Builder url = base.newBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            Object value = params[i + 1];
            if (value != null) {
                url.addQueryParameter(String.valueOf(params[i]),
                        value instanceof String || value instanceof Number || value instanceof Boolean ? String.valueOf(value) : GSON.toJson(value));
            }
        }
        return url;
    }

    private <T> T execute(String path, Request request, Type type) {
        Integer count = limit.get();
        limit.remove();
        Semaphore semaphore = null;
        if (count != null && count > 0) {
            String key = path + "#" + count;
            LIMITS.putIfAbsent(key, new Semaphore(count));
            semaphore = LIMITS.get(key);
            semaphore.acquireUninterruptibly();
        }
        try {
            String body;
            int httpCode;
            try (Response response = ServiceGenerator.getClient().newCall(request).execute()) {
                ResponseBody responseBody = response.body();
                httpCode = response.code();
                if (!response.isSuccessful() || responseBody == null) {
                    return failure(type, NETWORK_ERROR, "http " + httpCode, httpCode);
                }
                body = responseBody.string();
            } catch (IOException e) {
                return failure(type, NETWORK_ERROR, e.getMessage(), -1);
            }
            try {
                JsonObject json = new JsonParser().parse(body).getAsJsonObject();
                json.addProperty("realResponseCode", httpCode);
                return GSON.fromJson(json, type);
            } catch (RuntimeException e) {
                return failure(type, PARSE_ERROR, e.getMessage(), httpCode);
            }
        } finally {
            if (semaphore != null) {
                semaphore.release();
            }
        }
    }

    private <T> T failure(Type type, int code, String message) {
        return failure(type, code, message, -1);
    }

    /**
     * An answer of the expected type that carries the failure. realResponseCode is the HTTP
     * status, -1 when no answer came.
     */
    private <T> T failure(Type type, int code, String message, int httpCode) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        json.addProperty("realResponseCode", httpCode);
        return GSON.fromJson(json, type);
    }
}

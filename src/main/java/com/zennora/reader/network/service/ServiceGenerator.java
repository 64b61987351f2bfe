package com.zennora.reader.network.service;

import android.content.Context;

import com.zennora.reader.application.WKRApplication;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the one HTTP client of the services and holds the server's base URL.
 * The base URL is a setting: setBaseUrl(), else the system property BASE_URL_PROPERTY, else a
 * placeholder host. Answers asked for with cache(n) are kept in an HTTP cache in the app's cache
 * directory.
 */
public class ServiceGenerator {

    public static final String BASE_URL_PROPERTY = "zennora.api.base_url";

    private static final String DEFAULT_BASE_URL = "https://api.zennora.invalid/";

    /**
     * Set on a request by cache(n); the answer is then stored for n seconds.
     */
    static final String CACHE_SECONDS_HEADER = "X-Cache-Seconds";

    private static final long CACHE_BYTES = 20L * 1024 * 1024;

    private static volatile String baseUrl;
    private static OkHttpClient client;
    private static Cache cache;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        String url = baseUrl;
        if (url == null || url.isEmpty()) {
            url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            Response response = chain.proceed(request);
                            String seconds = request.header(CACHE_SECONDS_HEADER);
                            if (seconds == null || !response.isSuccessful()) {
                                return response;
                            }
                            // The server sends no caching headers: the caller's cache(n) decides.
                            return response.newBuilder()
                                    .removeHeader("Pragma")
                                    .header("Cache-Control", "max-age=" + seconds)
                                    .build();
                        }
                    });
            Cache httpCache = getCache();
            if (httpCache != null) {
                builder.cache(httpCache);
            }
            client = builder.build();
        }
        return client;
    }

    private static synchronized Cache getCache() {
        if (cache == null) {
            Context context = WKRApplication.getInstance();
            if (context != null) {
                cache = new Cache(new File(context.getCacheDir(), "http"), CACHE_BYTES);
            }
        }
        return cache;
    }

    public static void clearCache() {
        Cache httpCache = getCache();
        if (httpCache == null) {
            return;
        }
        try {
            httpCache.evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static long getCacheSize() {
        Cache httpCache = getCache();
        if (httpCache == null) {
            return 0;
        }
        try {
            return httpCache.size();
        } catch (IOException e) {
            return 0;
        }
    }
}

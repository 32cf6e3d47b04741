/*
 * Builds one OkHttpClient lazily, with a 15-second connect timeout and 30-second read and write
 * timeouts, and hands that same client to every caller of getInstance().
 */
package com.fennovel.basesevice.http.okHttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient that every request shares, so connections and threads are pooled.
 */
public class HttpClient {

    /**
     * volatile lets the unlocked first check see a fully built instance, and the second check
     * inside the lock stops two threads from both building one.
     */
    private static volatile HttpClient sInstance;

    private final OkHttpClient mHttpClient;

    private HttpClient() {
        mHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static HttpClient getInstance() {
        if (sInstance == null) {
            synchronized (HttpClient.class) {
                if (sInstance == null) sInstance = new HttpClient();
            }
        }
        return sInstance;
    }

    public OkHttpClient getHttpClient() {
        return mHttpClient;
    }
}

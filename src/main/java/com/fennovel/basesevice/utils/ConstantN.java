package com.fennovel.basesevice.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addresses of the platform's H5 pages.
 */
public class ConstantN {

    /**
     * Same web host (and the same "pet.web.host" setting) as the app's ServerAddressUtil.
     */
    private static final String WEB_HOST = "https://www.host.example";

    /**
     * The H5 map page of one device, e.g.
     * "https://www.host.example/static/app/index.html#/index/Map?imei=86..&name=Bo&share=0".
     * isShare marks the link handed to other people (share=1).
     */
    public static String getH5Url(String imei, String name, boolean isShare) {
        return System.getProperty("pet.web.host", WEB_HOST) + "/static/app/index.html#/index/Map?imei="
                + encode(imei) + "&name=" + encode(name) + "&share=" + (isShare ? 1 : 0);
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

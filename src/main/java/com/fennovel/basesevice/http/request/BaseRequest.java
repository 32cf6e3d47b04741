package com.fennovel.basesevice.http.request;

import java.util.Map;

import okhttp3.MultipartBody;
import rx.Observable;

/**
 * Builder-style HTTP request. Nothing is sent until the Observable from execute() is subscribed;
 * it emits the whole response body once.
 */
public interface BaseRequest {

    BaseRequest addHeaders(Map<String, String> headers);

    BaseRequest addParams(Map<String, String> params);

    BaseRequest addHeader(String key, String value);

    BaseRequest addParam(String key, String value);

    BaseRequest setBody(String body);

    BaseRequest setMultipartBody(MultipartBody multipartBody);

    BaseRequest get(String url);

    BaseRequest post(String url);

    <T extends Parser<T>> Observable<String> execute();

    BaseRequest tag(Object tag);
}

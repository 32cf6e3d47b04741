/*
 * Builder for one OkHttp call wrapped in an RxJava 1 Observable. Headers, params, a string or
 * multipart body and the method are collected through chained setters, and execute builds and runs
 * the request only when subscribed. The call runs synchronously on the subscribing thread and
 * emits the whole response body as one string, or an error. get or post must be called before
 * execute, because the URL and method are read there. The client comes from
 * HttpClient.getInstance() when the request object is created.
 */
package com.fennovel.basesevice.http.okHttp;

import android.app.Activity;

import com.fennovel.basesevice.http.request.BaseRequest;
import com.fennovel.basesevice.http.request.Parser;
import com.fennovel.basesevice.utils.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;

public class OkHttpBaseRequest implements BaseRequest {
    protected HttpClient mClient = HttpClient.getInstance();
    protected Map<String, String> mHeaders = new HashMap<>();
    /**
     * A HashMap, so query parameter order is not fixed, and a repeated key keeps only its last
     * value.
     */
    protected Map<String, String> mParams = new HashMap<>();
    protected String mUrl;
    protected String mBody;
    protected String mMethod;
    protected Object tag;
    protected MultipartBody multipartBody;

    @Override
    public OkHttpBaseRequest addHeaders(Map<String, String> headers) {
        // putAll overwrites any header already stored under the same name.
        mHeaders.putAll(headers);
        return this;
    }

    @Override
    public OkHttpBaseRequest addParams(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    @Override
    public OkHttpBaseRequest addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    @Override
    public OkHttpBaseRequest addParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    @Override
    public OkHttpBaseRequest setBody(String body) {
        mBody = body;
        return this;
    }

    @Override
    public OkHttpBaseRequest setMultipartBody(MultipartBody multipartBody) {
        this.multipartBody = multipartBody;
        return this;
    }

    /**
     * 使用Get请求
     *
     * @param url url
     */
    @Override
    public OkHttpBaseRequest get(String url) {
        mUrl = url;
        mMethod = "GET";
        return this;
    }

    /**
     * 使用Post请求
     *
     * @param url url
     */
    @Override
    public OkHttpBaseRequest post(String url) {
        mUrl = url;
        mMethod = "POST";
        return this;
    }

    @Override
    public <T extends Parser<T>> Observable<String> execute() {
        // Nothing runs until subscription, and each subscriber triggers a new network call with
        // the current field values.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Params go into the query string, for GET and POST alike.
                HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
                for (Map.Entry<String, String> param : mParams.entrySet()) {
                    url.addQueryParameter(param.getKey(), param.getValue());
                }
                Request.Builder builder = new Request.Builder()
                        .url(url.build());
                // Any method other than POST adds no body, so the builder keeps OkHttp's default
                // GET.
                if (mMethod.equals("POST")) {
                    // A multipart body takes precedence over the string body when both are set.
                    if (null != multipartBody) builder.method(mMethod, multipartBody);
                    else {
                        // mBody is sent as JSON text, so a POST without a multipart body needs
                        // setBody to have been called first.
                        RequestBody body = RequestBody.create(
                                MediaType.parse("application/json; charset=utf-8"), mBody);
                        builder.method(mMethod, body);
                    }
                }
                if (mHeaders != null && mHeaders.size() > 0) {
                    Headers headers = Headers.of(mHeaders);
                    // headers() replaces every header on the builder with the collected map.
                    builder.headers(headers);
                }
                LogUtil.i("请求Url:" + mUrl + "参数=" + mBody);

                Request request = builder.build();
                try {
                    Response response = mClient.getHttpClient().newCall(request).execute();
                    // Non-2xx responses are closed and reported as an IOException whose message
                    // carries the response's text form.
                    if (!response.isSuccessful()) {
                        response.close();
                        subscriber.onError(new IOException("Unexpected code:" + response));
                        return;
                    }
                    // The whole body is read into one string and emitted once, then the request completes.
                    subscriber.onNext(response.body().string());
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Errors are replaced by new exceptions with fixed messages: timeouts stay
                    // SocketTimeoutException, other IO failures become IOException, and anything
                    // else becomes a plain Exception; the original cause is not attached.
                    if (e instanceof SocketTimeoutException) {
                        subscriber.onError(new SocketTimeoutException("Unexpected code: time out"));
                    } else if (e instanceof IOException) {
                        subscriber.onError(new IOException("Unexpected code:-1"));
                    } else {
                        subscriber.onError(new Exception("Unexpected code: unknown"));
                    }
                }
            }
        });
    }

    @Override
    public BaseRequest tag(Object tag) {
        // For an Activity only its Class is stored, so the request keeps no reference to the
        // Activity instance.
        if (tag instanceof Activity) {
            this.tag = ((Activity) tag).getClass();
        } else {
            this.tag = tag;
        }
        return this;
    }
}

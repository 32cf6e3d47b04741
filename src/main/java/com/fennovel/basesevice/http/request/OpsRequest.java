/*
 * Sends a JSON POST and delivers the platform's answer envelope to a ResponseListener on the main
 * thread. The builder collects the URL, headers, request value and response class, and execute()
 * turns them into a BaseRequest for send(). send() subscribes on an RxJava IO thread, parses the
 * envelope there, and posts either onResponse or onError to the main looper. The envelope's result
 * is converted by a ResultParser, so FileRequest reuses send() with a parser that returns the
 * whole body.
 */
package com.fennovel.basesevice.http.request;

import android.os.Handler;
import android.os.Looper;

import com.fennovel.basesevice.http.okHttp.OkhttpStringRequest;
import com.fennovel.basesevice.http.response.ResponseListener;
import com.fennovel.basesevice.http.response.ResponseObject;
import com.fennovel.basesevice.utils.Gsons;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * A JSON POST to the platform: createPost(url).requestValue(req).responseClass(X.class)
 * .addHeader(headers).execute(listener, tag). The request value is sent as JSON; the answer's
 * envelope becomes a ResponseObject whose result is parsed as the response class (Object.class
 * keeps the raw parsed value).
 */
public class OpsRequest<T> {

    /**
     * Gson instances can be shared across threads, so this one serves the parsing on concurrent IO
     * threads.
     */
    static final Gson GSON = Gsons.gsonBuilder().create();

    private final String mUrl;
    private final Map<String, String> mHeaders = new HashMap<>();
    private Object mRequestValue;
    /**
     * Stays null until responseClass() is called, and while it is null the parsed result is null
     * too.
     */
    private Class<T> mResponseClass;

    private OpsRequest(String url) {
        mUrl = url;
    }

    public static OpsRequest<Object> createPost(String url) {
        return new OpsRequest<>(url);
    }

    public OpsRequest<T> requestValue(Object requestValue) {
        mRequestValue = requestValue;
        return this;
    }

    /**
     * Retypes this request; the builder itself is returned.
     */
    @SuppressWarnings("unchecked")
    public <R> OpsRequest<R> responseClass(Class<R> responseClass) {
        // The cast only changes the static type, and the same object comes back, so the earlier
        // reference sees the new response class as well.
        OpsRequest<R> request = (OpsRequest<R>) this;
        request.mResponseClass = responseClass;
        return request;
    }

    public OpsRequest<T> addHeader(Map<String, String> headers) {
        mHeaders.putAll(headers);
        return this;
    }

    public void execute(ResponseListener<T> listener, String tag) {
        BaseRequest request = new OkhttpStringRequest()
                .post(mUrl)
                .addHeaders(mHeaders)
                .setBody(GSON.toJson(mRequestValue))
                .tag(tag);
        send(request, listener, new ResultParser<T>() {
            @Override
            public T parse(JsonElement result, String body) {
                // A missing or JSON-null result, or no response class, gives a null result instead
                // of a failure; {"code":0,"result":{"id":5}} with X.class gives a ResponseObject
                // holding an X.
                if (result == null || result.isJsonNull() || mResponseClass == null) return null;
                return GSON.fromJson(result, mResponseClass);
            }
        });
    }

    /**
     * Turns the envelope's result (or the whole body) into the listener's type.
     */
    interface ResultParser<T> {
        T parse(JsonElement result, String body);
    }

    /**
     * Sends on an IO thread, parses the envelope there, and calls the listener on the main thread.
     * A missing code reads as -1.
     */
    static <T> void send(BaseRequest request, final ResponseListener<T> listener, final ResultParser<T> parser) {
        // Bound to the main looper rather than the calling thread, so send() may be called from
        // any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        request.execute()
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String body) {
                        final ResponseObject<T> response;
                        try {
                            // Parsing runs on the IO thread, and this throws when the body is not
                            // JSON, is not an object, or has a code that is not a number; for
                            // example, {"code":"a"} fails in getAsInt().
                            JsonObject envelope = new JsonParser().parse(body).getAsJsonObject();
                            JsonElement code = envelope.get("code");
                            JsonElement message = envelope.get("message");
                            response = new ResponseObject<>(
                                    code == null || code.isJsonNull() ? -1 : code.getAsInt(),
                                    message == null || message.isJsonNull() ? null : message.getAsString(),
                                    parser.parse(envelope.get("result"), body));
                        } catch (RuntimeException e) {
                            // Parse failures go to the same error path as network failures, and
                            // the return keeps a half-built response from being posted.
                            onError(e);
                            return;
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResponse(response);
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener takes Exception, so a Throwable that is not one,
                                // such as an Error, is wrapped.
                                listener.onError(e instanceof Exception ? (Exception) e : new Exception(e));
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }
}

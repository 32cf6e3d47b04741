package com.fennovel.basesevice.http.response;

/**
 * Both callbacks run on the main thread. onError gets IO and parse failures; an answer with a
 * non-zero code still goes to onResponse.
 */
public interface ResponseListener<T> {

    void onResponse(ResponseObject<T> responseObject);

    void onError(Exception e);
}

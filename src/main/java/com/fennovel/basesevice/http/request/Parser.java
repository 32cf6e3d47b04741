package com.fennovel.basesevice.http.request;

/**
 * Marks a type that turns a response body into T (see GsonRequest.execute(P)).
 */
public interface Parser<T> {
}

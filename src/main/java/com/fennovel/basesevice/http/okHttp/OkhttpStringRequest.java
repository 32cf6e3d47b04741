/*
 * Adds nothing to OkHttpBaseRequest, so execute emits the raw response body string.
 */
package com.fennovel.basesevice.http.okHttp;

public class OkhttpStringRequest extends OkHttpBaseRequest {

    public OkhttpStringRequest() {

    }
}

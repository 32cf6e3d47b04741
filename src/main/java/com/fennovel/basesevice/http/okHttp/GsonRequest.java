/*
 * Adds a typed execute that takes a parser and yields an Observable of the parser's result type.
 */
package com.fennovel.basesevice.http.okHttp;

import com.fennovel.basesevice.http.request.BaseRequest;
import com.fennovel.basesevice.http.request.Parser;

import rx.Observable;

public interface GsonRequest extends BaseRequest{

    <T, P extends Parser<T>> Observable<T> execute(P parser);
}

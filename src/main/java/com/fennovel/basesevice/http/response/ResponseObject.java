package com.fennovel.basesevice.http.response;

/**
 * One platform answer: the envelope {"code":..,"message":..,"result":..} with result already
 * parsed into T. Code 0 means ok.
 */
public class ResponseObject<T> {

    public static final int CODE_OK = 0;

    private int code;
    private String message;
    private T result;

    public ResponseObject(int code, String message, T result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    /**
     * A null response counts as not ok.
     */
    public static <T> boolean isOk(ResponseObject<T> responseObject) {
        return responseObject != null && responseObject.code == CODE_OK;
    }
}

package com.galtenor.kxqp.model;

/**
 * A server reply: code 1 is success, data what came with it.
 */
public class ResponseData<T> {
    public int code;
    public T data;

    public boolean isSuccess() {
        return code == 1;
    }
}

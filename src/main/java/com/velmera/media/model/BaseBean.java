/*
 * Generic holder of a server answer's status code and typed data, filled by JSON decoding. Only
 * message has a setter, so the caller fills it after decoding.
 */
package com.velmera.media.model;

/**
 * Envelope of every server answer: {"code":200,"data":...}. HttpRequester puts the whole decrypted
 * body in message.
 */
public class BaseBean<T> {

    private int code;
    private T data;
    private String message;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

/*
 * Reports an asynchronous result: a value on success, or a code and message on failure.
 */
package com.velmera;

public interface ResultCallback<T> {

    void onSuccess(T response);

    void onFailure(int code, String msg);

}

/*
 * Generic callback that reports either a typed result or an error code, a message and an extras
 * string.
 */
package com.veldanix.yx.model.callback2;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(int errorCode, String msg, String extras);
}

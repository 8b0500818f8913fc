/*
 * Listener that gets either a typed success payload or a failure code with a message.
 */
package com.veldanix.pay.result;

public interface ResultCallback<T> {
    void onSuccess(T data);
    void onFailure(int code, String message);
}

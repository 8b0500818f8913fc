/*
 * A generic result listener: onSuccess carries a typed result, and onFailure carries an integer
 * code and a message.
 */
package com.veldanix.yx.model.callback;

public interface VeldanixApiCallback<T> {
    void onSuccess(T result);
    void onFailure(int code, String msg);
}

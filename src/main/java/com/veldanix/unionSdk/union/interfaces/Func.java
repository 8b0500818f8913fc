/*
 * Generic callback with one success value of type T, or an int code and a message on failure.
 */
package com.veldanix.unionSdk.union.interfaces;

public interface Func<T> {
    void onSuccess(T t);
    void onFailure(int ret, String msg);
}

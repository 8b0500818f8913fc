/*
 * Generic result listener; a failure carries a numeric code and message.
 */
package com.veldanix.unionSdk.union.callback;

public interface UnionApiCallback<T> {
    void onSuccess(T data);
    void onFailure(int code, String msg);
}

package com.veldanix.pay.callback;

public interface StatusCallback<T> {

    /**
     * Called with the result payload; onError reports the error code plus message and extra
     * detail.
     */
    public void onSuccess(T data);

    public void onError(int code, String msg, String detail);
}

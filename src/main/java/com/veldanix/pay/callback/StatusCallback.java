package com.veldanix.pay.callback;

public interface StatusCallback<T> {

    /**
     * Called with the result payload; onError reports which action failed plus message and extra
     * detail.
     */
    public void onSuccess(T data);

    public void onError(int action, String msg, String others);
}

/*
 * Receives the result of the pay-way request started by PayCentreManager.pay and moves both
 * outcomes onto the main thread through the manager's mainHandler. A successful response is handed
 * to PayStateRunnable together with this callback, which then reads the manager and order back out
 * of it. An error shows an overlay dialog when its body carries a title, and otherwise reports the
 * failure to the pay callback held in CallbackRegistry.
 */
package com.veldanix.pay.model.centre;

import android.text.TextUtils;

import com.veldanix.pay.callback.StatusCallback;
import com.veldanix.pay.result.CallbackRegistry;
import com.veldanix.pay.model.bean.PayOrder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class OrderCallback implements StatusCallback<JSONObject> {
    /**
     * Package-private so PayStateRunnable can reach the manager's activity and createOrder, and
     * the order that pay was given.
     */
    final PayCentreManager manager;
    final PayOrder order;
    OrderCallback(PayCentreManager manager, PayOrder order) {
        this.manager = manager;
        this.order = order;
    }
    @Override
    public void onSuccess(final JSONObject response) {
        manager.mainHandler.post(new PayStateRunnable(this,response));
    }

    @Override
    public void onError(final int code, final String msg, final String o) {
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-JSON error body is printed and the pay callback is told of the
                    // failure.
                    final String title = new JSONObject(TextUtils.isEmpty(o) ? "{}" : o).optString("title");
                    if (!TextUtils.isEmpty(title)) {
                        Map<String, Object> map = new HashMap();
                        map.put("title", title);
                        map.put("content", msg);
                        map.put("type", "");
                        DialogController.getInstance().showOverlayDialog(map);
                    } else {
                        PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getPayCallback(), code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PayCentreManager.getInstance().notifyFailure(CallbackRegistry.getPayCallback(), code, msg);
                }

            }
        });
    }
}

/*
 * Runs on the main thread after OrderCallback posts it, and uses the response's payState to choose
 * between opening PayActivity with the offered channels and creating the order directly through
 * the manager.
 */
package com.veldanix.pay.model.centre;

import android.content.Intent;
import android.os.Bundle;

import com.veldanix.pay.model.ui.Activity.PayActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

class PayStateRunnable implements Runnable {
    final OrderCallback callback;
    final JSONObject response;

    PayStateRunnable(OrderCallback callback, JSONObject response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {

        // A missing payState reads as 0, which takes the direct-order branch.
        int payState = response.optInt("payState");
        if (payState == 1) {
            // The keys of payChannel become the channel list; {"a":1,"b":2} gives ["a","b"] in the
            // object's key order. Without a payChannel object the result is null, and keys()
            // throws.
            JSONObject temp = response.optJSONObject("payChannel");
            Iterator it = temp.keys();
            ArrayList channels = new ArrayList();
            while (it.hasNext()) {
                channels.add(it.next());
            }

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("payChannel", (ArrayList<String>) channels);
            // Uses the manager's stored activity, so initSdk must have run first.
            Intent intent = new Intent(callback.manager.activity, PayActivity.class);
            intent.putExtras(bundle);
            callback.manager.activity.startActivity(intent);
        } else {
            // no channel selection needed: create the order directly
            callback.manager.createOrder(callback.order);


        }


    }
}

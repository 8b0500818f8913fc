/*
 * Holds one-shot callbacks in a copy-on-write list: dispatchAll runs each registered callback and
 * then removes it, so each registration fires at most once.
 */
package com.veldanix.unionSdk.union.callback2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackList implements CallbackRegistry{

    private List<Callback2> listeners;

    public CallbackList() {
        listeners = new CopyOnWriteArrayList<>();
    }

    public void dispatchAll() {
        // The loop walks a snapshot of the list, so removing entries inside it is allowed, and
        // callbacks registered during dispatch wait for the next call.
        for (Callback2 callback : listeners) {
            callback.execute();
            unregister(callback);
        }
    }

    public void register(Callback2 callback) {
        listeners.add(callback);
    }

    public void unregister(Callback2 callback) {
        if (!listeners.isEmpty()) {
            listeners.remove(callback);
        }
    }
}

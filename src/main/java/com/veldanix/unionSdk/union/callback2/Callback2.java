/*
 * Single no-argument callback that CallbackList runs once and then drops.
 */
package com.veldanix.unionSdk.union.callback2;

public interface Callback2 {
    void execute();
}

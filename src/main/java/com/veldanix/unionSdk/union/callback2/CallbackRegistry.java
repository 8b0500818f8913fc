/*
 * Package-private marker interface with no members, implemented by CallbackList.
 */
package com.veldanix.unionSdk.union.callback2;

interface CallbackRegistry {
}

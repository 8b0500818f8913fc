/*
 * Share plugin contract with a single share(ShareParams) call, keyed by PLUGIN_TYPE 4.
 */
package com.veldanix.unionSdk.union.plugin;

import com.veldanix.unionSdk.union.param.ShareParams;

public interface UnionShare {

    int PLUGIN_TYPE = 4;

    void share(ShareParams params);
}

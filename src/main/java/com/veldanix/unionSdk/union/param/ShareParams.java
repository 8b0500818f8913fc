package com.veldanix.unionSdk.union.param;

/**
 * What UnionShare.share is handed; no share plugin or caller reads any field of it.
 */
public class ShareParams {
}

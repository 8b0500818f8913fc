/*
 * Receives each hot-update progress snapshot as one WthuProgressInfo object.
 */
package com.ixlalia.hotupdate;

//热更进度监听
public interface WthuProgressListener {
    void onProgress(WthuProgressInfo info);
}

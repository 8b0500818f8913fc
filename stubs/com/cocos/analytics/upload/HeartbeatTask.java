/* Stand-in for the Cocos Analytics SDK's heartbeat tick (outside SDK, not served): asks the uploader to send one. */
package com.cocos.analytics.upload;

final class HeartbeatTask implements Runnable {
    private final LogUploader uploader;

    HeartbeatTask(LogUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.sendHeartbeat();
    }
}

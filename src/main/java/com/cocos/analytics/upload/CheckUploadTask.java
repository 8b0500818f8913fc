/*
 * Scheduled check on the uploader's scheduler. Once the agent is initialised, it opens the log
 * database if needed and moves cached events into it. If records exist and no upload is running,
 * it submits an UploadTask to the separate upload executor.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.log.CALogUtil;

final class CheckUploadTask implements Runnable {
    private LogUploader uploader = null;

    /**
     * 构造函数
     */
    CheckUploadTask(LogUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void run() {
        CALogUtil.debug("checkAndUploadLog");
        if (CAAgent.isInited()) {
            if (!LogDatabase.isOpen()) {
                LogDatabase.open();
            }

            if (!LogDatabase.isOpen()) {
                CALogUtil.error("checkAndUploadLog, database is not open!");
                return;
            }

            uploader.flushPendingEvents();

            //如果数据中数据数量为0，则直接返回
            if (LogDatabase.getRecordCount()==0) {
                return;
            }

            // Keeps one upload in flight: a new UploadTask is queued only when none was ever
            // submitted or the last one has finished.
            if (uploader.pendingUpload == null || uploader.pendingUpload.isDone()) {
                uploader.pendingUpload = uploader.uploadExecutor.submit(new UploadTask(uploader));
            }
        }
    }
}

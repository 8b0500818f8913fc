/*
 * Queued by LogUploader.addEvent after each added event, it repeats the periodic check's steps. It
 * opens the database if needed and stops if it still is not open. It then writes cached events and
 * starts an upload only when records exist and no earlier upload is still running.
 */
package com.cocos.analytics.upload;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.log.CALogUtil;

final class FlushTask implements Runnable {
    
    private LogUploader uploader = null;

    /**
     * 构造函数
     */
    FlushTask(LogUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void run() {
        CALogUtil.debug("checkAndUploadLog");
        if (CAAgent.isInited()) {
            if (!LogDatabase.isOpen()) {
                LogDatabase.open();
            }
            // 数据库打开异常，不处理
            if (!LogDatabase.isOpen()) {
                CALogUtil.error("checkAndUploadLog, database is not open!");
                return;
            }

            uploader.flushPendingEvents();

            //如果数据中数据数量为0，则直接返回
            if (LogDatabase.getRecordCount() == 0) {
                return;
            }

            // A running upload is left alone; records written now are left for a later upload.
            if (uploader.pendingUpload == null || uploader.pendingUpload.isDone()) {
                uploader.pendingUpload = uploader.uploadExecutor.submit(new UploadTask(uploader));
            }
        }
    }
}

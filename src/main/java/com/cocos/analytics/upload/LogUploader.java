/*
 * Buffers analytics events in memory, moves them into LogDatabase and drives uploads from one
 * scheduler thread. addEvent appends an event's JSON to the shared pendingEvents array under a
 * static lock and queues a FlushTask. CheckUploadTask runs every 30 seconds and HeartbeatTask
 * every 60 seconds on the same scheduler. Flushing writes each cached item as a "userEvent" record
 * and then replaces the array. Actual sending is handed to UploadTask on a separate single-thread
 * executor, tracked through pendingUpload.
 */
package com.cocos.analytics.upload;

import android.content.Context;

import com.cocos.analytics.CAAgent;
import com.cocos.analytics.event.BaseEvent;
import com.cocos.analytics.event.HeartbeatEvent;
import com.cocos.analytics.log.CALogUtil;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 日志统计处理类
 */
public final class LogUploader {

    private ScheduledExecutorService scheduler = null;

    ExecutorService uploadExecutor = null;

    /**
     * Future of the last submitted UploadTask; the tasks check isDone so a new upload starts only
     * after this one ends.
     */
    Future pendingUpload = null;

    private JSONArray pendingEvents = new JSONArray();

    /**
     * Static, so all LogUploader instances share it; it guards both appending to and replacing
     * pendingEvents.
     */
    private static final Object lock = new Object();

    boolean heartbeatEnabled = false;

    /**
     * 构造函数
     */
    public LogUploader() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Delays count from the end of each run; the first check runs 30 seconds and the first
        // heartbeat 60 seconds after construction.
        scheduler.scheduleWithFixedDelay(new CheckUploadTask(this), 30L, 30L, TimeUnit.SECONDS);
        scheduler.scheduleWithFixedDelay(new HeartbeatTask(this), 60L, 60L, TimeUnit.SECONDS);
        uploadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * 将新的日志记录加入到数据库
     * @param event 记录类型，如 userEvent
     * @param data 参数
     */
    private synchronized void addRecordToDatabase(String event, String data) {
       if (!LogDatabase.isOpen()) {
            CALogUtil.error("addRecordToDataBase, database init failed!");
            return;
        }

        // When encoding fails, toUtf8Bytes returns null, and that null is passed on as the record
        // data.
        LogDatabase.addRecord(event, toUtf8Bytes(data));
    }

    /**
     * @param s 将字符串转换成utf-8
     * @return the byte array 字节数组
     */
    private static byte[] toUtf8Bytes(String s) {
        byte[] result = null;

        if (s != null) {
            try {
                result = s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        return result;
    }

    /**
     * 心跳开启时发送心跳事件
     */
    final void sendHeartbeat() {
        if (heartbeatEnabled) {
            CALogUtil.debug("send heartbeat event");
            Context context = CAAgent.sharedInstance().getContext();
            if (context != null) {
                addEvent(new HeartbeatEvent(context));
            }
        }
    }

    /**
     * 将缓存的事件写入数据库
     */
    final void flushPendingEvents() {
        if (pendingEvents != null) {

            synchronized (lock) {

                for (int k = 0; k < pendingEvents.length(); k++) {
                    // 将events插入到数据库
                    try {
                        addRecordToDatabase("userEvent", pendingEvents.get(k).toString());
                    } catch (JSONException e) {
                        CALogUtil.logException(e);
                    }
                }

                // The fresh array is swapped in while the lock is held, so an addEvent running
                // concurrently waits and its event goes into the new array rather than being
                // dropped or written twice.
                pendingEvents = new JSONArray();
            }
        }
    }

    /**
     * 销毁
     */
    public final void destroy() {
        CALogUtil.debug("destroy...");
        flushPendingEvents();
    }

    /**
     * 设置事件
     */
    public final void addEvent(BaseEvent newEvent) {
        if (pendingEvents != null) {
            synchronized (lock) {
                pendingEvents.put(newEvent.toJson());

                scheduler.execute(new FlushTask(this));
            }
        }
    }

    /**
     * 停止心跳包
     */
    public final void disableHeartbeat() {
        heartbeatEnabled = false;
    }

    /**
     * 启动心跳包
     */
    public final void enableHeartbeat() {
        heartbeatEnabled = true;
    }
}

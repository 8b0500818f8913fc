/*
 * Contract for a push plugin: start or stop push, manage aliases and tags, and schedule a
 * notification.
 */
package com.veldanix.unionSdk.union.plugin;

public interface UnionPush {
    int PLUGIN_TYPE = 3;

    void startPush();
    void stopPush();
    void addAlias(String alias);
    void removeAlias(String alias);

    void addTags(String... tags);
    void removeTags(String... tags);

    void scheduleNotification(String content);
}

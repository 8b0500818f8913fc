/*
 * Holds the app id, name, key, user id and current channel in one process-wide instance, which is
 * created when getInstance first touches the nested holder class. The fields have plain getters
 * and setters with no checks. channel starts as an empty string, and the other fields start as
 * null.
 */
package com.veldanix.yx.channel;

public class ChannelInfo {

    private ChannelInfo(){
    }

    /**
     * The JVM initializes this holder class on first access, so the instance is created lazily and
     * only once.
     */
    private static class InstanceHolder{
        static ChannelInfo instance = new ChannelInfo();
    }

    public static ChannelInfo getInstance(){
        return InstanceHolder.instance;
    }

    private String appId;
    private String appName;
    private String appKey;
    private String userId;
    private String channel = "";//当前渠道

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}

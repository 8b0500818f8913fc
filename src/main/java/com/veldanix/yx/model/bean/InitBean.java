/*
 * Carries an app id and an app key as two strings. The nested Builder collects them fluently, and
 * build() replaces any null or empty value with an empty string, so beans built that way never
 * hold null.
 */
package com.veldanix.yx.model.bean;

import android.text.TextUtils;

public class InitBean {
    private String appId;
    private String appKey;
    public String getAppId() {
        return appId;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public String getAppKey() {
        return appKey;
    }
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
    /**
     * Unlike build(), this constructor and the setters store their arguments as given, including
     * null.
     */
    public InitBean(String appId, String appKey) {
        super();
        this.appId = appId;
        this.appKey = appKey;
    }
    public static final class Builder{
        String appId;
        String appKey;
        public Builder setAppId(String appId){
            this.appId = appId;
            return this;
        }
        public Builder setAppKey(String appKey){
            this.appKey = appKey;
            return this;
        }

        /**
         * Example: new Builder().setAppId("a").build() yields appId "a" and appKey "", because the
         * unset key is still null at this point.
         */
        public InitBean build(){
            if(TextUtils.isEmpty(appId)){
                appId = "";
            }
            if(TextUtils.isEmpty(appKey)){
                appKey = "";
            }

            return new InitBean(appId,appKey);
        }
    }
}

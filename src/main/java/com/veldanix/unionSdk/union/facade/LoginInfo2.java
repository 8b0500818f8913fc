/*
 * Process-wide holder for a login's token, user id and extra info, created through the nested
 * holder class. Class initialization creates the single instance safely on the first getInstance
 * call, but the fields themselves are plain and unsynchronized.
 */
package com.veldanix.unionSdk.union.facade;

public class LoginInfo2 {
    private String token;
    private String userId;
    private String extraInfo;

    private LoginInfo2() {

    }

    public static LoginInfo2 getInstance() {
        return SingletonHolder.instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    private static class SingletonHolder {
        static LoginInfo2 instance = new LoginInfo2();
    }
}

/*
 * Keeps the signed-in account's user id, session token, nickname, avatar URL and an extra string
 * in one process-wide object. getInstance returns that object, and the setters overwrite its
 * fields in place.
 */
package com.veldanix.yx.model.account;

public class AccountStore {

    private String userId;

    private String sessionToken;

    private String nickName;

    private String avatarUrl;

    /**
     *
     * <账户数据持有类>
     */
    private static class AccountStoreHolder {
        /**
         * The JVM initializes this holder class only on the first getInstance call, so the single
         * instance is created lazily and exactly once.
         */
        static AccountStore instance = new AccountStore();
    }

    /**
     * Starts as an empty string, unlike the other fields, which stay null until they are set.
     */
    private String extra = "";

    public static  AccountStore getInstance() {
        return AccountStoreHolder.instance;
    }



    /**
     * Private so that the holder's instance is the only one.
     */
    private AccountStore() {


    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

}

/*
 * Holds one union sign-in result in eleven fields, each set once by the constructor. There are no
 * setters, so a token can't change after it is built, and each getter returns its field as it was
 * given.
 */
package com.veldanix.unionSdk.union.token;

/**
 * The union sign-in result handed to the game: the fields of the signin/ reply's data object.
 */
public class UnionToken {
    private final String channelId;
    private final String userID;
    private final String sdkUserID;
    private final String username;
    private final String sdkUserName;
    private final String token;
    /**
     * The four int fields hold whatever numbers the caller passes; nothing here checks or converts
     * them.
     */
    private final int loginTime;
    private final int regTime;
    private final int isReg;
    private final int isNextDayLogin;
    private final String extension;

    /**
     * Arguments are taken by position in field order. Seven are Strings and four are ints, so
     * passing two Strings in the wrong order still compiles and silently swaps those fields.
     */
    public UnionToken(String channelId, String userID, String sdkUserID, String username, String sdkUserName,
                      String token, int loginTime, int regTime, int isReg, int isNextDayLogin, String extension) {
        this.channelId = channelId;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUserName = sdkUserName;
        this.token = token;
        this.loginTime = loginTime;
        this.regTime = regTime;
        this.isReg = isReg;
        this.isNextDayLogin = isNextDayLogin;
        this.extension = extension;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getUserID() {
        return userID;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getUsername() {
        return username;
    }

    public String getSdkUserName() {
        return sdkUserName;
    }

    public String getToken() {
        return token;
    }

    public int getLoginTime() {
        return loginTime;
    }

    public int getRegTime() {
        return regTime;
    }

    public int getIsReg() {
        return isReg;
    }

    public int getIsNextDayLogin() {
        return isNextDayLogin;
    }

    public String getExtension() {
        return extension;
    }
}

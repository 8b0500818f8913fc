/*
 * Carries one signed-in user's fields through plain setters and getters with no checks; every
 * setter stores its argument as given.
 */
package com.veldanix.yx.model.bean;

/**
 * The sign-in result handed to the game; extension holds the server's whole reply.
 */
public class LoginBean {
    /**
     * The String fields start as "", so an unset field reads empty rather than null, unless a
     * setter is later handed null.
     */
    private String uuid = "";
    private String nickname = "";
    private String username = "";
    private String sessionId = "";
    private String trueNameType = "";
    private String acc = "";
    private String extension = "";
    /**
     * The int fields start at 0 and the boolean fields at false, so a bean whose setters were
     * never called reads as no red point, no notices, vip 0 and not adult.
     */
    private int redPoint;
    private int noticeNum;
    private int vip;
    private boolean trueName;
    private boolean trueNameSwitch;
    private boolean oldUser;
    private boolean adult;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getTrueNameType() {
        return trueNameType;
    }

    public void setTrueNameType(String trueNameType) {
        this.trueNameType = trueNameType;
    }

    public String getAcc() {
        return acc;
    }

    public void setAcc(String acc) {
        this.acc = acc;
    }

    /**
     * Returns the stored text exactly as it was set; nothing here parses it.
     */
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getRedPoint() {
        return redPoint;
    }

    public void setRedPoint(int redPoint) {
        this.redPoint = redPoint;
    }

    public int getNoticeNum() {
        return noticeNum;
    }

    public void setNoticeNum(int noticeNum) {
        this.noticeNum = noticeNum;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * isTrueName and isAdult return only what the caller last set; the bean doesn't derive one
     * from the other.
     */
    public boolean isTrueName() {
        return trueName;
    }

    public void setTrueName(boolean trueName) {
        this.trueName = trueName;
    }

    public void setTrueNameSwitch(boolean trueNameSwitch) {
        this.trueNameSwitch = trueNameSwitch;
    }

    public void setOldUser(boolean oldUser) {
        this.oldUser = oldUser;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }
}

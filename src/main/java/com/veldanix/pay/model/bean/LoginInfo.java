/*
 * A saved login entry that pairs account u with password p and holds a flag for whether a prompt
 * is shown. The flag starts true unless the three-argument constructor passes false, and setTip
 * can only clear it. The class implements Serializable.
 */
package com.veldanix.pay.model.bean;

import java.io.Serializable;

/**
 * 保存的账号，密码
 */
public class LoginInfo implements Serializable {

    private String u;//账号
    private String p;//密码
    private boolean isTip = true;
    public LoginInfo() {
        this.u = "";
        this.p = "";
    }

    public LoginInfo(String u, String p) {
        this.u = u;
        this.p = p;
    }

    public LoginInfo(String u, String p,boolean istip) {
        this.u = u;
        this.p = p;
        this.isTip=istip;
    }

    public void setTip(){
        this.isTip=false;
    }
    public String getP() {
        return p;
    }

    public String getU() {
        return u;
    }

    /**
     * 是否需要弹出提示
     */
    public boolean isTip(){
        return isTip;
    }

    /**
     * A null argument is ignored and the current value is kept, while the constructors store null
     * as given.
     */
    public void setP(String p) {
        if (p != null) {
            this.p = p;
        }
    }

    public void setU(String u) {
        if (u != null) {
            this.u = u;
        }
    }
}

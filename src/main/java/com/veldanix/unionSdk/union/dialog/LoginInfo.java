/*
 * Serializable holder of two strings, u and p, that start empty; the setters ignore null, so the
 * fields stay non-null unless the two-argument constructor is given null.
 */
package com.veldanix.unionSdk.union.dialog;

import java.io.Serializable;

public class LoginInfo implements Serializable{
    private String u;
    private String p;

    public LoginInfo() {
        this.u = "";
        this.p = "";
    }

    public LoginInfo(String str, String str2) {
        this.u = str;
        this.p = str2;
    }

    public String getP() {
        return this.p;
    }

    public String getU() {
        return this.u;
    }

    public void setP(String str) {
        if (str != null) {
            this.p = str;
        }
    }

    public void setU(String str) {
        if (str != null) {
            this.u = str;
        }
    }
}

/*
 * Serializable holder for two credential strings, u and p, and a flag isTip that every constructor
 * except the three-argument one sets true; once cleared, the flag cannot be turned back on.
 */
package com.veldanix.yx.model.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable{
    private String u;
    private String p;
    private boolean isTip;

    /**
     * This no-argument form starts u and p as empty strings; the other constructors store their
     * arguments even when they are null.
     */
    public LoginInfo(){
        u="";
        p="";
        isTip = true;

    }

    public LoginInfo(String name,String pwd){
        super();
        u = name;
        p = pwd;
        isTip = true;
    }
    public LoginInfo(String name,String pwd,boolean isTip){
        super();
        u = name;
        p = pwd;
        this.isTip = isTip;
    }
    public String getU() {
        return u;
    }
    public void setU(String u) {
        // A null argument is ignored, so the previous value is kept.
        if(u!=null){
            this.u = u;
        }
    }
    public String getP() {
        return p;
    }
    public void setP(String p) {
        if(p!=null){
            this.p = p;
        }
    }
    /**
     * Only ever sets the flag to false; no method sets it back to true.
     */
    public void setTip(){
        this.isTip = false;
    }
    public boolean isTip(){
        return isTip;
    }


}

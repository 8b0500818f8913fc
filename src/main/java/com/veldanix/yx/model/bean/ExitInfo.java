/*
 * Mutable holder for a message string and a URL string, each set independently and null until set.
 */
package com.veldanix.yx.model.bean;

public class ExitInfo {
    private String message;
    private String url;
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }


    public void setUrl(String url) {
        this.url = url;
    }

}

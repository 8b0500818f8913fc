/*
 * Plain data holder for a notice: numeric id, message id, content, and a string flag for whether
 * to show it.
 */
package com.veldanix.pay.model.utils.domain;

public class NoticeDomain {
    //是否需要显示该公告
    private String needShown = "1";
    private String messageId;
    private int id;
    private String content;

    /**
     * Defaults to "1" until setNeedShown replaces it.
     */
    public String getNeedShown() {
        return this.needShown;
    }

    public void setNeedShown(String needShown) {
        this.needShown = needShown;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return this.content;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * One-line debug form listing every field; null fields print as "null".
     */
    @Override
    public String toString() {
        return "NoticeDomain{id=" + this.id + ", messageID='" + this.messageId + '\'' + ", content='" + this.content + '\'' + ", isNeedShown='" + this.needShown + '\'' + "}";
    }
}

/*
 * Holds, unchanged, the seven values needed to reopen one news detail. Each is set once by the
 * constructor and read back through its getter; there are no setters, and a null is stored as
 * given.
 */
package com.dalvivo.GOOSEE.top.news.bean;

/**
 * A news detail kept on AppApplication while a guest registers or logs in, so that it can be
 * opened again afterwards.
 */
public class CacheNews {
    private String contentNum;
    private String contentType;
    private String previous;
    private String projectId;
    private String projectShopNum;
    private String pushNum;
    private String fromProjectShopNum;

    /**
     * All seven parameters are Strings, so a swapped argument still compiles; callers must pass
     * them in this order.
     */
    public CacheNews(String contentNum, String contentType, String previous, String projectId,
                     String projectShopNum, String pushNum, String fromProjectShopNum) {
        this.contentNum = contentNum;
        this.contentType = contentType;
        this.previous = previous;
        this.projectId = projectId;
        this.projectShopNum = projectShopNum;
        this.pushNum = pushNum;
        this.fromProjectShopNum = fromProjectShopNum;
    }

    public String getContentNum() {
        return contentNum;
    }

    public String getContentType() {
        return contentType;
    }

    public String getPrevious() {
        return previous;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectShopNum() {
        return projectShopNum;
    }

    public String getPushNum() {
        return pushNum;
    }

    public String getFromProjectShopNum() {
        return fromProjectShopNum;
    }
}

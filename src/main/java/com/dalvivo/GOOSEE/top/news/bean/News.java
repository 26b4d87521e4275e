/*
 * Plain holder for one news row. Each field is filled by its setter and reads as 0 or null until
 * then. Since 1 means read, an unset read flag of 0 counts as unread.
 */
package com.dalvivo.GOOSEE.top.news.bean;

/**
 * One row of the news list, built from a NewsResponse.Info item. read is the server's readFlag:
 * 1 = read.
 */
public class News {
    private int newsNum;
    private String newsType;
    private String newsTime;
    private String newsTitle;
    private int read;

    public int getNewsNum() {
        return newsNum;
    }

    public void setNewsNum(int newsNum) {
        this.newsNum = newsNum;
    }

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public String getNewsTime() {
        return newsTime;
    }

    public void setNewsTime(String newsTime) {
        this.newsTime = newsTime;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    /**
     * Despite its name, this returns the int flag, not a boolean, so callers compare it with 1.
     */
    public int isRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }
}

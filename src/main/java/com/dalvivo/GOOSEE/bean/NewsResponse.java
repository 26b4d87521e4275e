/*
 * Pairs a status string with a list of Info entries whose five fields are all public strings.
 */
package com.dalvivo.GOOSEE.bean;

import java.util.List;

public class NewsResponse {

    public List<Info> info;

    public String status;

    public static class Info {
        public String contentNum;
        public String contentTitle;
        public String contentTime;
        public String contentType;
        public String readFlag;
    }
}

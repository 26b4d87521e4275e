/*
 * Holds a list of Data entries made only of public String fields; current_page alone is
 * package-private.
 */
package com.dalvivo.GOOSEE.bean;

import java.util.ArrayList;

public class FreepageResponse {
    String current_page;
    public ArrayList<Data> data;


    public static class Data{
        public String freepage_publish_date;
        public String freepage_title;
        public String num;
        public String summary_shop_num;
        public String isRead;
    }
}

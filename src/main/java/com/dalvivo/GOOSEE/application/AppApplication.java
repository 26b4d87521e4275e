package com.dalvivo.GOOSEE.application;

import android.app.Activity;
import android.app.Application;
import android.location.Location;

import com.dalvivo.GOOSEE.bean.PushListResponse;
import com.dalvivo.GOOSEE.top.freecontent.CacheContent;
import com.dalvivo.GOOSEE.top.freepage.CacheFreepage;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state shared by the app's screens for the life of the process.
 */
public class AppApplication extends Application {

    /**
     * The BaseActivity instances that are alive: each adds itself in onCreate and removes itself
     * in onDestroy.
     */
    public List<Activity> activities = new ArrayList<Activity>();

    /**
     * The canonical class names of the top tabs' fragments, filled by TopActivity. HomeFragment keeps this reference, so the
     * list is changed in place, never replaced.
     */
    public ArrayList<String> topFragmentsPage = new ArrayList<String>();

    public String loginShopType;
    public String loginAppType;
    public String shopintroList;
    public String shopsearchList;
    public String category;
    public Location location;

    private CacheNews cacheNews;
    private CacheContent cacheContent;
    private CacheFreepage cacheFreepage;
    private PushListResponse.Data pushCacheInfo;

    public CacheNews getCacheNews() {
        return cacheNews;
    }

    public void setCacheNews(CacheNews cacheNews) {
        this.cacheNews = cacheNews;
    }

    public CacheContent getCacheContent() {
        return cacheContent;
    }

    public void setCacheContent(CacheContent cacheContent) {
        this.cacheContent = cacheContent;
    }

    public CacheFreepage getCacheFreepage() {
        return cacheFreepage;
    }

    public void setCacheFreepage(CacheFreepage cacheFreepage) {
        this.cacheFreepage = cacheFreepage;
    }

    public PushListResponse.Data getPushCacheInfo() {
        return pushCacheInfo;
    }

    public void setPushCacheInfo(PushListResponse.Data pushCacheInfo) {
        this.pushCacheInfo = pushCacheInfo;
    }
}

/*
 * Eager singleton holding one shared shop-logo Bitmap that DownloadShopLogoTask fills and reuses
 * instead of downloading again.
 */
package com.dalvivo.GOOSEE.drawer;

import android.graphics.Bitmap;

public class AppShopLogo {
    private Bitmap shopLogo;

    private static final AppShopLogo appShopLogo = new AppShopLogo();
    private AppShopLogo(){
    }

    public static AppShopLogo getInstance(){
        return appShopLogo;
    }

    public void setAppShopLogo(Bitmap logo){
        this.shopLogo = logo;
    }

    public Bitmap getAppShopLogo(){
        return shopLogo;
    }

    /**
     * Frees the bitmap and clears the slot, so the next task downloads anew.
     */
    public void recycleBitmap(){
        if(shopLogo == null) return;

        shopLogo.recycle();
        shopLogo = null;
    }
}

/*
 * Loads the shop logo off the UI thread and shows it in the ImageView given to the constructor.
 * doInBackground first checks the Bitmap held by AppShopLogo; only when that is empty does it
 * fetch the URL in params[0] and decode the stream. onPostExecute then runs on the UI thread, sets
 * the image and stores it in AppShopLogo so later tasks skip the network. Any failure yields null,
 * which leaves both the view and the cache untouched.
 */
package com.dalvivo.GOOSEE.drawer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalvivo.GOOSEE.framework.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadShopLogoTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "DownloadShopLogoTask";

    private ImageView imageView;
    private HttpURLConnection connection;

    public DownloadShopLogoTask(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap logo = null;
        InputStream in = null;
        // The cached bitmap is returned whatever URL is passed; a new URL only takes effect after
        // recycleBitmap clears it.
        Bitmap appShopLogoBitmap = AppShopLogo.getInstance().getAppShopLogo();
        LogUtil.i(TAG, "AppShopLogo");
        // reuse the cached logo if one was already downloaded
        if(appShopLogoBitmap != null){
            LogUtil.i(TAG, "AppShopLogo :" + appShopLogoBitmap);
            return appShopLogoBitmap;
        }

        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setDoInput(true);
            in = connection.getInputStream();
            logo = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode as an image, and that is treated
            // like a failed download.
            if (logo == null) {
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns, so the connection is released and
            // the stream closed.
            if (connection != null) {
                connection.disconnect();
            }
            connection = null;

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return logo;
    }
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        LogUtil.i(TAG, "AppShopLogo  : onPostExecute" );
        if (result != null){
            imageView.setImageBitmap(result);
            AppShopLogo.getInstance().setAppShopLogo(result);
        }
    }
}

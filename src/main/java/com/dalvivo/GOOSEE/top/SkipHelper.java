package com.dalvivo.GOOSEE.top;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.api.ShopLoginRequest;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.login.AddInformationActivity;
import com.dalvivo.GOOSEE.top.blog.BlogDetailActivity;
import com.dalvivo.GOOSEE.top.details.DetailActivity;
import com.dalvivo.GOOSEE.top.facebook.FacebookActivity;
import com.dalvivo.GOOSEE.top.freecontent.CacheContent;
import com.dalvivo.GOOSEE.top.freecontent.FreecontentDetailActivity;
import com.dalvivo.GOOSEE.top.freepage.CacheFreepage;
import com.dalvivo.GOOSEE.top.freepage.FreepageDetailActivity;
import com.dalvivo.GOOSEE.top.home.BrowserActivity;
import com.dalvivo.GOOSEE.top.news.NewsDetailActivity;
import com.dalvivo.GOOSEE.top.news.bean.CacheNews;
import com.dalvivo.GOOSEE.top.stamp.StampActivity;

import org.json.JSONObject;

/**
 * SkipHelper.
 */
public class SkipHelper {


    /**
     * Opens the screen for a calico:/// link.
     * @return true when the link was handled
     */
    public static boolean openCalico(Activity activity, String url){
        boolean isCanSkip = false;

        if(url.startsWith("calico:///blog_details")) {
            openBlogDetail(activity, url);
            isCanSkip = true;
        }else if(url.startsWith("calico:///top_facebook") ){

            openFacebookDetail(activity,url);

            isCanSkip = true;
        }else if(url.startsWith("calico:///top_freepage")){
            if(!url.equals("calico:///top_freepage")) {
                openFreepageDetail(activity, url);
            }
            isCanSkip = true;
        }else if(url.startsWith("calico:///top_map")){
            openGoogleMap( activity, url);
            isCanSkip = true;
        }else if(url.startsWith("calico:///top_news")) {
            // the bare news link is left to the caller
            if(!"calico:///top_news".equals(url)) {
                openNewsDetail(activity, url);
                isCanSkip = true;
            }
        }else if(url.startsWith("calico:///top_shop")){
            openShopDetail(activity,url);
            isCanSkip = true;
        }else if (url.startsWith("calico:///top_freecontent")) {
            openFreeContent(activity, url);
            isCanSkip = true;
        }else if(url.startsWith("calico:///top_stamp_card")){
            openStampDetail(activity,url);
            isCanSkip = true;
        }else if(url.startsWith("calico:///shop")){
            String memberMail =  String.valueOf(SPUtil.get(activity,"memberMail",""));
            String memberPwd = String.valueOf(SPUtil.get(activity, "memberPwd", ""));
            String facebookId = (String) SPUtil.get(activity, "facebookId", "");
            String appTypeDefault = activity.getString(R.string.appType);
            // The project id comes from getProjectId, so non-combination apps send an empty
            // string; the stored member mail goes in as loginChildShop's memberName argument, and
            // both credentials are read with an empty-string default.
            loginChildShop(activity, url, getProjectId(activity),appTypeDefault, memberPwd, memberMail);
            isCanSkip = true;
        }

        return isCanSkip;
    }

    public static void openBlogDetail(Activity activity, String url) {
        // A missing num or url parameter reaches BlogDetailActivity as a null extra, since
        // getQueryParameter returns null for absent keys.
        Uri uri = Uri.parse(url);
        String num = uri.getQueryParameter("num");
        String blogUrl = uri.getQueryParameter("url");
        Intent intent = new Intent(activity, BlogDetailActivity.class);
        intent.putExtra("blog_detail_num", num);
        intent.putExtra("blog_detail_url", blogUrl);
        // Every detail launcher here marks its origin as Top under this same extra key.
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        activity.startActivity(intent);
        // overridePendingTransition affects the launch just made, so it has to follow
        // startActivity; each open method here repeats this fade pair.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Missing projectId / projectShopNum are taken from the stored settings.
     */
    public static void openFacebookDetail(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        String projectId = uri.getQueryParameter("projectId");
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        // Both ids missing: both come from settings. Only projectId missing: it is filled only in
        // a combination app. Only projectShopNum missing: it is filled only in other apps. So
        // ?projectShopNum=5 in a non-combination app keeps projectId null.
        if(TextUtils.isEmpty(projectId) && TextUtils.isEmpty(projectShopNum)){
            projectId = getProjectId(activity);
            projectShopNum = getProjectShopNum(activity);
        }else if(TextUtils.isEmpty(projectId)) {
            String appTypeDefault = activity.getString(R.string.appType);
            if("combination".equals(appTypeDefault)) {
                projectId = getProjectId(activity);
            }
        }else if(TextUtils.isEmpty(projectShopNum)) {
            String appTypeDefault = activity.getString(R.string.appType);
            if(!"combination".equals(appTypeDefault)) {
                projectShopNum = getProjectShopNum(activity);
            }
        }

        activity.startActivity(FacebookActivity.getIntent(activity,projectId, projectShopNum));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openFreepageDetail(Activity activity, String url){
        Uri uri = Uri.parse(url);
        String freepageNum = uri.getQueryParameter("contentNum");
        Intent intent = new Intent(activity, FreepageDetailActivity.class);
        intent.putExtra("freepageNum", freepageNum);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens the address in Google Maps, or in the browser when the Maps app is missing.
     */
    public static void openGoogleMap(Activity activity, String url){
        Uri uri = Uri.parse(url);
        String longitude = uri.getQueryParameter("longitude");
        String latitude = uri.getQueryParameter("latitude");
        String zoom = uri.getQueryParameter("zoom");
        String address = uri.getQueryParameter("address");

        SendLogUtil.sendLog(activity, "6020",null);

        // Create a Uri from an intent string. Use the result to create an Intent. The query is the
        // encoded address, or the coordinates when the link gives no address.
        String query = address != null ? Uri.encode(address) : latitude + "," + longitude;
        // With address "1 Main St" the query becomes geo:0,0?q=1%20Main%20St; with no address but
        // latitude 35.6 and longitude 139.7 it becomes geo:0,0?q=35.6,139.7.
        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + query);

        // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Make the Intent explicit by setting the Google Maps package
        mapIntent.setPackage("com.google.android.apps.maps");

        // Attempt to start an activity that can handle the Intent
        if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(mapIntent);
        }else{
            // Fallback when no installed activity resolves the Maps package: the same query goes
            // to the web maps address, opened by whatever handles ACTION_VIEW.
            Uri browserUri = Uri.parse("http://www.google.com/maps?q=" + query);
            Intent intent = new Intent(Intent.ACTION_VIEW,browserUri);
            activity.startActivity(intent);
        }

    }

    public static void openNewsDetail(Activity activity, String url){
        Uri uri = Uri.parse(url);
        String contentNum = uri.getQueryParameter("contentNum");
        String contentType = uri.getQueryParameter("contentType");
        String projectId = uri.getQueryParameter("projectId");
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        // The same gap-filling rules as openFacebookDetail decide projectId and projectShopNum
        // from the link and the settings.
        if(TextUtils.isEmpty(projectId) && TextUtils.isEmpty(projectShopNum)){
            projectId = getProjectId(activity);
            projectShopNum = getProjectShopNum(activity);
        }else if(TextUtils.isEmpty(projectId)) {
            String appTypeDefault = activity.getString(R.string.appType);
            if("combination".equals(appTypeDefault)) {
                projectId = getProjectId(activity);
            }
        }else if(TextUtils.isEmpty(projectShopNum)) {
            String appTypeDefault = activity.getString(R.string.appType);
            if(!"combination".equals(appTypeDefault)) {
                projectShopNum = getProjectShopNum(activity);
            }
        }
        // The seventh argument sits where getCacheNewDetail passes the cached fromProjectShopNum;
        // here it is always the current shop from settings, not the link's shop.
        activity.startActivity(NewsDetailActivity.getIntent(activity, contentType, contentNum, "Top",projectId, projectShopNum,getProjectShopNum(activity)));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openShopDetail(Activity activity,String url){
        Uri uri = Uri.parse(url);
        String projectId = uri.getQueryParameter("projectId");
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        // Link ids take priority, and settings fill the gaps under the same combination rules as
        // openFacebookDetail.
        if(TextUtils.isEmpty(projectId) && TextUtils.isEmpty(projectShopNum)){
            projectId = getProjectId(activity);
            projectShopNum = getProjectShopNum(activity);
        }else if(TextUtils.isEmpty(projectId)) {
            String appTypeDefault = activity.getString(R.string.appType);
            if("combination".equals(appTypeDefault)) {
                projectId = getProjectId(activity);
            }
        }else if(TextUtils.isEmpty(projectShopNum)) {
            String appTypeDefault = activity.getString(R.string.appType);
            if(!"combination".equals(appTypeDefault)) {
                projectShopNum = getProjectShopNum(activity);
            }
        }
        activity.startActivity(DetailActivity.getIntent(activity, projectId, projectShopNum));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    public static void openFreeContent(Activity activity,String url){
        Uri uri = Uri.parse(url);
        // The link's contentNum travels as the freecontentNum extra, the same key getCacheContent
        // uses to reopen a parked item.
        String contentNum = uri.getQueryParameter("contentNum");
        Intent intent = new Intent(activity, FreecontentDetailActivity.class);
        intent.putExtra("freecontentNum", contentNum);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openStampDetail(Activity activity,String url){
        Uri uri = Uri.parse(url);
        // projectId is taken only from the link, with no fallback to settings, so a link without
        // it sends a null extra.
        String projectId = uri.getQueryParameter("projectId");
        String stampUrl = uri.getQueryParameter("url");
        Intent intent = new Intent(activity, StampActivity.class);
        intent.putExtra("stamp_detail_url", stampUrl);
        intent.putExtra("projectId", projectId);
        intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Opens everything after "&url=" in the internal browser or externally, by "openMethod".
     */
    public static void openShowUrl(Activity context, String url) {
        Uri uri = Uri.parse(url);
        // Only the exact value internal selects BrowserActivity; a missing or different openMethod
        // goes to AppUtil.openUri.
        String openMethod = uri.getQueryParameter("openMethod");

        // The target is cut after the first &url= instead of being read as a parameter, so its own
        // query survives unencoded: x?openMethod=internal&url=p?a=1&b=2 gives p?a=1&b=2. Without
        // &url=, or with it at index 0, the target stays empty.
        int index = url.indexOf("&url=");
        String inner_url = "";
        if (index > 0) {
            inner_url = url.substring(index + 5);
        }
        LogUtil.d("Url:" + inner_url);
        if ("internal".equals(openMethod)) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("INTERNAL_BROWSER_URL", inner_url);
            context.startActivity(intent);
        } else {
            // Any exception thrown while opening the target is caught and shown as a long toast,
            // so the caller never sees it.
            try {
                AppUtil.openUri(context, inner_url);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.open_url_faild), Toast.LENGTH_LONG).show();
            }
        }
    }


    public static void loginChildShop(Activity activity, String url,String projectId,String appType,String memberPwd,String memberName){
        // loginShopType is written on the application object before any request starts, so it is
        // already set whichever path the login later takes.
        AppApplication appApplication = (AppApplication)activity.getApplication();
        Uri uri = Uri.parse(url);
        // projectShopNum comes from the link, while projectId and the credentials come from the
        // caller, which openCalico fills from settings.
        String projectShopNum = uri.getQueryParameter("projectShopNum");
        if (url.startsWith("calico:///shop_banner")) {
            appApplication.loginShopType = "2050";
            shopLoginSummary(activity,projectId,projectShopNum,appType,memberPwd,memberName);
        }else if(url.startsWith("calico:///shop_freeblock")){
            appApplication.loginShopType = "2100";
            shopLoginSummary(activity,projectId,projectShopNum,appType,memberPwd,memberName);
        }else if(url.startsWith("calico:///shop_sibling")){
            appApplication.loginShopType = "2100";

            String shopId = uri.getQueryParameter("projectId");
            String appTypeDefault = activity.getString(R.string.appType);
            if("combination".equals(appTypeDefault)) {
                String loginFlag = "0";
                shopLoginGoosee(activity, shopId, projectId, loginFlag, appType, memberPwd, memberName);
            }else{
                // Outside combination apps a sibling link logs in as a summary child only when the
                // isSummaryApp resource is true; otherwise it just shows the not_link toast.
                boolean isSummary = activity.getResources().getBoolean(R.bool.isSummaryApp);
                if (isSummary) {
                    shopLoginSummary(activity, projectId, projectShopNum, appType, memberPwd, memberName);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.not_link), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static void shopLoginGoosee(final Activity mActivity,final String shopId,final String projectId,String loginFlag,String appType,String memberPwd,String memberName){
        // The anonymous request subclass captures the activity and both ids as finals so that its
        // callbacks can use them.
        ShopLoginRequest shopLoginRequest = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {
                // On success the previous project is kept under pregooseeshopnum and the target
                // becomes the stored projectId, which getProjectId returns in combination apps, so
                // the restarted screens read the new shop from settings.
                SPUtil.put(mActivity, "pregooseeshopnum", projectId);
                SPUtil.put(mActivity, "projectId", shopId);

                Intent intent = new Intent(mActivity, TopActivity.class);
                // CLEAR_TASK with NEW_TASK drops every activity in the task, so TopActivity starts
                // fresh on the newly stored shop and back cannot return to the old one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String html) {
                // When the server answers with HTML, the page is handed to AddInformationActivity
                // along with the target shop id.
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("html", html);
                intent.putExtra("projectId",shopId);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject jsonObject) {
                Toast.makeText(mActivity, mActivity.getString(R.string.not_link), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShopLoginServerError(int statusCode, String errorResponse) {

            }
        };
        shopLoginRequest.shopLogin(shopId,loginFlag, appType,memberPwd,memberName);
    }


    public static void shopLoginSummary(final Activity mActivity, final String projectId, final String projectShopNum, String appType, String memberPwd, String memberName){
        ShopLoginRequest shopLoginRequest  = new ShopLoginRequest(mActivity) {
            @Override
            public void onShopLoginSuccess() {

                // Stores the child shop number, which getProjectShopNum then prefers over the
                // projectShopNum resource.
                SPUtil.put(mActivity, "summarychildshopnum", projectShopNum);

                Intent intent = new Intent(mActivity, TopActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onServerReturnHtml(String html) {
                Intent intent = new Intent(mActivity, AddInformationActivity.class);
                intent.putExtra("html", html);
                intent.putExtra("projectShopNum",projectShopNum);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onShopLoginFailed(JSONObject jsonObject) {
                Toast.makeText(mActivity, mActivity.getString(R.string.not_link), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShopLoginServerError(int statusCode, String errorResponse) {

            }
        };

        // Unlike shopLoginGoosee, this call passes the project id and the child shop number in the
        // first two places and sends no login flag.
        shopLoginRequest.shopLogin(projectId,projectShopNum,appType,memberPwd,memberName);
    }

    public static void setCacheNewDetail(AppApplication appApplication, CacheNews newsParcelable, boolean isFromTopShopPage,
                                         boolean isFromRelatedContentIcon, boolean type){
        // Only the news object is stored, for getCacheNewDetail to pick up later.
        appApplication.setCacheNews(newsParcelable);
    }

    /**
     * Opens the cached news detail when it belongs to the given shop and project.
     */
    public static void getCacheNewDetail(AppApplication appApplication, Context activity,String previous,String projectId){
        CacheNews cacheNews = appApplication.getCacheNews();

        if (cacheNews != null) {

            // previous and projectId must be non-null, because equals is called on them; the news
            // opens only when previous equals its fromProjectShopNum and projectId equals its
            // projectId, and otherwise stays cached for a later call.
            if (previous.equals(cacheNews.getFromProjectShopNum())
                    && projectId.equals(cacheNews.getProjectId())) {
                Intent intent = NewsDetailActivity.getIntent(activity,
                        cacheNews.getContentType(),
                        cacheNews.getContentNum(),
                        cacheNews.getPrevious(),
                        cacheNews.getProjectId(),
                        cacheNews.getProjectShopNum(),
                        cacheNews.getFromProjectShopNum());

                activity.startActivity(intent);
                // Clearing after the launch makes the cached news open at most once; the two
                // setting keys go with it, so setBackPage no longer finds a return tab.
                appApplication.setCacheNews(null);
                SPUtil.remove(activity, "fromtopshoppage");
                SPUtil.remove(activity, "newstonewlogintype");
            }
        }
    }

    public static void clearCacheNew(AppApplication appApplication,Context activity){
        // Drops the parked news and its two keys without opening anything, the same clean-up
        // getCacheNewDetail does after a match.
        appApplication.setCacheNews(null);
        SPUtil.remove(activity, "fromtopshoppage");
        SPUtil.remove(activity, "newstonewlogintype");
    }

    /**
     * Puts the tab to return to into the intent, from the stored login type.
     */
    public static Intent setBackPage(Context context ,Intent intent){
        // A stored newstonewlogintype_new maps to top_news and newstonewlogintype_push to
        // top_push; any other value, including the empty default, leaves the intent without
        // currentTag. The same intent object is returned.
        String currentTag ="";
        String fromTopShopNewOrPush = (String) SPUtil.get(context, "newstonewlogintype","");
        if("newstonewlogintype_new".equals(fromTopShopNewOrPush)){
            currentTag = "top_news";
            intent.putExtra("currentTag", currentTag);
        }

        if("newstonewlogintype_push".equals(fromTopShopNewOrPush)){
            currentTag = "top_push";
            intent.putExtra("currentTag", currentTag);
        }
        return intent;
    }

    public static void setCacheContent(AppApplication appApplication, String freeContentNum, String projectId, String projectShopNum){
        // Parks the content number with its project and shop, which getCacheContent later
        // compares.
        CacheContent cacheContent = new CacheContent(freeContentNum, projectId,projectShopNum);
        appApplication.setCacheContent(cacheContent);
    }

    public static void getCacheContent(AppApplication appApplication, Activity activity,String projectId,String projectShopNum){
        CacheContent cacheContent = appApplication.getCacheContent();
        if (cacheContent != null) {

            // projectId and projectShopNum must be non-null; a mismatch leaves the cache in place,
            // while a match opens the content and clears it so that it opens only once.
            if (projectId.equals(cacheContent.getProjectId())
                    && projectShopNum.equals(cacheContent.getProjectShopNum())) {
                Intent intent = new Intent(activity, FreecontentDetailActivity.class);
                intent.putExtra("freecontentNum", cacheContent.getFreeContentNum());
                intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                appApplication.setCacheContent(null);

            }
        }
    }

    public static void setCacheFreepage(AppApplication appApplication,String freepageNum,String projectId,String projectShopNum){

        // Same pattern as setCacheContent, applied to a free page number.
        CacheFreepage cacheFreepage = new CacheFreepage(freepageNum, projectId,projectShopNum);
        appApplication.setCacheFreepage(cacheFreepage);
    }

    public static void getCacheFreepage(AppApplication appApplication, Activity activity,String projectId,String projectShopNum){
        CacheFreepage cacheFreepage = appApplication.getCacheFreepage();
        if (cacheFreepage != null) {

            // Matches on project and shop, opens the page through the freepageNum extra that
            // openFreepageDetail also uses, and then clears the cache so the page reopens at most
            // once.
            if (projectId.equals(cacheFreepage.getProjectId())
                    && projectShopNum.equals(cacheFreepage.getProjectShopNum())) {
                Intent intent = new Intent(activity, FreepageDetailActivity.class);
                intent.putExtra("freepageNum", cacheFreepage.getFreepageNum());
                intent.putExtra("INTENT_FROM_PREVIOUS", "Top");
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                appApplication.setCacheFreepage(null);

            }
        }
    }

    public static void clearCacheFreepage(AppApplication appApplication){
        // Drops any parked free page without opening it.
        CacheFreepage cacheFreepage = appApplication.getCacheFreepage();
        if(cacheFreepage!=null){
            appApplication.setCacheFreepage(null);
        }
    }



    private static String getProjectShopNum(Context context) {
        // A child shop number stored by shopLoginSummary wins; when it is missing or empty the
        // projectShopNum resource is used, so a stored 12 gives 12 and nothing stored gives the
        // resource value.
        String summaryChildShopNum = (String) SPUtil.get(context, "summarychildshopnum", "");
        if(TextUtils.isEmpty(summaryChildShopNum)) {
            return context.getString(R.string.projectShopNum);
        }else {
            return summaryChildShopNum;
        }
    }

    private static String getProjectId(Context context){
        // Only combination apps read projectId from settings, where shopLoginGoosee writes it;
        // every other app gets an empty string, which the both-ids-missing fallback then passes on
        // as the project id.
        String appTypeDefault = context.getString(R.string.appType);
        if("combination".equals(appTypeDefault)){
            return String.valueOf(SPUtil.get(context,"projectId",""));
        }else {
            return "";
        }
    }

}

package com.dalvivo.GOOSEE.constants;

public final class AppConstants {

    /***ACTI BOOK***/
    public static  final  String ACTIBOOK_PACKAGE = "com.dalvivo.actibook";//パッケージ名
    public static  final  String ACTIBOOK_SCHEME = "actibook:///";//スキーム名

    public static final String APP_SUMMARY = "summary"; // サマリーアプリ
    public static final String APP_CUSTOM = "custom";
    public static final String APP_COMBINATION = "combination"; // 個別アプリ

    //　一番下の Bottom Bar のページ数
    public static final int BOTTOMBAR_PAGESIZE = 5;

    /***NOTIFICATION CHANNEL***/
    public static final String NOTIFICATION_CHANNEL_ID = "goosee_channel_01";
    /**
     * Name and description can change later, but changing the channel id above makes a separate
     * channel rather than updating the existing one.
     */
    public static final String NOTIFICATION_CHANNEL_NAME = "優先度高";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "";
    /***
     * 更新環境変数
     */
    public static final String URL_ENVIRONMENT = "aws";
    /***
     * 基底URL
     */
    public static final String BASE_URL;
    /***
     * 送信ログURL
     */
    public static final String SEND_LOG_URL;

    static {
        // The system properties "BASE_URL" and "SEND_LOG_URL" point the app at another server
        // (e.g. a local one); when they are not set the addresses below are used.
        BASE_URL = System.getProperty("BASE_URL", "https://www.app-service.example/api/");
        SEND_LOG_URL = System.getProperty("SEND_LOG_URL", "https://log.app-service.example/api/");
    }
    /***
     * COCO2
     */
    //パッケージ名
    public static  final  String COCOAR2_PACKAGE = "com.slab.sktar";
    //スキーム名
    public static  final  String COCOAR2_SCHEME = "cocoar2:///";

    /**
     * These equal the standard HTTP status codes: not found, request timeout, service unavailable.
     */
    public static final int SERVER_ERROR_404 = 404;
    public static final int SERVER_ERROR_408 = 408;
    public static final int SERVER_ERROR_503 = 503;

    public static final String PROPERTY_REG_ID = "registration_id";

    public static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * JSON array of the MENUINFO_HOME, MENUINFO_PUSH and MENUINFO_SETTING values; keep it in step
     * if those strings change.
     */
    public static final String DEFAULT_MENUINFO = "[\"top_home\",\"top_push\",\"top_setting\"]";

    public static final String MENUINFO_HOME = "top_home"; // 店舗最新情報
    public static final String MENUINFO_SHOP = "top_shop";// 店舗一覧
    public static final String MENUINFO_PUSH = "top_push";// プッシュ通知
    public static final String MENUINFO_SETTING = "top_setting";// 設定
    public static final String MENUINFO_MYLIST = "top_mylist";// マイアップのお気に入り登録
    public static final String MENUINFO_NEWS = "top_news";// 新着
    public static final String MENUINFO_FREEPAGE = "top_freepage";// お試しページ


    public static  final String MENUINFO_SEARCH = "top_search";//ショップ検索
    public static  final String MENUINFO_SHARE = "top_share";//共有
    public static  final String MENUINFO_COCOAR2 = "top_cocoar2";//AR

    public static final String MENUINFO_BLOG = "top_blog";//BLOG
    public static final String MENUINFO_FACEBOOK = "top_facebook";// FACEBOOK ページ

    public static final String MENUINFO_MORE = "top_more";// 最後のメニュー

    /**
     * The same address under both schemes, kept as two separate strings.
     */
    public static final String YOUTUBE_URL1 = "http://www.youtube.com/watch";
    public static final String YOUTUBE_URL2 ="https://www.youtube.com/watch";


    public static final String FINISH_ACTIVITY = "finishActivity";

    public static final String OAUTH_TYPE = "google";
}

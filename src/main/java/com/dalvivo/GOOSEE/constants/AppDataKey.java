/*
 * Collects the string keys for stored values and Intent extras; each constant is only a name, so
 * two constants with the same value address the same entry. DrawerAdapter, for example, reads
 * MEMBERMAIL, SHOPNAME, LOGOURL, INMYLIST, SummaryChildShopNum and PUSHBADGERNUM through
 * SPUtil.get. Keys match case-sensitively, so a constant should be used by name rather than
 * retyped, and changing a value means entries already stored under the old string are no longer
 * found through that constant.
 */
package com.dalvivo.GOOSEE.constants;

public class AppDataKey {

    /**
     * アプリ種類（シングル、サマリー、個別）
     */
    public static final String APPTYPE = "appType";

    /**
     * プロジェクトID
     */
    public static final String PROJECTID = "projectId";

    /**
     * カテゴリー番号
     */
    public static final String CATEGORY = "categoryNum";

    /**
     * サマリー子ショップ番号
     */
    public static final String SummaryChildShopNum = "summarychildshopnum";

    /**
     * ショップ検索（シングル、サマリー）
     */
    public static final String SHOPSEARCH = "shopsearch";

    /**
     * Lower-case "previous" differs from the values of INTENT_PREVIOUS and INTENT_FROM_PREVIOUS,
     * so something put under one of these three keys is not found under the others.
     */
    public static final String PREVIOUS = "previous";

    /**
     * サマリーのTOPショップ番号
     */
    public static final String FROMPROJECTSHOPNUM = "fromProjectShopNum";

    /**
     * 現在のショップ番号
     */
    public static final String PROJECTSHOPNUM = "projectShopNum";

    /**
     * 現在のショップ番号（サマリーから選択した子ショップ）
     */
    public static final String PreGooseeShopNum = "pregooseeshopnum";

    /**
     * 現在のショップ番号（子ショップ）
     */
    public static final String PreMyAppliShopNum = "premyapplishopnum";

    /**
     * メールアドレス
     */
    public static final String MEMBERMAIL = "memberMail";

    /**
     * パスワード
     */
    public static final String MEMBERPWD = "memberPwd";

    /**
     * ユニークID(サマリー親ショップのプロジェクトID)
     */
    public static final String UUID = "uuid";

    /**
     * 店舗名
     */
    public static final String SHOPNAME = "shopname";
    /**
     * 設定画面、「プッシュが充実」をクリックしているか
     */
    public static final String PUSH_STATUS = "push_status";

    /**
     * プッシュのバッジー数
     */
    public static final String PUSHNUM = "pushNum";

    /**
     * 子ショップ追加済み
     */
    public static final String INMYLIST = "inmylist";

    /**
     * ロゴURL
     */
    public static final String LOGOURL = "logourl";

    /**
     * ショップイントロ
     */
    public static final String SHOPINTRO = "shopintro";

    /**
     * ログインタイプ
     */
    public static final String LOGINTYPE = "loginType";

    /**
     * Facebookログイン成功したのを判断する
     */
    public static final String FACEBOOKLOGINSUCCESS = "facebookLoginSuccess";

    /**
     * Facebook ID
     */
    public static final String FACEBOOKID = "facebookId";

    /**
     * 「フリーページ＞タイルを押下してページを表示する」のパラメーターを保存
     */
    public static final String FREEPAGENUM = "freepageNum";

    /** Intent Key use for FreePageDetailActivity start*/
    public static final String FREEPAGE_NUM = "freepageNum";
    /**
     * Sits with FREEPAGE_NUM, whose value "freepageNum" equals FREEPAGENUM's, so those two
     * constants name one entry; this key's value differs from both.
     */
    public static final String FREECONTENT_NUM = "freecontentNum";

    /**
     * 現在のショップリストの状態 テーブルステートにカスタムのとき
     */
    public static final String SHOPLISTSTATUS = "shopListStatus";

    /**
     * メニュー情報
     */
    public static final String MENUINFO = "menuinfo";

    /**
     * ブラウザのURL
     */
    public static final String SHAREURL = "shareUrl";

    public static final String CONTENTNUM = "contentNum";

    public static final String COLOR = "color";

    public static final String BTN_COLOR = "btnColor";

    public static final String NOTICE = "notice";

    /**
     * Its value differs from INTENT_CONTENTTYPE, which is upper-case, so the two are separate
     * keys.
     */
    public static final String CONTENTTYPE = "contentType";

    /**
     * DrawerAdapter reads this as an int with default 0: zero or less hides the badge and more
     * than 99 shows "99+". Its value is distinct from PUSHNUM's "pushNum".
     */
    public static final String PUSHBADGERNUM = "PushBadgerNum";

    /**
     * Each of these four keys is the value of NEWS_TO_NEWLOGIN_TYPE plus its own suffix, so they
     * are distinct from that bare key and from one another.
     */
    public static final String NEWSTONEWLOGINTYPE_HOME = "newstonewlogintype_home";
    public static final String NEWSTONEWLOGINTYPE_PUSH = "newstonewlogintype_push";
    public static final String NEWSTONEWLOGINTYPE_NEW = "newstonewlogintype_new";
    public static final String NEWSTONEWLOGINTYPE_LIST = "newstonewlogintype_list";

    public static final String PUSH_MESSAGE="message";
    /**
     * Same value as PUSHNUM, so both constants name a single entry.
     */
    public static final String PUSH_NUM="pushNum";
    public static final String FromTopShopPage = "fromtopshoppage";
    public static final String NO_SHOP = "noShop";

    public static final String NEWSTONEWLOGINCONTENT="newstonewlogincontent";

    /**
     * The suffix keeps this key separate from MENUINFO's "menuinfo".
     */
    public static final String MENUINFOSUMMARY="menuinfosummary";

    /**
     * フリーページがあるかどうか
     */
    public static final String HASFREEPAGE = "HASFREEPAGE";

    public static final String CURRENTTAG = "currentTag";


    //Intent key to start a general action

    //For login
    public static final String VIP_PWD_CHANGE = "VIP_PWD_CHANGE";

    //for Push List screen
    public static final String INTENT_PUSHLISTDATA = "INTENT_PUSHLISTDATA";

    //For intent for ShopStamp screen
    public static final String STAMP_DETAIL_URL = "stamp_detail_url";

    //For intent for BlogDetailActivity screen
    public static final String BLOG_DETAIL_NUM = "blog_detail_num";
    /**
     * Its value differs from BLOG_DETAIL_NUM's, so both extras can travel in one Intent.
     */
    public static  final String BLOG_DETAIL_URL = "blog_detail_url";

    public static  final String INTENT_LOGTYPE = "INTENT_LOGTYPE";
    public static  final String INTENT_CONTENTTYPE = "INTENT_CONTENTTYPE";
    public static  final String INTENT_SENDLOG_ELSEINFO = "INTENT_SENDLOG_ELSEINFO";


    public static  final String NEWS_TO_NEWLOGIN_TYPE = "newstonewlogintype";

    public static final String FREEPAGE_SEARCHRESULT_PARAME_URL = "FREEPAGE_SEARCHRESULT_PARAME_URL";

    public static final String SHOPLIST_SEARCHRESULT_PARAME_TYPE = "SHOPLIST_SEARCHRESULT_PARAME_TYPE";
    public static final String SHOPLIST_SEARCHRESULT_PARAME_SEARCH = "SHOPLIST_SEARCHRESULT_PARAME_SEARCH";
    public static final String SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST = "SHOPLIST_SEARCHRESULT_PARAME_ISSHOPLIST";

    public static final String INTENT_FROM_CHILD_SHOP = "INTENT_FROM_CHILD_SHOP";
    public static final String INTENT_FROM_FREEPAGEDETAIL = "INTENT_FROM_FREEPAGEDETAIL";
    public static final String INTENT_FROM_PUSHDETAIL = "INTENT_FROM_PUSHDETAIL";

    //Intent from previous screen
    public static final String INTENT_FROM_PREVIOUS = "INTENT_FROM_PREVIOUS";

    public static final String INTENT_PREVIOUS = "INTENT_PREVIOUS";
    //Intent key contains url parameter that will open its WebView
    public static final String INTERNAL_BROWSER_URL = "INTERNAL_BROWSER_URL";

}

/*
 * Builds the navigation drawer's rows and binds them to views. The constructor fills the row list
 * once from the appType and isSummaryApp resources plus stored values (shop name, login mail,
 * my-list flag), so labels change only when setDrawerLayoutDatas runs again. getView turns row 0
 * into a non-clickable header with the downloaded logo, puts one shared BadgeView on the push-list
 * row, and greys out rows according to stored state and the hosting screen. setBadgeView is
 * public, so the count on the existing badge can be refreshed without rebinding.
 */
package com.dalvivo.GOOSEE.drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.constants.AppDataKey;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.login.ShopLoginActivity;
import com.dalvivo.GOOSEE.push.PushListActivity;
import com.dalvivo.GOOSEE.push.viewbadger.BadgeView;
import com.dalvivo.GOOSEE.shopbusiness.ShopListActivity;

import java.util.ArrayList;

/**
 * Description : 导航列表的adapter
 */
public class DrawerAdapter extends BaseAdapter {

    private static final String TAG = "DrawerAdapter";
    private Context context;
    /**
     * Created on the first bind of the push-list row and reused afterwards; it stays null until
     * then, which setBadgeView checks.
     */
    private BadgeView badgeView;

    private ArrayList<DrawerInfo> drawerlists;

    public DrawerAdapter(Context context) {
        this.context = context;
        setDrawerLayoutDatas();
    }

    /**
     * Row order depends on the app type: three rows (header, push list, login) by default, or five
     * when custom with summary or combination without summary inserts two rows at positions 1 and
     * 2, moving the push list to 3 and login to 4.
     */
    public void setDrawerLayoutDatas() {
        drawerlists = new ArrayList<>();
        drawerlists.add(new DrawerInfo(getShopName(), R.drawable.logo_large)); // 映像＠店舗名
        if(AppConstants.APP_CUSTOM.equals(context.getResources().getString(R.string.appType))
                && context.getResources().getBoolean(R.bool.isSummaryApp)){ // テンプレートタイプ : 単一アップ & サマリー
            drawerlists.add(new DrawerInfo(context.getString(R.string.goto_topshop), R.drawable.btn_backtosummary)); // サマリーに戻る
            drawerlists.add(new DrawerInfo(getMyListText(), R.drawable.btn_addsubshop)); // マイリスト
        }else if(AppConstants.APP_COMBINATION.equals(context.getResources().getString(R.string.appType))
                && !context.getResources().getBoolean(R.bool.isSummaryApp)){ // テンプレートタイプ : 汎用アプリ
            drawerlists.add(new DrawerInfo(context.getString(R.string.shop_change_page), R.drawable.btn_shop_switch)); // ショップ変更
            drawerlists.add(new DrawerInfo(context.getString(R.string.shopChange), R.drawable.btn_history)); // 履歴
        }
        drawerlists.add(new DrawerInfo(context.getString(R.string.pushnoticelist), R.drawable.btn_pushpist)); // Pushのリスト
        // ログイン
        drawerlists.add(new DrawerInfo(getLoginText(), R.drawable.btn_login_out));
    }

    private String getMyListText() {
        // The cast expects INMYLIST to be stored as a String; only the exact value "1" selects the
        // delete label, and anything else, including the empty default, selects add.
        boolean inMylist = ((String) SPUtil.get(context, AppDataKey.INMYLIST, ""))
                .equals("1");
        return inMylist ? context.getString(R.string.deletechildshop):context.getString(R.string.addchildshop);
    }

    private String getLoginText() {
        String  signout = context.getString(R.string.msg_logo_out);
        String username = String.valueOf(SPUtil.get(context, AppDataKey.MEMBERMAIL, ""));

        // An empty stored MEMBERMAIL selects the login label; any non-empty value selects logout.
        return username.equals("") ?context.getString(R.string.msg_logo_in):signout;
    }

    private String getShopName() {
        String shopName = context.getString(R.string.app_name);
        // On ShopLoginActivity the app name is shown and any stored shop name is ignored. This
        // check matches the exact class name, unlike the instanceof checks in setItemTextColor;
        // elsewhere an empty SHOPNAME also falls back to the app name.
        if(TextUtils.equals(context.getClass().getName(), ShopLoginActivity.class.getName())) return shopName;

        shopName = String.valueOf(SPUtil.get(context, AppDataKey.SHOPNAME, ""));
        if (!TextUtils.isEmpty(shopName)){
            return shopName;
        }

        return context.getString(R.string.app_name);
    }



    @Override
    public int getCount() {
        return drawerlists.size();
    }

    @Override
    public DrawerInfo getItem(int position) {
        return drawerlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolderOne viewHolder = null;
        // New views get a holder that caches the child views and the TextView's inflated colours,
        // so white or grey text can be undone when the view is recycled.
        if (convertView == null) {
            viewHolder = new ViewHolderOne();
            view = LayoutInflater.from(context).inflate(R.layout.menudrawer_item_one, parent, false);

            viewHolder.textView = view.findViewById(R.id.tv_menutitle);
            viewHolder.imageView = view.findViewById(R.id.iv_menuicon);
            viewHolder.logoCover = view.findViewById(R.id.logocover);
            viewHolder.textColors = viewHolder.textView.getTextColors();
            view.setTag(viewHolder);
        } else {
            //缓存
            view = convertView;
            viewHolder = (ViewHolderOne) view.getTag();
        }

        //赋值
        DrawerInfo drawerInfo = getItem(position);
        viewHolder.textView.setText(drawerInfo.title);
        viewHolder.imageView.setImageResource(drawerInfo.resId);
        if (position == 0){
            view.setBackgroundColor(Color.BLACK);
            viewHolder.logoCover.setVisibility(View.VISIBLE);
            viewHolder.imageView.setBackgroundColor(context.getResources().getColor(R.color.shoplogo_cover));
            viewHolder.textView.setTextColor(Color.WHITE);
            // Starts a download task on every bind of row 0; after the first success AppShopLogo's
            // cached bitmap is returned without touching the network.
            updateLogo(viewHolder.imageView);

            // the header row consumes touches so it is not clickable
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        } else {
            // a recycled view may have been the header or a greyed row: back to a plain row
            view.setBackground(null);
            viewHolder.logoCover.setVisibility(View.GONE);
            viewHolder.imageView.setBackground(null);
            viewHolder.textView.setTextColor(viewHolder.textColors);
            view.setOnTouchListener(null);
        }

        // push数对应
        if(position == 1 && AppConstants.APP_CUSTOM.equals(context.getResources().getString(R.string.appType))
                && !context.getResources().getBoolean(R.bool.isSummaryApp)){ // テンプレートタイプ : 単一アップ
            // The badge is created once, around the first TextView it meets at row 1 or 3; later
            // binds only refresh its count.
            if (badgeView == null) {
                badgeView = new BadgeView(context, viewHolder.textView);
                badgeView.setBadgeMargin(30, 0);//偏移位置
            }
            setBadgeView();
        }

        // Row 3 exists only in the two five-row layouts, where it is the push list.
        if(position == 3){
            if (badgeView == null) {
                badgeView = new BadgeView(context, viewHolder.textView);
                badgeView.setBadgeMargin(30, 0);//偏移位置
            }
            setBadgeView();
        }

        // Runs after the colour reset above, so a row greyed on an earlier bind is judged again
        // against current state.
        setItemTextColor(viewHolder.textView, position);


        return view;
    }

    /**
     * Greys rows by layout: for custom with summary, rows 1 and 2 when no summary child shop
     * number is stored; for combination without summary, row 1 on ShopLoginActivity and row 2 on
     * ShopListActivity; for custom without summary, row 1 (the push list) when no mail is stored
     * or the screen is PushListActivity.
     */
    private void setItemTextColor(TextView textView, int position){
        String account = String.valueOf(SPUtil.get(context, AppDataKey.MEMBERMAIL, ""));
        if(AppConstants.APP_CUSTOM.equals(context.getResources().getString(R.string.appType))&&
                context.getResources().getBoolean(R.bool.isSummaryApp)){
            String subChildNum = (String) SPUtil.get(context, AppDataKey.SummaryChildShopNum, "");
            if(position == 1){
                if(TextUtils.isEmpty(subChildNum)){
                    textView.setTextColor(Color.GRAY);
                }
            }
            if(position == 2){
                if(TextUtils.isEmpty(subChildNum)){
                    textView.setTextColor(Color.GRAY);
                }
            }
        }else if(AppConstants.APP_COMBINATION.equals(context.getResources().getString(R.string.appType))&&
                !context.getResources().getBoolean(R.bool.isSummaryApp)) {

            if(position == 1){
                if(context instanceof ShopLoginActivity){
                   textView.setTextColor(Color.GRAY);
                }
            }
            if(position == 2){
                if(context instanceof ShopListActivity){
                    textView.setTextColor(Color.GRAY);
                }
            }
        }else {
            if(AppConstants.APP_CUSTOM.equals(context.getResources().getString(R.string.appType)) &&
                    !context.getResources().getBoolean(R.bool.isSummaryApp)){
                if(position == 1){
                    if(TextUtils.isEmpty(account)||(context instanceof PushListActivity)){
                        textView.setTextColor(Color.GRAY);
                    }
                }
            }
        }
        // This check does not look at the app type; in the five-row layouts row 3 is the push
        // list, so it is greyed when no mail is stored or while PushListActivity is shown.
        if(position == 3){
            if(TextUtils.isEmpty(account)||(context instanceof PushListActivity)){
                textView.setTextColor(Color.GRAY);
            }
        }
    }

    private void updateLogo(ImageView imageView) {
        // No logo is loaded on ShopLoginActivity, which keeps the drawable set in getView; an
        // empty LOGOURL also skips the download.
        if(TextUtils.equals(context.getClass().getName(), ShopLoginActivity.class.getName())) return;

        String url = String.valueOf(SPUtil.get(context, AppDataKey.LOGOURL, ""));
        if (!TextUtils.isEmpty(url)){
            // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind other
            // AsyncTasks on the default serial executor.
            new DownloadShopLogoTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    public void setBadgeView() {
        if (badgeView == null) {
            return;
        }

        String account = String.valueOf(SPUtil.get(context, AppDataKey.MEMBERMAIL, ""));
        if(TextUtils.isEmpty(account)){
            badgeView.hide();
            return;
        }

        // The cast needs the stored value to be an Integer, or it throws ClassCastException.
        int pushnumInt = (int) SPUtil.get(context, AppDataKey.PUSHBADGERNUM, 0);
        if (pushnumInt <= 0) {
            badgeView.hide();
            return;
        }

        String pushnum = "0";
        // Counts are capped: 150 shows "99+" and 7 shows "7"; zero or below was already hidden
        // above.
        if(pushnumInt > 99){
            pushnum = "99+";
        }else{
            pushnum = String.valueOf(pushnumInt);
        }

        badgeView.setText(pushnum);
        badgeView.show();
    }

    /**
     * One row's label and icon resource; titles are fixed when the list is built.
     */
    class DrawerInfo {

        public int resId;
        public String title;

        public DrawerInfo(String title, int resId) {
            this.title = title;
            this.resId = resId;
        }
    }

    class ViewHolderOne {
        TextView textView;
        ImageView imageView;
        ImageView logoCover;
        ColorStateList textColors;

    }


}

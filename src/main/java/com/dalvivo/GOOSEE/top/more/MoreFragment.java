/*
 * Builds a list menu whose rows come from a JSON array of menu keys kept in shared preferences,
 * and opens the screen for the row that is tapped. onCreateView calls getData, which calls
 * getPhotos, which calls getMenuinfoList to fill menuinfoList. getPhotos then fills three parallel
 * structures, resIds (icons), textViewArray (labels) and activityNames (class names), which the
 * adapter and the click handler share by row index. A tap on the AR row launches an outside app,
 * and any other row goes through replaceActivity. The inflated view is cached, so the menu is
 * built once per fragment instance.
 */
package com.dalvivo.GOOSEE.top.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalvivo.GOOSEE.BaseFragment;
import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.framework.utils.AppUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;
import com.dalvivo.GOOSEE.framework.utils.ViewUtil;
import com.dalvivo.GOOSEE.log.SendLogUtil;
import com.dalvivo.GOOSEE.top.blog.BlogActivity;
import com.dalvivo.GOOSEE.top.details.DetailActivity;
import com.dalvivo.GOOSEE.top.facebook.FacebookActivity;
import com.dalvivo.GOOSEE.top.freepage.FreepageActivity;
import com.dalvivo.GOOSEE.top.home.HomeActivity;
import com.dalvivo.GOOSEE.top.mylist.MyListActivity;
import com.dalvivo.GOOSEE.top.news.NewsActivity;
import com.dalvivo.GOOSEE.top.setting.SettingActivity;
import com.dalvivo.GOOSEE.top.share.ShareActivity;
import com.dalvivo.GOOSEE.top.share.ShareListViewAdapter;
import com.dalvivo.GOOSEE.top.shopsearch.ShopSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MoreFragment extends BaseFragment {

    /**
     * Set by replaceActivity from the class name of the tapped row and read only for its class.
     */
    private Activity activity;
    protected AbsListView absListView;
    private View rootView;
    private ShareListViewAdapter adapter;
    /**
     * Icon drawable ids, one per recognized menu key, in the same order as textViewArray.
     */
    private ArrayList<Integer> resIds;
    /**
     * Row labels. A tap compares row n's label with R.string.ar_page, so this list must stay
     * index-aligned with the adapter's data.
     */
    private ArrayList<String> textViewArray;
    /**
     * Class names keyed by menu slot, not by row. They are read with valueAt, so gaps in the keys
     * do not shift rows.
     */
    private SparseArray<String> activityNames;
    /**
     * Menu keys by slot from 0 upward, as parsed from preferences, or a two-entry default when
     * parsing fails.
     */
    private SparseArray<String> menuinfoList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view and its list are built only on the first call. Later calls reuse rootView, so
        // changes to the stored menu show up only in a new fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_more, null);

            ViewUtil.inject(this, rootView);
            absListView = (ListView) rootView.findViewById(R.id.more_listview);

            // getData fills textViewArray and activityNames, which onItemClick reads by position,
            // so it runs before the listener is attached.
            adapter = new ShareListViewAdapter(getData(), mActivity);
            absListView.setAdapter(adapter);
            absListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The AR row is matched by its label and handled here, before replaceActivity,
                    // because its activityNames entry is the support Fragment class, and casting
                    // that instance to Activity would throw ClassCastException. It logs event
                    // "6050" and hands a URI and package name to AppUtil.openApp.
                    if (getString(R.string.ar_page).equals(textViewArray.get(position))) {
                        SendLogUtil.sendLog(getActivity().getApplicationContext(), "6050", null);
                        AppUtil.openApp(getActivity().getApplicationContext(), "cocoar2:///", "com.slab.sktar");
                        return;
                    }
                    replaceActivity(position);
                }
            });
            adapter.notifyDataSetChanged();
        }
        // A cached view may still be attached to the container of an earlier onCreateView. It is
        // detached so the framework can add it again without an IllegalStateException for a child
        // that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Looks up the class of the tapped row (the position-th entry of activityNames) and starts it with
     * a fade. The instance is created only to get its class; the system builds the Activity that
     * is actually started.
     */
    private void replaceActivity(int position) {

        // Class.newInstance needs a public no-argument constructor. The three checked failures are
        // only printed, and nothing starts while the field is null.
        try {
            activity = (Activity) Class.forName(activityNames.valueAt(position)).newInstance();
        } catch (java.lang.InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (activity != null) {
            // An explicit Intent for the class of the instance; the fade replaces the default
            // transition.
            startActivity(new Intent(mActivity, activity.getClass()));
            mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Turns the parallel lists into one map per row, with the icon id under "photo" and the label
     * under "text". Both lists grow together in getPhotos, so their sizes match.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map;

        // getPhotos rebuilds resIds, textViewArray and activityNames, so it must run before the
        // lists are read below.
        getPhotos();

        int textViewArrayLength = textViewArray.size();

        for (int i = 0; i < textViewArrayLength; i++) {
            map = new HashMap<>();
            map.put("photo", resIds.get(i));
            map.put("text", textViewArray.get(i));
            list.add(map);
        }

        return list;
    }

    /**
     * Menuinfo request from shared preferences to make the button show
     */
    private void getMenuinfoList() {
        String menuinfosummary = (String) SPUtil.get(mActivity, "menuinfosummary", "");
        String menuinfo;
        // The summary menu is used only when appType is "custom", the isSummaryApp resource flag
        // is true and a non-empty summary is stored. Otherwise the plain "menuinfo" entry is read.
        if ("custom".equals(appType) && getResources().getBoolean(R.bool.isSummaryApp)
                && !TextUtils.isEmpty(menuinfosummary)) {
            menuinfo = menuinfosummary;
        } else {
            menuinfo = (String) SPUtil.get(mActivity, "menuinfo", "");
        }

        JSONArray menuinfoArray = null;
        try {
            // An empty or malformed string makes the JSONArray constructor throw JSONException.
            // That leaves menuinfoArray null and selects the default menu below.
            menuinfoArray = new JSONArray(menuinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        menuinfoList = new SparseArray<>();

        // Default menu: share at slot 0 and setting at slot 1, giving two rows.
        if (menuinfoArray == null) {
            menuinfoList.append(0, "top_share");
            menuinfoList.append(1, "top_setting");
            return;
        }

        setMenuInfoList(menuinfoArray);
    }

    /**
     * @param menuinfoArray The stored menu entries
     */
    private void setMenuInfoList(JSONArray menuinfoArray) {
        // Reads length + 4 slots starting at array index 4, and optString returns "" past the end.
        // For a 6-element array, slots 0 and 1 get elements 4 and 5, and slots 2 to 9 get "",
        // which getPhotos skips because no key matches.
        int contentNumber = menuinfoArray.length() + 4;
        for (int i = 0; i < contentNumber; i++) {
            menuinfoList.append(i, menuinfoArray.optString(i + 4));
        }
    }

    /**
     * According to the menuinfo, build the icons, labels and target activities of the list
     */
    private void getPhotos() {
        // Slots are dense from 0, so each get(i) below finds a value. The values are strings in
        // every case, since optString and the defaults never give null.
        getMenuinfoList();

        resIds = new ArrayList<>();
        textViewArray = new ArrayList<>();
        // Keys in activityNames are menu slots i, while resIds and textViewArray grow only for
        // recognized keys, so row n is the n-th entry of activityNames in key order.
        activityNames = new SparseArray<>();

        int menuinfoListNumber = menuinfoList.size();
        // Each slot is compared with the known keys in turn. A match adds one icon, one label and
        // one class name and moves on, while an unknown or empty key adds nothing.
        for (int i = 0; i < menuinfoListNumber; i++) {
            if (menuinfoList.get(i).equals("top_home")) {
                resIds.add(R.drawable.tab_hometop_btn);
                textViewArray.add(getString(R.string.home_page));
                activityNames.put(i, HomeActivity.class.getCanonicalName());
                continue;
            }

            if (menuinfoList.get(i).equals("top_news")) {
                resIds.add(R.drawable.tab_news_btn);
                textViewArray.add(getString(R.string.news_page));
                activityNames.put(i, NewsActivity.class.getCanonicalName());
                continue;
            }

            if (menuinfoList.get(i).equals("top_shop")) {
                resIds.add(R.drawable.tab_detail_btn);
                // The shop row's label comes from the application's shopintroList field, not from
                // a string resource. The search row below does the same with shopsearchList.
                textViewArray.add(((AppApplication) mActivity.getApplication()).shopintroList);
                activityNames.put(i, DetailActivity.class.getCanonicalName());
                continue;
            }

            if (menuinfoList.get(i).equals("top_facebook")) {
                resIds.add(R.drawable.tab_facebook_btn);
                textViewArray.add(getString(R.string.facebook_page));
                activityNames.put(i, FacebookActivity.class.getCanonicalName());
                continue;
            }

            if (menuinfoList.get(i).equals("top_share")) {
                resIds.add(R.drawable.tab_share_btn);
                textViewArray.add(getString(R.string.social_page));
                activityNames.put(i, ShareActivity.class.getCanonicalName());
                continue;
            }

            if (menuinfoList.get(i).equals("top_setting")) {
                resIds.add(R.drawable.tab_setting_btn);
                textViewArray.add(getString(R.string.setting_page));
                activityNames.put(i, SettingActivity.class.getCanonicalName());
                continue;
            }

            if (menuinfoList.get(i).equals("top_mylist")) {
                resIds.add(R.drawable.tab_mylist_btn);
                textViewArray.add(getString(R.string.mylist_page));
                activityNames.put(i, MyListActivity.class.getCanonicalName());
                continue;
            }
            if (menuinfoList.get(i).equals("top_search")) {
                resIds.add(R.drawable.tab_shopsearch_btn);
                textViewArray.add(((AppApplication) mActivity.getApplication()).shopsearchList);
                activityNames.put(i, ShopSearchActivity.class.getCanonicalName());
                continue;
            }
            if (menuinfoList.get(i).equals("top_freepage")) {
                resIds.add(R.drawable.tab_freepage_btn);
                textViewArray.add(getString(R.string.freepage_page));
                activityNames.put(i, FreepageActivity.class.getCanonicalName());
                continue;
            }

            if (menuinfoList.get(i).equals("top_cocoar2")) {
                resIds.add(R.drawable.tab_ar_btn);
                textViewArray.add(getString(R.string.ar_page));
                // An entry is still stored for the AR slot, so activityNames keeps one value per
                // row and later rows keep their positions. onItemClick handles this row itself.
                Fragment fragment = new Fragment();
                activityNames.put(i, fragment.getClass().getCanonicalName());
                continue;
            }
            if (menuinfoList.get(i).equals("top_blog")) {
                resIds.add(R.drawable.tab_blog_btn);
                textViewArray.add(getString(R.string.blog_page));
                activityNames.put(i, BlogActivity.class.getCanonicalName());
                continue;
            }
        }
    }
}

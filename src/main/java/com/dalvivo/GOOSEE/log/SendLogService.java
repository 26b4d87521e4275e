/*
 * Builds and posts one access-log record per start request. The log type and extra map come from
 * the intent, the member mail and project id from stored preferences, and the position from the
 * application's shared location. onHandleIntent reverse-geocodes that location into at most one
 * address. setAddressInMap flattens the address into the reused mGMSAddress map, and createJson
 * wraps everything with terminal and shop identifiers before HttpUtil.doPost sends it. Intents are
 * handled one at a time on the IntentService worker thread, so the instance fields act as
 * per-request scratch state.
 */
package com.dalvivo.GOOSEE.log;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.IBinder;
import android.text.TextUtils;

import com.dalvivo.GOOSEE.R;
import com.dalvivo.GOOSEE.application.AppApplication;
import com.dalvivo.GOOSEE.constants.AppConstants;
import com.dalvivo.GOOSEE.framework.utils.HttpUtil;
import com.dalvivo.GOOSEE.framework.utils.LogUtil;
import com.dalvivo.GOOSEE.framework.utils.SPUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogService extends IntentService {

    private static final String TAG = SendLogService.class.getSimpleName();
    /**
     * Reused across intents; every call to setAddressInMap overwrites all seven keys, so no stale
     * entry carries over.
     */
    private HashMap<String, String> mGMSAddress = new HashMap<>();
    private Location location;
    private List<Address> addresses = null;
    private String masterFlag;

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public SendLogService() {
        super("AppLocationService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so bind requests get no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String appType = getString(R.string.appType);
        // masterFlag becomes "2" for custom apps and "1" for combination apps, and stays null for
        // any other appType, in which case putOpt in createJson leaves the key out.
        if (TextUtils.equals(appType, "custom")) {
            masterFlag = "2";
        } else if (TextUtils.equals(appType, "combination")) {
            masterFlag = "1";
        }
    }

    private String logType;
    private HashMap<String, String> elseInfo;
    private String memberMail;
    private String projectId;

    private void getIntentData(Intent intent) {
        // Read afresh for each intent, so a location the application updates later is used by the
        // next log.
        location = ((AppApplication) getApplication()).location;

        logType = intent.getStringExtra("INTENT_LOGTYPE");
        if (TextUtils.isEmpty(logType)) {
            logType = "";
        }
        // Null when the caller sent no extra map; createJson then omits elseInfo.
        elseInfo = (HashMap<String, String>) intent.getSerializableExtra("INTENT_SENDLOG_ELSEINFO");
        memberMail = String.valueOf(SPUtil.get(this, "memberMail", ""));
        projectId = String.valueOf(SPUtil.get(this, "projectId", ""));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getIntentData(intent);
        // no address from an earlier intent is sent again
        addresses = null;
        if (location != null) {
            Geocoder geocoder = new Geocoder(this);
            try {
                // Asks for a single result; on IOException addresses stays null and only the
                // coordinate is filled.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException e) {
                String errorinfo = e.toString();
            }
        }

        setAddressInMap(addresses);
        JSONObject json = createJson();

        LogUtil.i(TAG, "Log : " + json.toString());
        // Form-style body whose single accesslog parameter carries the JSON text.
        String msg = "accesslog=" + json.toString();
        HttpUtil.doPost(AppConstants.SEND_LOG_URL + "accesslog", msg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setAddressInMap(List<Address> addresses) {
        String thoroughfare = "";
        String subLocality = "";
        String locality = "";
        String administrativeArea = "";
        String country = "";

        Address addressData;
        // The assignment inside the condition takes the first result; a null or empty list keeps
        // every part empty.
        if (addresses != null && addresses.size() != 0 && (addressData = addresses.get(0)) != null) {
            thoroughfare = addressData.getSubThoroughfare(); // “丁目”以下
            subLocality = addressData.getFeatureName(); // “丁目”
            locality = addressData.getLocality(); // 市区町村
            administrativeArea = addressData.getAdminArea(); // 都道府県
            country = addressData.getCountryName(); // 国
        }

        // Geocoder parts may be null; turning them into empty strings keeps the concatenation
        // below from containing the text null.
        thoroughfare = TextUtils.isEmpty(thoroughfare) ? "" : thoroughfare;
        subLocality = TextUtils.isEmpty(subLocality) ? "" : subLocality;
        locality = TextUtils.isEmpty(locality) ? "" : locality;
        administrativeArea = TextUtils.isEmpty(administrativeArea) ? "" : administrativeArea;
        country = TextUtils.isEmpty(country) ? "" : country;

        // Joined without separators, largest unit first: country Japan, area Tokyo, locality
        // Shibuya, feature 1 and sub-thoroughfare 2 give JapanTokyoShibuya12.
        String lines = country + administrativeArea + locality + subLocality + thoroughfare; // 完整地址

        String coordinate = "";

        if (location != null) {
            // For example, latitude 35.5 and longitude 139.25 give (35.5,139.25); without a
            // location the coordinate stays empty.
            coordinate = "(" + location.getLatitude() + "," + location.getLongitude() + ")"; // 現在座標
        }

        mGMSAddress.put("coordinate", coordinate);
        mGMSAddress.put("lines", lines);
        mGMSAddress.put("thoroughfare", thoroughfare);
        mGMSAddress.put("subLocality", subLocality);
        mGMSAddress.put("locality", locality);
        mGMSAddress.put("administrativeArea", administrativeArea);
        mGMSAddress.put("country", country);

    }

    private JSONObject createJson() {

        JSONObject jsonObj = new JSONObject();
        HashMap<String, HashMap<String, String>> map = new HashMap<>();
        try {
            // The default passed to SPUtil.get is a freshly generated UUID, meant for when no uuid
            // is stored.
            String terminalId = (String) SPUtil.get(this, "uuid", UUID.randomUUID().toString());
            String projectShopNum = getString(R.string.projectShopNum);
            String childShopNum = (String) SPUtil.get(this, "summarychildshopnum", "");
            // An empty child shop number falls back to this app's projectShopNum;
            // AddInformationActivity stores one only for summary apps logging into a different
            // shop.
            if (TextUtils.isEmpty(childShopNum)) {
                childShopNum = projectShopNum;
            }
            if (getResources().getBoolean(R.bool.isSummaryApp)) {
                jsonObj.put("summaryShopNum", projectShopNum);
            }
            // The mail is URL-encoded inside the JSON value.
            jsonObj.put("memberMail", URLEncoder.encode(memberMail));
            jsonObj.put("terminalId", terminalId);
            jsonObj.put("projectId", projectId);
            jsonObj.put("shopNum", childShopNum);
            jsonObj.putOpt("masterFlag", masterFlag);
            // Nests the address under address.GMSAddress in the record.
            map.put("GMSAddress", mGMSAddress);
            JSONObject addressObject = new JSONObject(map);
            jsonObj.putOpt("address", addressObject);
            jsonObj.putOpt("os", "Android");
            jsonObj.putOpt("logType", logType);
            if (elseInfo != null) {
                JSONObject elseInfoObject = new JSONObject(elseInfo);
                jsonObj.putOpt("elseInfo", elseInfoObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException abandons the whole record.
            return null;
        }
        return jsonObj;
    }
}

/*
 * Static helpers that gather device, app and network facts for request headers and device-info
 * maps, plus small dialog, intent and string helpers. buildHeaders and buildDeviceInfo each call
 * getNetworkType and the device-id lookup, so every map reflects the network at the moment it is
 * built. getAuthHeaders reads the stored token through AuthStore and passes it to buildHeaders.
 * getMapName reads a separate "maps" preferences file and trims the stored name with
 * stripExtension.
 */
package com.learn.toppr.k;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.learn.toppr.R;
import com.learn.toppr.f.DialogChoiceListener;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AppUtils {
    /**
     * The Authorization entry is added only when the token is non-empty, so a null or "" token
     * yields headers without it; every other entry is put on each call, with values read fresh, so
     * NetworkType can change between two calls.
     */
    public static Map<String, String> buildHeaders(Context c,String accessToken) {
        Map<String, String> headers = new android.support.v4.util.ArrayMap<>();
        if (!TextUtils.isEmpty(accessToken)) {
            headers.put("Authorization", "OAuth " + accessToken);
        }
        headers.put("OSName","android");
        headers.put("APIVersion", "15");
        headers.put("User-Agent", getUserAgent());
        headers.put("NetworkType", getNetworkType(c));
        headers.put("OSVersion", Integer.toString(Build.VERSION.SDK_INT));
        headers.put("DeviceID", getDeviceId(c));
        headers.put("DeviceName",getDeviceModel());
        headers.put("DeviceFormFactor", isTablet(c) ?  "tablet" : "phone");
        headers.put("AppVersion", getAppVersion(c));
        headers.put("Content-Type","application/json; charset=utf-8");
        return headers;
    }
    public static int getAppIcon(){
        return R.drawable.topprlearn_icon;
    }
    /**
     * Buttons are added only for non-null choice values, all handled by the same listener;
     * builder.setCancelable(false) runs only when a listener is given. The dialog is already shown
     * when returned.
     */
    public static AlertDialog showDialog(final Context c, CharSequence message, final DialogChoiceListener choice){
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(message).setIcon(getAppIcon()).setTitle(R.string.app_name);
        if(choice!=null){
            if(choice.firstValue!=null){
                builder.setPositiveButton(choice.firstValue,choice);
            }
            if(choice.secondValue!=null){
                builder.setNegativeButton(choice.secondValue,choice);
            }
            builder.setCancelable(false);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
    /**
     * A null package name falls back to this app's own package, so openPlayStore(c, null) opens
     * the market page for this app.
     */
    public static void openPlayStore(Context c,String packageName) {
        if(packageName==null){
            packageName = c.getPackageName();
        }
        final Uri marketUri = Uri.parse("market://details?id=" + packageName);
        openUri(c,marketUri,"Play Store not found in your device");
    }

    /**
     * NEW_TASK lets this start from a non-Activity context. Resolving the intent first keeps
     * startActivity from throwing ActivityNotFoundException when no app handles the URI; in that
     * case a null errorTxt means nothing at all happens.
     */
    public static void openUri(Context c,Uri uri,String errorTxt) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        final List<ResolveInfo> list = c.getPackageManager().queryIntentActivities(intent, 0);
        if (list.size() > 0) {
            c.startActivity(intent);
        } else {
            if (errorTxt != null) {
                Toast.makeText(c,errorTxt, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Falls back to "unknown" only when looking up this app's own package throws
     * NameNotFoundException.
     */
    public static String getAppVersion(Context c) {
        String versionName = "unknown";
        try {
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getOsVersion() {
        String osVersion = "unknown";
        try {
            osVersion = Build.VERSION.RELEASE;
        } catch (Exception e) {
        }
        return osVersion;
    }

    /**
     * The low bits of screenLayout hold the size class; after masking, NORMAL (2) is below LARGE
     * (3), so it gives phone, while LARGE and XLARGE (4) count as tablet.
     */
    public static boolean isTablet(Context c) {
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Joins manufacturer and model with one space, e.g. "acme" and "X1" give "acme X1".
     */
    public static String getDeviceModel() {
        return String.format("%1$s %2$s", Build.MANUFACTURER, Build.MODEL);
    }

    /**
     * Reads the same ANDROID_ID setting as getAndroidId, so both return the same value.
     */
    public static String getDeviceId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * "Wi-Fi" is chosen only when the active network is Wi-Fi and connected or connecting. In
     * every other case the cell radio type is mapped even if mobile data is off, so a device with
     * no connection can still report "3G" or "Unknown".
     */
    public static String getNetworkType(Context c) {
        String type = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if ((activeNetworkInfo != null) && activeNetworkInfo.isConnectedOrConnecting()
                && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
            type = "Wi-Fi";
        } else {
            final TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                type = "3G";
                break;
            // LTE is the only type mapped to "4G"; any type not listed here falls to "Unknown".
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "4G";
                break;
            default:
                type = "Unknown";
                break;
            }
        }
        return type;
    }
    public static String getAndroidId(Context c) {
        return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Stricter than getNetworkType: a network that is still connecting counts as not connected
     * here.
     */
    public static boolean isNetworkConnected(final Context c) {
        ConnectivityManager cm =
                (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * System.getProperty returns null when http.agent is unset, so the User-Agent header can be
     * null.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Uses snake_case keys, distinct from the header names in buildHeaders.
     */
    public static Map<String, String> buildDeviceInfo(Context c,boolean addCredentials) {
        final android.support.v4.util.ArrayMap<String, String> deviceStatInfoMap = new android.support.v4.util.ArrayMap<>();

        deviceStatInfoMap.put("device_id", getAndroidId(c));
        deviceStatInfoMap.put("device_api_level", Integer.toString(Build.VERSION.SDK_INT));
        deviceStatInfoMap.put("device_manufacturer", Build.MANUFACTURER);
        deviceStatInfoMap.put("device_model", Build.MODEL);
        deviceStatInfoMap.put("network_type", getNetworkType(c));

        // If the package lookup fails, installed_version and app_build_number are left out of the
        // map rather than set to "unknown" as getAppVersion does.
        try {
            final PackageManager packageManager = c.getPackageManager();
            final PackageInfo packageInfo = packageManager.getPackageInfo(c.getPackageName(), 0);
            deviceStatInfoMap.put("installed_version", packageInfo.versionName);
            deviceStatInfoMap.put("app_build_number", String.valueOf(packageInfo.versionCode));
        }catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The two client entries are present only when addCredentials is true.
        if(addCredentials) {
            deviceStatInfoMap.put("client_id", "YOUR_CLIENT_ID");
            deviceStatInfoMap.put("client_secret", "YOUR_CLIENT_SECRET");
        }

        return deviceStatInfoMap;
    }
    /**
     * When no token is stored, the result has no Authorization entry.
     */
    public static Map<String,String> getAuthHeaders(Context c){
        AuthStore as = AuthStore.getInstance(c);
        String accessToken = as.getAccessToken();
        return AppUtils.buildHeaders(c,accessToken);
    }

    /**
     * A null view is ignored; the window token of v decides which window's keyboard is hidden.
     */
    public static void hideKeyboard(View v, Context c) {
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * A missing user id is replaced by fixed text, so callers never get null from this method.
     */
    public static String getUserId(Context c){
        String userId = AuthStore.getInstance(c).getUserId();
        if(userId==null){
            userId = "no userID available";
        }
        return userId;
    }
    /**
     * When "name" equals "EXAM.json" ignoring case, the "exam" entry is used instead: name
     * "Physics.json" gives "Physics", and name "exam.JSON" with exam "Final.json" gives "Final". A
     * missing name, or a missing exam entry in that case, returns null.
     */
    public static String getMapName(Context c){
        SharedPreferences sp = c.getSharedPreferences("maps", Context.MODE_PRIVATE);
        String s = sp.getString("name", null);
        if(s != null){
            if(s.equalsIgnoreCase("EXAM.json")){
                s = sp.getString("exam", null);
                return stripExtension(s);
            }else{
                return stripExtension(s);
            }
        }
        return null;
    }

    /**
     * Checks only that folder + "/Maps" exists, not whether it is a directory.
     */
    public static boolean mapsExist(String folder){
        File file = new File(folder+"/Maps");
        return file.exists();
    }
    /**
     * Cuts at the last dot, so "a.b.json" gives "a.b" and ".hidden" gives ""; a name with no dot
     * is returned unchanged, and null stays null.
     */
    public static String stripExtension(String s){
        if(s != null){
            if(s.contains(".")){
                s =  s.substring(0, s.lastIndexOf("."));
            }
        }else{
            s = null;
        }

        return s;
    }
}

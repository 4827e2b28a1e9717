// Stand-in for the publisher's SDK (sign-in, billing, ads), which is not rebuilt here: a plain
// stand-in that lets SdkManager's paths run. Sign-in always succeeds, billing answers unpaid, and
// what the game reports is logged (tag "SQwanCore"). The listeners the real SDK fires on its own
// (switch account, back to login, kick-out) are kept in public fields, where a test can fire them.
package com.sqwan.msdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.sqwan.msdk.api.SQAppConfig;
import com.sqwan.msdk.api.SQResultListener;

import java.util.HashMap;
import java.util.UUID;

public class SQwanCore {
    private static final String TAG = "SQwanCore";
    private static SQwanCore sInstance = null;

    // The stand-in's own settings.
    private final SQAppConfig appConfig = new SQAppConfig("1000", "1", "stand-in");
    private static final String AGE_ICON_URL = "file:///android_asset/age_appropriate_icon.png";

    public SQResultListener switchAccountListener;
    public SQResultListener backToGameLoginListener;
    public SQResultListener authResultListener;

    public static SQwanCore getInstance() {
        if (sInstance == null) {
            sInstance = new SQwanCore();
        }
        return sInstance;
    }

    public void init(Context context, String appKey, SQResultListener listener) {
        log("init " + appKey);
        Bundle bundle = new Bundle();
        bundle.putString("imei", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        bundle.putBoolean("isUpdate", false);
        bundle.putString("updateType", "0");
        listener.onSuccess(bundle);
    }

    public SQAppConfig getAppConfig() {
        return appConfig;
    }

    public void login(Context context, SQResultListener listener) {
        listener.onSuccess(account());
    }

    public void changeAccount(Context context, SQResultListener listener) {
        listener.onSuccess(account());
    }

    private Bundle account() {
        Bundle bundle = new Bundle();
        bundle.putString("token", UUID.randomUUID().toString());
        bundle.putString("gid", appConfig.getGameid());
        bundle.putString("pid", appConfig.getPartner());
        return bundle;
    }

    public void pay(Context context, String cpOrderId, String productName, String productDesc, String zoneId,
                    String zoneName, String exInfo, String roleId, String roleName, int roleLevel,
                    int totalFee, int rate, SQResultListener listener) {
        log("pay " + cpOrderId + " " + productName + " " + totalFee);
        listener.onFailture(-1, "billing is not available here: unpaid");
    }

    public void performFeature(Context context, String name, String data, SQResultListener listener) {
        log("performFeature " + name + " " + data);
        switch (name) {
            case "age_appropriate_icon":
                Bundle bundle = new Bundle();
                bundle.putString("age_appropriate_icon", AGE_ICON_URL);
                listener.onSuccess(bundle);
                break;
            case "showWebDialog":
            case "reportPurchaseData":
                listener.onSuccess(new Bundle());
                break;
            case "authResultCheck":
                authResultListener = listener;
                break;
            default:
                break;
        }
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        switchAccountListener = listener;
    }

    public void setBackToGameLoginListener(SQResultListener listener) {
        backToGameLoginListener = listener;
    }

    public void showExitDailog(Context context, SQResultListener listener) {
        listener.onSuccess(new Bundle());
    }

    public void showAdReward(Context context, String param, SQResultListener listener) {
        log("showAdReward " + param);
        listener.onSuccess(new Bundle());
    }

    public void showUAgreement(Context context) {
        log("showUAgreement");
    }

    public void showSQWebDialog(String url) {
        log("showSQWebDialog " + url);
    }

    public void creatRoleInfo(HashMap<String, String> params) {
        log("creatRoleInfo " + params);
    }

    public void submitRoleInfo(HashMap<String, String> params) {
        log("submitRoleInfo " + params);
    }

    public void upgradeRoleInfo(HashMap<String, String> params) {
        log("upgradeRoleInfo " + params);
    }

    // The Activity's lifecycle: nothing to do here but note the call.
    public void onStart() {
        log("onStart");
    }

    public void onResume() {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onStop() {
        log("onStop");
    }

    public void onDestroy() {
        log("onDestroy");
    }

    public void onRestart() {
        log("onRestart");
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent " + intent);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        log("onWindowFocusChanged " + hasFocus);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode);
    }

    public Resources getResources(Resources resources) {
        return resources;
    }

    public AssetManager getAssets(AssetManager assets) {
        return assets;
    }

    public ClassLoader getClassLoader(ClassLoader classLoader) {
        return classLoader;
    }

    public void startActivity(Intent intent) {
        log("startActivity " + intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        log("startActivityForResult " + intent + " " + requestCode);
    }

    private static void log(String message) {
        Log.i(TAG, message);
    }
}

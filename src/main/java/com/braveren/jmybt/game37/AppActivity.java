/*
 * A Cocos2d-x Activity that passes every lifecycle callback it overrides, plus window focus,
 * configuration changes, activity results, permission results and activity starts, on to the
 * SdkManager singleton, each time after the superclass has handled it. SdkManager also receives
 * the framework's own Resources, AssetManager and ClassLoader, and this Activity returns whatever
 * SdkManager gives back. Window focus also goes to BackgroundDownloadManager, but only while
 * BackgroundDownloadManager.Exist() is true.
 */
package com.braveren.jmybt.game37;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.braveren.jmybt.game37.download.BackgroundDownloadManager;
import com.braveren.jmybt.game37.sdk.SdkManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The start Activity: hands itself to SdkManager and forwards its lifecycle and overrides to it
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, so SdkManager receives the Activity only once the
        // superclass's creation work has finished.
        SdkManager.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SdkManager.getInstance().onWindowFocusChanged(hasFocus);
        // Checked on every focus change, so getInstance() is called here only when Exist() reports
        // true.
        if (BackgroundDownloadManager.Exist()) {
            BackgroundDownloadManager.getInstance().onAppFocus(hasFocus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Resources getResources() {
        // super.getResources() is evaluated first and handed over, and SdkManager's return value
        // is what callers of this Activity get. getAssets and getClassLoader follow the same
        // pattern.
        return SdkManager.getInstance().getResources(super.getResources());
    }

    @Override
    public AssetManager getAssets() {
        return SdkManager.getInstance().getAssets(super.getAssets());
    }

    @Override
    public ClassLoader getClassLoader() {
        return SdkManager.getInstance().getClassLoader(super.getClassLoader());
    }

    @Override
    public void startActivity(Intent intent) {
        // The launch is requested through super first, and SdkManager then receives the same
        // Intent. startActivityForResult does the same with the request code added.
        super.startActivity(intent);
        SdkManager.getInstance().startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        SdkManager.getInstance().startActivityForResult(intent, requestCode);
    }
}

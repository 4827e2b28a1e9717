package com.braveren.jmybt.game37.download;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * BackgroundDownloadBridge: tells the script side of network pauses and resumes
 */
public class BackgroundDownloadBridge {
    /**
     * Calls the script-side function BackgroundDownloadBridge.sendCocosDownloadState(state) on the
     * GL thread, since timer and network threads call this
     * @param state 0: paused by the network, 1: resumed
     */
    public static void sendCocosDownloadState(final int state) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("BackgroundDownloadBridge.sendCocosDownloadState(" + state + ")");
            }
        });
    }
}

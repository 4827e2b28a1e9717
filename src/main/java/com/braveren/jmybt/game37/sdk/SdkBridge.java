package com.braveren.jmybt.game37.sdk;

import com.alibaba.fastjson.JSON;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * SdkBridge: hands SdkManager's answers to the script side
 */
public class SdkBridge {
    /**
     * Calls the script-side function SdkBridge.cocosCall(json) with the JSON as an escaped script
     * string literal, so quotes and Chinese text in values arrive intact
     * @param json {"cmd": ..., "cxt": {...}}
     */
    public static void cocosCall(String json) {
        Cocos2dxJavascriptJavaBridge.evalString("SdkBridge.cocosCall(" + JSON.toJSONString(json) + ")");
    }
}

// Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge (the engine is not rebuilt
// here): there is no script engine, so evalString logs the script it is given (tag "JSB", info),
// which is how a run and a test see what reached the script side.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("JSB", value);
    }
}

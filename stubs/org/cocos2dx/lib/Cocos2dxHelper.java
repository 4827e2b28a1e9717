// Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not rebuilt here): it keeps
// the running Activity, and runOnGLThread runs the Runnable at once, as there is no GL thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static Activity sActivity = null;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}

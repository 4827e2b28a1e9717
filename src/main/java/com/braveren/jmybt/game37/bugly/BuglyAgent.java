package com.braveren.jmybt.game37.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * BuglyAgent: crash reporting, started once SDK init has reported back
 */
public class BuglyAgent {
    private static final String APP_ID = "YOUR_BUGLY_APP_ID"; // crash-report app id (placeholder)
    private static boolean mIsInit = false; // init() has run
    private static boolean mIsStarted = false; // crash reporting has started

    /**
     * The first step, with no Context: prepares the agent
     */
    public static void init() {
        mIsInit = true;
    }

    /**
     * Starts crash reporting once init has run, and only once, however often SDK init reports back
     * @param context 上下文
     */
    public static void initBugly(Context context) {
        if (!mIsInit || mIsStarted) {
            return;
        }
        mIsStarted = true;
        CrashReport.initCrashReport(context.getApplicationContext(), APP_ID, false);
    }
}

// Stand-in for the crash-report client's CrashReport: the real client reports to its vendor's
// server, which these machines cannot reach, so this one only logs that reporting started.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting started for app id " + appId + ", debug " + isDebug);
    }
}

package com.braveren.jmybt.game37;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braveren.jmybt.game37.download.BackgroundDownloadManager;
import com.braveren.jmybt.game37.sdk.SdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The start, not a test (the plain test run leaves it out by its name): AppActivity under
 * Robolectric, the Android host. -Dcalls=FILE sends each line of FILE to SdkManager.OnCall as the
 * script side does; -Durls=URL,URL downloads each into the app's files folder. It prints what
 * reaches the script side and how each download ended.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private int shown = 0;

    @Test
    public void start() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().windowFocusChanged(true).get();

        String calls = System.getProperty("calls", "");
        if (!calls.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    System.out.println("script side -> " + line);
                    SdkManager.getInstance().OnCall(line);
                    printScriptSide();
                }
            }
        }

        String urls = System.getProperty("urls", "");
        if (!urls.isEmpty()) {
            BackgroundDownloadManager manager = BackgroundDownloadManager.getInstance();
            manager.initDownloadManager(activity, 2);
            String[] list = urls.split(",");
            for (int i = 0; i < list.length; i++) {
                String name = i + "_" + list[i].substring(list[i].lastIndexOf('/') + 1);
                manager.addDownload(i, list[i], null, new File(activity.getFilesDir(), name).getPath());
            }
            manager.StartDownload();
            long deadline = System.currentTimeMillis() + 120000;
            while (!ended(manager, list.length) && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                printScriptSide();
            }
            for (int i = 0; i < list.length; i++) {
                BackgroundDownloadManager.DownloadData data = manager.getDownloadDataById(i);
                System.out.println(data.url + ": " + data.status + ", " + data.finishedSize + " bytes, "
                        + data.filePath + (data.error == null ? "" : ", " + data.error));
            }
        }
    }

    private static boolean ended(BackgroundDownloadManager manager, int count) {
        for (int i = 0; i < count; i++) {
            // Done, Failed and DiskFullException end a download; the states before them do not.
            if (manager.getDownloadStatus(i) < BackgroundDownloadManager.DownloadStatus.Done.ordinal()) {
                return false;
            }
        }
        return true;
    }

    private void printScriptSide() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> scripts = ShadowLog.getLogsForTag("JSB");
        for (; shown < scripts.size(); shown++) {
            System.out.println("script side <- " + scripts.get(shown).msg);
        }
    }
}

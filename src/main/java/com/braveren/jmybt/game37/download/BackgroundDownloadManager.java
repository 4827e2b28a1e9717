/*
 * Queues file downloads and runs them one at a time through the HMS network file DownloadManager,
 * always working on the head of downloadDataList. Library callbacks in DownloadCallback update
 * each DownloadData's status and progress, advance the queue on success, and refresh a progress
 * notification that is shown only while the app is unfocused. A connectivity receiver pauses and
 * resumes the head job. Speed-limit changes also pause it, and the status callback resumes it so
 * onStart can rebuild the request with the new limit. initDownloadManager must run before anything
 * that touches the library, context, notification or receiver.
 */
package com.braveren.jmybt.game37.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.huawei.hms.network.file.api.GlobalRequestConfig;
import com.huawei.hms.network.file.api.Progress;
import com.huawei.hms.network.file.api.RequestConfig;
import com.huawei.hms.network.file.api.Response;
import com.huawei.hms.network.file.api.Result;
import com.huawei.hms.network.file.api.exception.NetworkException;
import com.huawei.hms.network.file.core.FileManagerException;
import com.huawei.hms.network.file.download.api.DownloadManager;
import com.huawei.hms.network.file.download.api.FileRequestCallback;
import com.huawei.hms.network.file.download.api.GetRequest;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundDownloadManager {

    private static final String TAG = "BackgroundDownload";
    /**
     * getDownloadStatus returns these ordinals to callers, so reordering the constants changes the
     * numbers callers receive.
     */
    public enum DownloadStatus {
        Idle, Downloading, Pause, Done, Failed, DiskFullException
    }

    /**
     * One record per caller id. It is indexed by that id in allDownloadDataDic and by its current
     * library request id in requestDownloadDataDic. Its request field is replaced whenever onStart
     * hands back a rebuilt request.
     */
    public class DownloadData {
        public long id;
        public String url;
        public List<String> backUrls;
        public String filePath;
        public DownloadStatus status;
        public long finishedSize;
        /**
         * Integer percent (0–100) copied from the library's Progress; getProgress turns it into a
         * fraction and updateNotification averages it.
         */
        public int progress;
        /**
         * Null on a freshly created record until reset or a failure sets it, so getDownloadError
         * can return null for a known id.
         */
        public String error;
        public int errorCode;

        // 请求对象
        public GetRequest request;

        // 是否可以恢复下载
        public boolean canResume() {
            // 通过request判断是否可以恢复下载
            return request != null;
        }

        // 清除下载信息
        public void reset() {
            // id, url, backUrls and filePath are kept so the same record can be restarted.
            // Clearing request makes canResume false, which forces StartDownload to build a new
            // request instead of resuming.
            status = DownloadStatus.Idle;
            finishedSize = 0;
            progress = 0;
            error = "";
            errorCode = 0;
            request = null;
        }
    }

    private static BackgroundDownloadManager m_instance;

    /**
     * Lazily created on first call with no locking. The network receiver also reaches the manager
     * through this method rather than through an outer reference.
     */
    public static BackgroundDownloadManager getInstance() {
        if (m_instance == null) {
            m_instance = new BackgroundDownloadManager();
        }
        return m_instance;
    }

    /**
     * Reports whether getInstance has ever created the instance, without creating one.
     */
    public static boolean Exist() {
        if (m_instance == null) {
            return false;
        }
        return true;
    }

    private Context context;


    /**
     * Set only at the end of initDownloadManager, so any later call to it returns immediately even
     * with a different context or thread count.
     */
    private boolean hadInit = false;
    // 下载管理器
    private DownloadManager downloadManager;

    /**
     * Holds at most one pending delayed network re-check scheduled by onException; cancelTimer
     * drops it and nulls the field.
     */
    private Timer timer;

    // 下载进度回调
    public class DownloadCallback extends FileRequestCallback {

        /**
         * Called with the request about to run, and returns the request it decides to use. A speed
         * limit of 1073741824 is compared as if it were 0. If the request's limit differs from
         * speedLimit, or the app is unfocused and the request has a positive limit, the request is
         * rebuilt. The rebuilt request gets speedLimit when focused with a positive limit, and
         * 1073741824 otherwise.
         */
        @Override
        public GetRequest onStart(GetRequest getRequest) {
            DownloadData downloadData = getDownloadDataByRequestId(getRequest.getId());
            if (downloadData != null) {
                int sp = getRequest.getSpeedLimit();
                if (sp == 1073741824) {
                    sp = 0;
                }

                // Example: speedLimit 500, focused, and the request carries 1073741824, so sp is
                // 0. Since 0 ≠ 500, the request is rebuilt with 500. Unfocused with a request
                // limit of 500 instead gives a rebuild with 1073741824.
                if (sp != speedLimit || (!isAppFocus && sp > 0)) {
                    int lastSpeedLimit = 1073741824;
                    if (speedLimit > 0 && isAppFocus) {
                        lastSpeedLimit = speedLimit;
                    }
                    getRequest = getRequest.newBuilder()
                            .speedLimit(lastSpeedLimit) // 让上一次下载的速度限制在指定范围 speedLimit
                            .build();
                }

                // Re-keys the lookup under the returned request's id so later callbacks, which
                // look records up by request id, still find this record. If the id did not change,
                // this is a remove and put of the same key.
                requestDownloadDataDic.remove(downloadData.request.getId());
                requestDownloadDataDic.put(getRequest.getId(), downloadData);
                downloadData.request = getRequest;

                downloadData.status = DownloadStatus.Downloading;

                logd("J后台下载文件开始 : " + downloadData.url + " , id : " + downloadData.id + " , reqId : " + downloadData.request.getId());

                // The callback installed in initDownloadManager acts only when isChangeSpeedPause
                // is set, so start notifications otherwise have no effect beyond its log.
                if (downloadStatusCallBack != null) {
                    downloadStatusCallBack.CallBack(downloadData.status);
                }
            }
            return getRequest;
        }

        /**
         * Stores finished size and percent for the getters and the notification. speed is forced
         * to 0 once the record is already Pause, so getSpeed does not keep showing a rate after
         * pausing. Each progress tick also rebuilds the notification.
         */
        @Override
        public void onProgress(GetRequest getRequest, Progress progress) {
            // 下载进度
            DownloadData downloadData = getDownloadDataByRequestId(getRequest.getId());
            if (downloadData != null) {
                logd("J后台下载文件进度 : " + downloadData.url + " , 进度 : " + progress.getProgress());

                downloadData.finishedSize = progress.getFinishedSize();
                downloadData.progress = progress.getProgress();
                if (downloadData.status == DownloadStatus.Pause) {
                    speed = 0;
                } else {
                    speed = progress.getSpeed();
                }

                updateNotification();
            }
        }

        /**
         * The cause is read as a FileManagerException, and its code selects the new status.
         * 10042002 gives Pause and 10042003 gives Idle. 10000300 and 10000403 give Pause, keep the
         * error code and schedule a network re-check. 10043004 and 10043005 give
         * DiskFullException. Any other code gives Failed, with the message kept.
         */
        @Override
        public void onException(GetRequest getRequest, NetworkException exception, Response<GetRequest, File, Closeable> response) {
            speed = 0;
            long id = getRequest.getId();
            DownloadData downloadData = getDownloadDataByRequestId(id);
            if (downloadData != null) {
                FileManagerException fileManagerException = (FileManagerException) exception.getCause();
                int errorCode = fileManagerException.getErrorCode();
                if (errorCode == 10042002) {
                    downloadData.status = DownloadStatus.Pause;
                    logd("J后台下载文件暂停 : " + downloadData.url + " , reqId : " + id);
                } else if (errorCode == 10042003) {
                    downloadData.status = DownloadStatus.Idle;
                    logd("J后台下载文件取消 : " + downloadData.url + " , reqId : " + id);
                } else if (errorCode == 10000300 ||
                        errorCode == 10000403) {
                    logd("J后台下载,网络异常，重新恢复下载 : " + downloadData.url + " , reqId : " + id);
                    // 网络异常，重新恢复下载 10000300 10000403
                    downloadData.status = DownloadStatus.Pause;
                    // The stored code is what onNetworkChange checks on the head record to decide
                    // it should restart once a network is available again. This branch does not
                    // touch isDownloading, so that check still passes.
                    downloadData.errorCode = errorCode;

                    // After 100 ms the receiver re-reads the connection type on the timer thread
                    // and feeds it to onNetworkChange. Cancelling first keeps only one check
                    // pending.
                    cancelTimer();
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            connectReceiver.updateNetworkType(context);
                        }
                    }, 100);
                } else if (errorCode == 10043004 ||
                        errorCode == 10043005) {
                    logd("J后台下载磁盘已满 : " + downloadData.url + " , reqId : " + id + " ,error : " + exception.getMessage());
                    downloadData.status = DownloadStatus.DiskFullException;
                    downloadData.error = exception.getMessage();
                    downloadData.errorCode = errorCode;
                } else {
                    logd("J后台下载文件错误 : " + downloadData.url + " , error : " + exception.getMessage());
                    downloadData.status = DownloadStatus.Failed;
                    downloadData.error = exception.getMessage();
                    downloadData.errorCode = errorCode;
                }

                // Fires for every branch, so a pause caused by setSpeedLimit reaches the status
                // callback here and is resumed there.
                if (downloadStatusCallBack != null) {
                    downloadStatusCallBack.CallBack(downloadData.status);
                }
            }

            // Runs even when no record matches the request id, so the notification still reflects
            // the current queue.
            updateNotification();
        }

        /**
         * The finished record leaves the queue but stays in allDownloadDataDic. Status and
         * progress queries still answer for it, and updateNotification counts it as 100.
         */
        @Override
        public void onSuccess(Response<GetRequest, File, Closeable> result) {
            DownloadData downloadData = getDownloadDataByRequestId(result.getRequest().getId());
            if (downloadData != null) {
                downloadData.status = DownloadStatus.Done;
                downloadDataList.remove(downloadData);

                logd("J后台下载文件完成 id : " + downloadData.id + " , url : " + downloadData.url);

                updateNotification();

                // StartDownload(true) skips the already-running guard because isDownloading is
                // still true here. For example, with three queued jobs, finishing the first starts
                // the second at once. Finishing the last clears isDownloading.
                if (downloadDataList.size() > 0) {
                    StartDownload(true);
                } else {
                    isDownloading = false;
                    logd("J后台下载所有任务完成");
                }

                if (downloadStatusCallBack != null) {
                    downloadStatusCallBack.CallBack(downloadData.status);
                }
            }
        }
    }

    /**
     * downloadDataList is the work queue, and index 0 is the job being run. allDownloadDataDic
     * keeps every added record by caller id, including finished ones. requestDownloadDataDic maps
     * the current library request id to its record.
     */
    private final List<DownloadData> downloadDataList = new ArrayList<DownloadData>();
    private final Map<Long, DownloadData> allDownloadDataDic = new HashMap<>();
    private final Map<Long, DownloadData> requestDownloadDataDic = new HashMap<>();

    /**
     * StartDownload sets this to true, while pauseDownload(boolean), the end of the queue in
     * onSuccess and destroyDownloadAll set it to false.
     */
    private boolean isDownloading = false; // 是否正在下载，即使暂停了，这里也还是true

    private DownloadCallback downloadCallback;


    /**
     * Read only inside initDownloadManager, so setQuicHint must be called before it to take
     * effect.
     */
    private String quicHint;

    /**
     * Last rate reported by onProgress. It is zeroed on pause, on any exception and in
     * destroyDownloadAll.
     */
    private long speed;


    /**
     * Builds the library manager rooted at the app's external files directory with the given
     * thread pool size. It installs the progress and status callbacks, cancels stale persisted
     * requests, then creates the notification channel and registers the network receiver.
     */
    public void initDownloadManager(Context context, int threadPoolCount) {
        // 避免重复初始化
        if (hadInit) {
            return;
        }
        this.context = context;

        // 初始化全局下载（上传）请求配置G。
        GlobalRequestConfig.Builder builder = DownloadManager.newGlobalRequestConfigBuilder();
        // 设置下载（上传）线程池的大小。
        builder.threadPoolSize(threadPoolCount);

        if (quicHint != null && !quicHint.isEmpty()) {
            List<String> quicHints = new ArrayList<>();
            quicHints.add(quicHint);
            builder.quicHints(quicHints);
        }

        GlobalRequestConfig config = builder.build();

        // If the external files directory cannot be read, the error is logged and the manager is
        // still built with whatever filePath holds.
        String filePath = "";
        try {
            filePath = context.getExternalFilesDir(null).getPath();
        } catch (Exception e) {
            loge("Android后台下载，获取下载路径错误 : " + e.getMessage());
        }

        // 创建下载管理器。
        downloadManager = new DownloadManager.Builder("jmybtDownloadManager")
                .fileRootDir(filePath)
                .commonConfig(config)
                .build(context);

        // 创建下载进度回调。
        downloadCallback = new DownloadCallback();


        // Only a pause started by setSpeedLimit is acted on. The flag is cleared first so the
        // resume does not loop, and resumeDownload sends the job back through onStart, which
        // applies the new limit.
        downloadStatusCallBack = new DownloadStatusCallback() {
            @Override
            public void CallBack(DownloadStatus status) {
                logd("J后台下载，下载状态回调 : " + status + " ， isDownloading ： " + isDownloading + " ， isChangeSpeedPause ： " + isChangeSpeedPause);

                if (isChangeSpeedPause) {
                    isChangeSpeedPause = false;
                    logd("J后台下载，恢复限速下载 : " + status + " ， isDownloading ： " + isDownloading + " ， isChangeSpeedPause ： " + isChangeSpeedPause);
                    resumeDownload();
                }
            }
        };

        // 临时文件已不存在的旧请求直接取消
        List<GetRequest> requestList =  downloadManager.getAllRequests();
        // A persisted request whose temp file "<filePath>.tmp<id>" is gone is cancelled, so
        // addDownload cannot reattach to it. For example, filePath /x/a.zip with id 7 is checked
        // as /x/a.zip.tmp7.
        if (requestList != null && requestList.size() > 0) {
            for (int i=0; i<requestList.size(); i++) {
                GetRequest request = requestList.get(i);

                String tmpPath = request.getFilePath() + ".tmp" + request.getId();
                File tmpFile = new File(tmpPath);
                if (!tmpFile.exists()) {
                    downloadManager.cancelRequest(request.getId());
                }
            }
        }

        initNotification();

        initConnectReceiver();

        hadInit = true;
    }

    /**
     * Takes effect only if called before initDownloadManager.
     */
    public void setQuicHint(String pQuicHint) {
        this.quicHint = pQuicHint;
    }

    /**
     * Used both for the channel created in initNotification and for every notification built in
     * updateNotification; the two must match.
     */
    private final String channelId = "jmybt_download_channel";

    // 通知管理器
    private NotificationManager notificationManager;

    // 下载完成通知栏文案
    private String downloadDoneTitle = "Res download done";
    private String downloadDoneTips = "Return to the game";
    // 下载中通知栏文案
    private String downloadingTitle = "Downloading...";

    /**
     * Notification channels exist only from API 26, so older devices skip channel creation and use
     * the channel id only in the builder.
     */
    private void initNotification() {
        // 获取通知管理器。
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            // Android Version >= 8
            NotificationChannel channel = new NotificationChannel(
                    channelId,  //通知渠道ID，要求对每个App中的每个通知渠道都唯一。
                    "jmybt", // 通知的渠道名称。
                    NotificationManager.IMPORTANCE_LOW  // 导入程度。
            );
            notificationManager.createNotificationChannel(channel); //创建通知渠道。
        }
    }


    /**
     * Expects "doneTitle|doneTips|downloadingTitle", for example "Done|Tap to return|Loading".
     * Fewer than three parts leaves all three texts unchanged, and extra parts are ignored. Java's
     * split drops trailing empty parts, so "a|b|" yields two parts and is ignored.
     */
    public void setDownloadDoneTips(String pTips) {
        if (pTips == null || pTips.isEmpty()) {
            return;
        }

        String[] tips = pTips.split("\\|");
        if (tips.length >= 3) {
            downloadDoneTitle = tips[0];
            downloadDoneTips = tips[1];
            downloadingTitle = tips[2];
        }
    }


    /**
     * isAppFocus gates the notification and whether a speed limit is applied. isInBackgroundPause
     * records that a network pause happened while unfocused, so the bridge can be told when focus
     * returns.
     */
    private boolean isAppFocus = true;
    private boolean isInBackgroundPause = false;
    /**
     * With a running download and a positive limit, setSpeedLimit(-1) keeps the limit value but
     * pauses a Downloading head job. The status callback then resumes it, and onStart applies or
     * drops the limit according to the new focus. Both branches pass -1.
     */
    public void onAppFocus(boolean bFocus) {
        logd("J后台下载，set isAppFocus: " + bFocus);
        isAppFocus = bFocus;

        if (isDownloading && speedLimit > 0) {
            if (bFocus) {
                setSpeedLimit(-1);
            } else {
                setSpeedLimit(-1);
            }
        }

        // Once the game is in front, the background progress notification is removed.
        if (isDownloading && bFocus) {
            cancelNotification();
        }

        // Sends state 0 to BackgroundDownloadBridge, the same value onNetworkChange sends on a
        // network pause while focused.
        if (isAppFocus && isInBackgroundPause) {
            isInBackgroundPause = false;
            BackgroundDownloadBridge.sendCocosDownloadState(0);
        }
    }

    /**
     * A single fixed id, so each update replaces the previous notification instead of stacking new
     * ones.
     */
    private final int notificationId = 666;

    /**
     * Does nothing before initNotification has set the manager.
     */
    public void cancelNotification() {
        if (notificationManager == null) {
            return;
        }

        notificationManager.cancel(notificationId);
    }

    // 更新通知栏
    public void updateNotification() {
        // Each reason for skipping is logged separately, so more than one line may appear per
        // call.
        if (!isDownloading || notificationManager == null || isAppFocus) {
            if (!isDownloading) loge("J后台下载 , updateNotification : isDownloading is false");
            if (notificationManager == null) loge("J后台下载 , updateNotification : notificationManager is null");
            if (isAppFocus) loge("J后台下载 , updateNotification : isAppFocus is true");

            return;
        }

        logd("J后台下载 , updateNotification : start");

        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, channelId);

        String title = downloadDoneTitle;
        String text = downloadDoneTips;
        int progress = 100;
        // An empty queue means everything finished, so the done texts and 100 are used. Otherwise
        // the percent is averaged over every record ever added, counting Done records as 100. For
        // example, one Done, one at 40 and one at 0 gives (100+40+0)/3 = 46 with integer division.
        if (downloadDataList.size() > 0) {
            title = downloadingTitle;
            progress = 0;
            if (allDownloadDataDic.size() > 0) {
                for (DownloadData data : allDownloadDataDic.values()) {
                    if (data.status == DownloadStatus.Done) {
                        progress += 100;
                    } else {
                        progress += data.progress;
                    }
                }
            }

            progress = progress / allDownloadDataDic.size();
            text = progress + "%";
        }

        try {

            // 设置通知的标题。
            builder.setContentTitle(title);
            // 设置通知的内容。
            builder.setContentText(text);
            // 设置通知被创建的时间。
            builder.setWhen(System.currentTimeMillis());
            // 设置通知的大图标。
            // 获取app 图标
            int largeIconId = getDrawableByName("push", context);
            // Icons are looked up by resource name in the app package; getIdentifier returns 0
            // when a name is not found.
            builder.setSmallIcon(getDrawableByName("push_small", context));
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(),
                    largeIconId
            ));

            // 点击此通知后立即删除这条通知，常与setContentIntent一起使用以打开新的Activity。
            builder.setAutoCancel(true);

            // The context given to initDownloadManager must be an Activity here. Otherwise the
            // cast throws, the catch below logs it, and no notification is posted. FLAG_IMMUTABLE
            // is only available from API 23.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, ((Activity) context).getIntent(),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setContentIntent(mainPendingIntent);

            // At 100 no progress bar is shown, only the done texts.
            if (progress < 100) {
                builder.setProgress(100, progress, false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                // Android Version >= 8
                builder.setCategory(Notification.CATEGORY_MESSAGE);
                builder.setChannelId(channelId);
            }
            Notification notification = builder.build();

            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            loge("J后台下载，推送失败 : " + e.getMessage());
        }
    }

    public static int getDrawableByName(String imageName, Context context) {
        return getIdByName(imageName, "drawable", context);
    }

    /**
     * Resolves a resource id by name and type in the app's own package through getIdentifier.
     */
    static int getIdByName(String image, String defType, Context context) {
        Resources activityRes = context.getResources();
        String pkgName = context.getPackageName();
        return activityRes.getIdentifier(image, defType,pkgName);
    }

    /**
     * When false, StartDownload and onNetworkChange treat any connection other than type 1 as a
     * reason to pause.
     */
    private boolean allowsCellularAccess = true;// 是否允许在3G\4G网络下载

    /**
     * Set when the head job is held back by the network, whether by StartDownload or
     * onNetworkChange. A later allowed connection then resumes it automatically.
     */
    private boolean isNetworkChangePause = false;// 是否网络切换导致的暂停

    // 网络状态广播接收器
    public class BackgroundDownloadConnectReceiver extends BroadcastReceiver {

        public BackgroundDownloadConnectReceiver() {

        }

        /**
         * Runs on every CONNECTIVITY_CHANGE broadcast once initConnectReceiver has registered it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkType(context);
        }

        // 0: 移动网络, 1: WiFi/以太网, -1: 无网络或其他
        public void updateNetworkType(Context context) {
            // A null context, no active network, an unavailable network or any type other than
            // mobile, WiFi or Ethernet all report -1.
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            BackgroundDownloadManager.getInstance().onNetworkChange(0);
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                        case ConnectivityManager.TYPE_ETHERNET:
                            BackgroundDownloadManager.getInstance().onNetworkChange(1);
                            break;
                        default:
                            BackgroundDownloadManager.getInstance().onNetworkChange(-1);
                            break;
                    }
                } else {
                    BackgroundDownloadManager.getInstance().onNetworkChange(-1);
                }
            } else {
                BackgroundDownloadManager.getInstance().onNetworkChange(-1);
            }
        }
    }

    private BackgroundDownloadConnectReceiver connectReceiver;
    /**
     * Starts at Java's default 0, which StartDownload treats as a mobile connection until a
     * broadcast or re-check updates it.
     */
    private int networkState;

    /**
     * Registered on the context passed to initDownloadManager, using the connectivity change
     * action string.
     */
    private void initConnectReceiver() {
        connectReceiver = new BackgroundDownloadConnectReceiver();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(connectReceiver, filter);
    }

    /**
     * Always records the state, then acts only on a non-empty queue. It pauses a running job when
     * there is no network, or when cellular is disallowed and the connection is not WiFi or
     * Ethernet. It resumes when a network pause can now proceed, or when the head job failed with
     * one of the network error codes. For example, with cellular disallowed, a switch to 0 pauses
     * the job and a later 1 resumes it.
     */
    public void onNetworkChange(int networkType) {
        logd("J后台下载 : OnNetworkChange : " + networkType + " ， isDownloading ： " + isDownloading + " ， allowsCellularAccess ： " + allowsCellularAccess
                + " , isNetworkChangePause : " + isNetworkChangePause);
        networkState = networkType;
        if (downloadDataList.size() <= 0) {
            return;
        }
        boolean isResume = false;
        if (isDownloading && ((!allowsCellularAccess && networkType != 1) || networkType == -1)) {
            logd("J后台下载，1 网络断开WiFI，暂停下载 , isNetworkChangePause : " + isNetworkChangePause);
            // Passing false keeps the notification updated rather than cancelled, and leaves
            // isNetworkChangePause for this method to set.
            pauseDownload(false);
            isNetworkChangePause = true;
            logd("J后台下载，2 网络断开WiFI，暂停下载 , isNetworkChangePause : " + isNetworkChangePause);
            if (isAppFocus) {
                BackgroundDownloadBridge.sendCocosDownloadState(0);
            } else {
                isInBackgroundPause = true;
            }
        }
        if (isNetworkChangePause && networkType != -1 && (networkType == 1 || allowsCellularAccess)) {
            logd("J后台下载，网络链接WiFI，继续下载");
            isResume = true;
        }
        if (isDownloading && networkType != -1) {
            DownloadData downloadData = downloadDataList.get(0);
            if (downloadData != null &&
                    (downloadData.errorCode == 10000300
                    || downloadData.errorCode == 10000403)) {
                logd("J后台下载，因为网络切换导致失败，重新下载 : " + downloadData.url);
                isResume = true;
            }
        }

        if (isResume) {
            isNetworkChangePause = false;

            // Passing true lets StartDownload run even though isDownloading may still be true from
            // the error path.
            resumeDownload(true);
            if (isAppFocus) {
                BackgroundDownloadBridge.sendCocosDownloadState(1);
            }
        }
    }


    /**
     * Requires initDownloadManager to have run, since it immediately re-reads the connection
     * through the receiver so a pause or resume happens at once.
     */
    public void setAllowsCellularAccess(boolean allowsCellularAccess) {
        if (this.allowsCellularAccess == allowsCellularAccess) {
            return;
        }
        this.allowsCellularAccess = allowsCellularAccess;
        connectReceiver.updateNetworkType(context);
    }

    /**
     * 0 means no limit has been set. StartDownload passes it to new requests only while the app is
     * focused.
     */
    private int speedLimit = 0;

    private boolean isChangeSpeedPause = false;// 标示是修改限速导致的暂停

    /**
     * -1 keeps the stored limit but still restarts a Downloading head job, which onAppFocus uses
     * to reapply or drop the limit. For example, setSpeedLimit(200) while downloading stores 200,
     * sets isChangeSpeedPause and pauses. The status callback then resumes, and onStart rebuilds
     * the request with 200. When nothing is running, only the value is stored.
     */
    public void setSpeedLimit(int sp) {
        if (speedLimit == sp) {
            return;
        }

        logd("J后台下载，1 设置限速 ： " + sp + " , " + speedLimit + " , isDownloading ：" + isDownloading);

        if (sp != -1) {
            speedLimit = sp;
        }
        if (isDownloading) {
            if (downloadDataList.size() <= 0) {
                return;
            }
            DownloadData downloadData = downloadDataList.get(0);

            logd("J后台下载，2 设置限速 ： " + sp + " , " + speedLimit + " , status ：" + downloadData.status + " , isChangeSpeedPause : " + isChangeSpeedPause);


            if (downloadData.status == DownloadStatus.Downloading) {
                isChangeSpeedPause = true;
                pauseDownload(false);

                logd("J后台下载，3 设置限速 暂停： " + sp + " , " + speedLimit + " , status ：" + downloadData.status + " , isChangeSpeedPause : " + isChangeSpeedPause);
            }
        }
    }

    /**
     * Returns null for an id never added or already removed by destroyDownload.
     */
    public DownloadData getDownloadDataById(long id) {
        if (allDownloadDataDic.containsKey(id)) {
            return allDownloadDataDic.get(id);
        }
        
        return null;
    }

    /**
     * Returns null when no record is mapped to that request id.
     */
    public DownloadData getDownloadDataByRequestId(long reqId) {
        if (requestDownloadDataDic.containsKey(reqId)) {
            return requestDownloadDataDic.get(reqId);
        }

        return null;
    }

    // 添加一个下载请求到队列
    public DownloadData addDownload(long id, String url, List<String> backUrls, String path) {
        // Reuses the record for an existing id, overwriting its url, path and backup urls and
        // setting it to Idle. It reattaches a persisted library request with the same url and
        // filePath so StartDownload can resume it. Only new ids are appended to the queue. url and
        // path must be non-null because equals is called on them, and downloadManager must already
        // be built.
        DownloadData downloadData = getDownloadDataById(id);
        if (downloadData == null) {
            downloadData = new DownloadData();
        }
        downloadData.id = id;
        downloadData.url = url;
        downloadData.backUrls = backUrls;
        downloadData.filePath = path;
        downloadData.status = DownloadStatus.Idle;

        List<GetRequest> list = downloadManager.getAllRequests();
        if (list != null && list.size() > 0) {
            for (int i=0; i<list.size(); i++) {
                GetRequest request = list.get(i);
                if (downloadData.url.equals(request.getUrl()) && downloadData.filePath.equals(request.getFilePath())) {
                    downloadData.request = request;
                    break;
                }
            }
        }

        if (downloadData.request != null) {
            long reqId = downloadData.request.getId();
            if (!requestDownloadDataDic.containsKey(reqId)) {
                requestDownloadDataDic.put(reqId, downloadData);
            }
        }

        if (!allDownloadDataDic.containsKey(id)) {
            allDownloadDataDic.put(id, downloadData);
            downloadDataList.add(downloadData);
        }

        return downloadData;
    }

    public BackgroundDownloadManager() {

    }

    /**
     * Refuses to run while a download is marked active; use the boolean form with true to restart
     * the queue head.
     */
    public void StartDownload() {
        StartDownload(false);
    }

    /**
     * Works only on the head record. isDownloading is set before the network check, so if the
     * network is not allowed the job waits with isNetworkChangePause until onNetworkChange resumes
     * it. A head already Downloading is left alone. Otherwise an existing request is resumed, and
     * if that fails it is cancelled, unmapped and reset so a fresh request is built.
     */
    public void StartDownload(boolean isResume) {
        logd("J后台下载文件开始");

        if (isDownloading && !isResume) {
            logd("J后台下载 : 重复调用开始，任务已经开始");

            return;
        }
        if (downloadDataList.size() <= 0) {
            logd("J后台下载 : 没有下载任务可开始");

            return;
        }
        boolean found = false;
        DownloadData downloadData = downloadDataList.get(0);
        if (downloadData == null) {
            logd("J后台下载 : download data is null");

            return;
        }

        isDownloading = true;
        isChangeSpeedPause = false;

        logd("J后台下载文件开始, status: " + downloadData.status + " ， isDownloading ： " + isDownloading + " ， isChangeSpeedPause ： " + isChangeSpeedPause);

        // For example, cellular disallowed with networkState 0, or any setting with -1, returns
        // here without creating a request.
        if ((!allowsCellularAccess && networkState != 1) || networkState == -1) {
            logd("J后台下载文件开始, 不允许移动网络下载并且当前不是Wifi网络，暂停下载： " + downloadData.url);
            isNetworkChangePause = true;

            return;
        }

        if (downloadData.status == DownloadStatus.Downloading) {
            logd("J后台下载文件开始, 当前任务正在下载中，不要重复开始 id : " + downloadData.id + " , url : " + downloadData.url);

            // 当前任务正在下载中，不要重复开始
            return;
        }

        logd("J后台下载文件开始 ： " + downloadData.url + ",  id : " + downloadData.id + " , state : " + downloadData.status);
        if (downloadData.canResume()) {
            // 如果可以恢复下载，优先恢复下载
            logd("J后台下载文件, 1开始恢复下载 id : " + downloadData.id
                    + " , requestId : " + downloadData.request.getId()
                    + " , url : " + downloadData.url
                    + " , state : " + downloadData.status);
            Result resumeResult = downloadManager.resumeRequest(downloadData.request, downloadCallback);
            logd("J后台下载文件, 2开始恢复下载 id : " + downloadData.id
                    + " , requestId : " + downloadData.request.getId()
                    + " , url : " + downloadData.url
                    + " , state : " + downloadData.status
                    + " , resultCode : " + resumeResult.getCode());
            if (resumeResult.getCode() == Result.SUCCESS) {
                // 恢复下载成功

                found = true;
            } else {
                logd("J后台下载文件, 恢复下载失败 id ： " + downloadData.id
                        + " , requestId : " + downloadData.request.getId()
                        + " , url ： " + downloadData.url
                        + " , state : " + downloadData.status
                        + " , resultCode : " + resumeResult.getCode()
                        + " , resultMessage : " + resumeResult.getMessage()
                );
                // 恢复下载失败，继续新添下载
                downloadManager.cancelRequest(downloadData.request.getId());
                requestDownloadDataDic.remove(downloadData.request.getId());

                downloadData.reset();
            }

        }

        if (!found) {
            logd("J后台下载文件开始, 创建新的下载 ： " + downloadData.url);
            // 创建新的
            // 可以在整个Request生命周期设置RequestConfig配置
            RequestConfig config = DownloadManager.newRequestConfigBuilder()
                    .retryTimes(3)
                    .build();

            // Each new request gets three retries, the backup urls, and speedLimit only when
            // focused, otherwise 0.
            GetRequest request = DownloadManager.newGetRequestBuilder()
                    .filePath(downloadData.filePath)
                    .config(config)
                    .url(downloadData.url)
                    .backupUrls(downloadData.backUrls) // 可以尝试备链接下载
                    .speedLimit(isAppFocus ? speedLimit : 0)
                    .build();

            // Mapped before start so the first callback can find the record by request id.
            downloadData.request = request;
            requestDownloadDataDic.put(request.getId(), downloadData);

            downloadManager.start(request, downloadCallback);

        }

        updateNotification();

    }

    /**
     * A caller-initiated pause. It clears both automatic-resume flags and any pending network
     * re-check so nothing restarts the job on its own, and it removes the notification.
     */
    public void pauseDownload() {
        logd("J后台下载文件暂停，取消通知");

        isChangeSpeedPause = false;
        isNetworkChangePause = false;

        cancelTimer();
        pauseDownload(true);
    }

    /**
     * updateNotification runs before isDownloading is cleared, because it returns early when not
     * downloading; this way a non-exclusive pause leaves the notification showing current
     * progress. The library request is paused only when the head record is Downloading; otherwise
     * only the flags change.
     */
    public void pauseDownload(boolean isExclusive) {
        logd("J后台下载文件暂停");

        if (!isDownloading) {
            logd("J后台下载 : 重复调用暂停，任务已经暂停");

            return;
        }

        speed = 0;

        if (isExclusive) {
            cancelNotification();
        } else {
            updateNotification();
        }

        isDownloading = false;

        if (downloadDataList.size() <= 0) {
            logd("J后台下载 : 没有下载任务可暂停");

            return;
        }

        DownloadData downloadData = downloadDataList.get(0);

        if (downloadData != null && downloadData.request != null) {
            if (downloadData.status == DownloadStatus.Downloading) {
                logd("J后台下载文件暂停 ： " + downloadData.url);

                downloadManager.pauseRequest(downloadData.request.getId());

            }
        }
    }

    // 恢复下载第一项
    public void resumeDownload() {
        resumeDownload(false);
    }

    /**
     * Despite its name, the parameter is passed as StartDownload's isResume, where true skips the
     * already-running guard. It also clears isInBackgroundPause.
     */
    public void resumeDownload(boolean isNoToast) {
        isInBackgroundPause = false;

        logd("J后台下载文件恢复");

        if (downloadDataList.size() <= 0) {
            logd("J后台下载 : 没有下载任务可恢复");

            return;
        }

        StartDownload(isNoToast);
    }

    // 重试下载
    public void retryDownload(int id, String url, List<String> backUrls, String path) {
        // Stops everything, cancels and unmaps any old request, resets the record or adds a new
        // one, then moves it to the front and starts it fresh. Because the request is cancelled
        // and cleared, the job restarts from zero rather than resuming.
        logd("J后台下载文件重试 : " + url);

        pauseDownload();

        DownloadData downloadData = getDownloadDataById(id);
        if (downloadData != null) {
            if (downloadData.request != null) {
                downloadManager.cancelRequest(downloadData.request.getId());
                requestDownloadDataDic.remove(downloadData.request.getId());
            }

            downloadData.reset();
        } else {
            downloadData = addDownload(id, url, backUrls, path);
        }

        // 重试要放在第一个
        downloadDataList.remove(downloadData);
        // The preceding remove keeps the record from being queued twice. A record already finished
        // and dropped by onSuccess is put back into the queue here.
        downloadDataList.add(0, downloadData);

        StartDownload(true);
    }

    public boolean isDownloading() {

        return isDownloading;
    }

    public float getSpeed() {

        return speed;
    }

    /**
     * Converts the stored percent to a fraction: 45 gives 0.45. An unknown id gives 0.
     */
    public float getProgress(int id) {
        DownloadData downloadData = getDownloadDataById(id);
        if (downloadData != null) {

            return downloadData.progress / 100.0f;
        }

        return 0.0f;
    }

    public long getFinishedSize(int id) {
        DownloadData downloadData = getDownloadDataById(id);
        if (downloadData != null) {

            return downloadData.finishedSize;
        }
        return 0;
    }

    /**
     * An unknown id reports Idle's ordinal, the same value as a known idle job.
     */
    public int getDownloadStatus(int id) {
        DownloadData downloadData = getDownloadDataById(id);
        if (downloadData != null) {

            return downloadData.status.ordinal();
        }

        return DownloadStatus.Idle.ordinal();
    }

    /**
     * Returns "" for an unknown id, but a known record's error may still be null.
     */
    public String getDownloadError(int id) {
        DownloadData downloadData = BackgroundDownloadManager.getInstance().getDownloadDataById(id);
        if (downloadData != null) {

            return downloadData.error;
        }

        return "";
    }

    /**
     * The base implementation does nothing; initDownloadManager replaces it with the one that
     * resumes after a speed-limit pause.
     */
    public class DownloadStatusCallback {
        public void CallBack(DownloadStatus status) {

        }
    }
    private DownloadStatusCallback downloadStatusCallBack;


    /**
     * Cancelling the Timer drops its pending task and thread; nulling it lets onException create a
     * fresh one.
     */
    public void cancelTimer() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
    }

    /**
     * Removes the record from the queue and the id map and pauses its library request unless it is
     * Done. The requestDownloadDataDic entry stays, so later callbacks for that request still
     * update the record. isDownloading is not changed.
     */
    public void destroyDownload(long id) {
        logd("J后台下载文件销毁 id: " + id);

        if (allDownloadDataDic.containsKey(id)) {
            DownloadData downloadData = allDownloadDataDic.get(id);
            logd("J后台下载文件销毁 id: " + id + " url : " + downloadData.url);
            downloadDataList.remove(downloadData);

            if (downloadData.request != null) {
                if (downloadData.status != DownloadStatus.Done) {
                    downloadManager.pauseRequest(downloadData.request.getId());
                }
            }

            allDownloadDataDic.remove(id);
        }
    }

    /**
     * Pauses only Downloading requests, then clears all three collections. allowsCellularAccess,
     * the pause flags, networkState and speed return to their defaults. speedLimit, isAppFocus,
     * quicHint and hadInit are kept, so the manager can take new downloads without another init.
     */
    public void destroyDownloadAll() {
        cancelTimer();

        logd("J后台下载文件销毁所有任务 : " + downloadDataList.size());

        if (downloadDataList.size() > 0) {
            for (int i=0; i<downloadDataList.size(); i++) {
                DownloadData downloadData = downloadDataList.get(i);
                if (downloadData != null && downloadData.request != null) {
                    if (downloadData.status == DownloadStatus.Downloading) {
                        downloadManager.pauseRequest(downloadData.request.getId());
                    }
                }
            }
        }

        isInBackgroundPause = false;

        downloadDataList.clear();
        allDownloadDataDic.clear();
        requestDownloadDataDic.clear();
        isDownloading = false;

        allowsCellularAccess = true;
        isNetworkChangePause = false;
        isChangeSpeedPause = false;

        networkState = 0;
        speed = 0;

        cancelNotification();
    }

    /*
     * 条目 	        含义
     * V 	        Verbose（过度）
     * D 	        Debug（调试）
     * I 	        Info（一般）
     * W 	        Warn（警告）
     * E 	        Error（错误）
     * F        	Fatal（严重错误）
     * S 	        Silent(最高级别，不输出)
     *
     * */

    public static void logd(String message) {
        // All three helpers log under the same TAG, at debug, info and error level respectively.
        Log.d(TAG, message);
    }

    public static void logi(String message) {
        Log.i(TAG, message);
    }

    public static void loge(String message) {
        Log.e(TAG, message);
    }

}

// Stand-in: a small working replacement of the file-download library's DownloadManager (the real
// library is not served by any registry here), written for this project; real HTTP downloads over
// java.net, only the members this project calls.
package com.huawei.hms.network.file.download.api;

import android.content.Context;

import com.huawei.hms.network.file.api.GlobalRequestConfig;
import com.huawei.hms.network.file.api.Progress;
import com.huawei.hms.network.file.api.RequestConfig;
import com.huawei.hms.network.file.api.Response;
import com.huawei.hms.network.file.api.Result;
import com.huawei.hms.network.file.api.exception.NetworkException;
import com.huawei.hms.network.file.core.FileManagerException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    static final int NETWORK_UNREACHABLE = 10000300;
    static final int IO_ERROR = 10040000;
    static final int HTTP_STATUS = 10040001;
    static final int NOT_HELD = 10040002;
    static final int STILL_RUNNING = 10040003;
    static final int PAUSED = 10042002;
    static final int CANCELLED = 10042003;
    static final int DISK_FULL = 10043004;

    /** One download the manager holds; its fields are guarded by the manager's lock. */
    private static class Task {
        GetRequest request;
        FileRequestCallback callback;
        boolean running;
        int stopCode; // 0, PAUSED or CANCELLED

        Task(GetRequest request, FileRequestCallback callback) {
            this.request = request;
            this.callback = callback;
        }
    }

    private final String rootDir;
    private final ExecutorService pool;
    private final Map<Long, Task> tasks = new LinkedHashMap<>();

    private DownloadManager(String rootDir, int threads) {
        this.rootDir = rootDir;
        pool = Executors.newFixedThreadPool(Math.max(1, threads), r -> {
            Thread t = new Thread(r, "download-worker");
            t.setDaemon(true);
            return t;
        });
    }

    public static GlobalRequestConfig.Builder newGlobalRequestConfigBuilder() {
        return new GlobalRequestConfig.Builder();
    }

    public static RequestConfig.Builder newRequestConfigBuilder() {
        return new RequestConfig.Builder();
    }

    public static GetRequest.Builder newGetRequestBuilder() {
        return new GetRequest.Builder();
    }

    public static class Builder {
        private String rootDir;
        private GlobalRequestConfig config;

        public Builder(String name) {
        }

        public Builder fileRootDir(String dir) {
            rootDir = dir;
            return this;
        }

        public Builder commonConfig(GlobalRequestConfig config) {
            this.config = config;
            return this;
        }

        public DownloadManager build(Context context) {
            return new DownloadManager(rootDir, config == null ? 1 : config.getThreadPoolSize());
        }
    }

    public void start(GetRequest request, FileRequestCallback callback) {
        Task task = new Task(request, callback);
        synchronized (this) {
            task.running = true;
            tasks.put(request.getId(), task);
        }
        pool.execute(() -> run(task));
    }

    public Result resumeRequest(GetRequest request, FileRequestCallback callback) {
        Task task;
        synchronized (this) {
            task = tasks.get(request.getId());
            if (task == null) {
                return new Result(NOT_HELD, "request " + request.getId() + " is not held");
            }
            if (task.running) {
                return new Result(STILL_RUNNING, "request " + request.getId() + " is still running");
            }
            task.running = true;
            task.stopCode = 0;
            task.callback = callback;
        }
        pool.execute(() -> run(task));
        return new Result(Result.SUCCESS, "resumed");
    }

    public synchronized void pauseRequest(long id) {
        Task task = tasks.get(id);
        if (task != null && task.running) {
            task.stopCode = PAUSED;
            notifyAll(); // wakes a worker waiting for the speed limit
        }
    }

    public synchronized void cancelRequest(long id) {
        Task task = tasks.remove(id);
        if (task != null && task.running) {
            task.stopCode = CANCELLED; // the worker deletes the partial file and reports
            notifyAll();
        } else if (task != null) {
            tmpFile(task.request).delete();
        }
    }

    public synchronized List<GetRequest> getAllRequests() {
        List<GetRequest> list = new ArrayList<>();
        for (Task task : tasks.values()) {
            list.add(task.request);
        }
        return list;
    }

    private File targetFile(GetRequest request) {
        File file = new File(request.getFilePath());
        boolean asIs = file.isAbsolute() || rootDir == null || rootDir.isEmpty();
        return asIs ? file : new File(rootDir, request.getFilePath());
    }

    private File tmpFile(GetRequest request) {
        return new File(targetFile(request).getPath() + ".tmp" + request.getId());
    }

    /** One worker run: onStart, the download, then onSuccess or onException. */
    private void run(Task task) {
        GetRequest old = task.request;
        GetRequest started = task.callback.onStart(old);
        if (started != null && started != old) {
            synchronized (this) { // same transfer, new id: move the partial file and the map entry
                tmpFile(old).renameTo(tmpFile(started));
                tasks.remove(old.getId(), task);
                task.request = started;
                if (task.stopCode != CANCELLED) {
                    tasks.put(started.getId(), task);
                }
            }
        }
        FileManagerException failure = null;
        try {
            download(task);
        } catch (FileManagerException e) {
            failure = e;
        }
        GetRequest request;
        FileRequestCallback callback;
        synchronized (this) {
            request = task.request;
            callback = task.callback;
            task.running = false;
            if (failure == null) {
                tasks.remove(request.getId(), task);
            } else if (failure.getErrorCode() == CANCELLED) {
                tmpFile(request).delete();
            }
        }
        // The task is not touched after this point: the callback may resume or restart it.
        if (failure == null) {
            callback.onSuccess(new Response<>(request));
        } else {
            NetworkException e = new NetworkException(failure.getMessage(), failure);
            callback.onException(request, e, new Response<>(request));
        }
    }

    /** The URL, then each backup URL, 1 + retryTimes attempts each; returns once the file is in place. */
    private void download(Task task) throws FileManagerException {
        GetRequest request = task.request;
        List<String> urls = new ArrayList<>();
        urls.add(request.getUrl());
        if (request.getBackupUrls() != null) {
            urls.addAll(request.getBackupUrls());
        }
        int retries = request.getConfig() == null ? 0 : request.getConfig().getRetryTimes();
        FileManagerException last = null;
        for (String url : urls) {
            for (int i = 0; i <= retries; i++) {
                checkStopped(task);
                try {
                    transfer(task, url);
                    Files.move(tmpFile(request).toPath(), targetFile(request).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                    return;
                } catch (IOException e) {
                    last = new FileManagerException(IO_ERROR, String.valueOf(e.getMessage()));
                } catch (FileManagerException e) {
                    if (e.getErrorCode() == PAUSED || e.getErrorCode() == CANCELLED) {
                        throw e;
                    }
                    last = e;
                }
            }
        }
        throw last;
    }

    private synchronized void checkStopped(Task task) throws FileManagerException {
        if (task.stopCode != 0) {
            throw new FileManagerException(task.stopCode, task.stopCode == PAUSED ? "paused" : "cancelled");
        }
    }

    /** One attempt at one URL, going on from the partial file. */
    private void transfer(Task task, String url) throws FileManagerException {
        GetRequest request = task.request;
        File tmp = tmpFile(request);
        HttpURLConnection conn = null;
        try {
            long offset = tmp.length(); // 0 when missing
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status = conn.getResponseCode();
            if (status != 200 && status != 206) {
                throw new FileManagerException(HTTP_STATUS, "HTTP " + status + " from " + url);
            }
            if (status == 200) {
                offset = 0; // the range was ignored: start over
            }
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : offset + length;
            File dir = tmp.getAbsoluteFile().getParentFile();
            dir.mkdirs();
            if (length > dir.getUsableSpace()) {
                throw new FileManagerException(DISK_FULL, "no space for " + length + " bytes in " + dir);
            }
            try (RandomAccessFile out = new RandomAccessFile(tmp, "rw"); InputStream in = conn.getInputStream()) {
                out.setLength(offset);
                out.seek(offset);
                byte[] buf = new byte[8192];
                long finished = offset;
                long received = 0;
                long startMs = System.currentTimeMillis();
                long reportedMs = 0;
                int reportedPercent = -1;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    finished += n;
                    received += n;
                    long now = System.currentTimeMillis();
                    int percent = total > 0 ? (int) (finished * 100 / total) : 0;
                    if (percent != reportedPercent || now - reportedMs >= 500) {
                        long speed = received * 1000 / Math.max(1, now - startMs);
                        task.callback.onProgress(request, new Progress(percent, finished, speed));
                        reportedPercent = percent;
                        reportedMs = now;
                    }
                    throttle(task, request.getSpeedLimit(), received, startMs);
                    if (total < 0 || finished < total) { // a stop right after the last chunk lets it complete
                        checkStopped(task);
                    }
                }
                if (finished < total) {
                    throw new IOException("connection closed after " + finished + " of " + total + " bytes");
                }
            }
        } catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
            throw new FileManagerException(NETWORK_UNREACHABLE, e.toString());
        } catch (IOException e) {
            throw new FileManagerException(IO_ERROR, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Waits until the bytes received fit the limit; a pause or cancel wakes it at once. */
    private synchronized void throttle(Task task, int limit, long received, long startMs) {
        if (limit <= 0) {
            return;
        }
        long due = startMs + received * 1000 / limit;
        long wait;
        while (task.stopCode == 0 && (wait = due - System.currentTimeMillis()) > 0) {
            try {
                wait(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}

// Stand-in: a small working replacement of the file-download library's GetRequest (the real library is
// not served by any registry here), written for this project; only the members it calls.
package com.huawei.hms.network.file.download.api;

import com.huawei.hms.network.file.api.RequestConfig;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class GetRequest {
    // Seeded with the clock so partial files left by an earlier process never share an id with ours.
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final long id = NEXT_ID.incrementAndGet();
    private final String url;
    private final List<String> backupUrls;
    private final String filePath;
    private final RequestConfig config;
    private final int speedLimit;

    private GetRequest(Builder b) {
        url = b.url;
        backupUrls = b.backupUrls;
        filePath = b.filePath;
        config = b.config;
        speedLimit = b.speedLimit;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Bytes per second; 0 means no limit. */
    public int getSpeedLimit() {
        return speedLimit;
    }

    List<String> getBackupUrls() {
        return backupUrls;
    }

    RequestConfig getConfig() {
        return config;
    }

    /** A builder with all fields copied; the request it builds gets a new id. */
    public Builder newBuilder() {
        return new Builder().url(url).backupUrls(backupUrls).filePath(filePath).config(config)
                .speedLimit(speedLimit);
    }

    public static class Builder {
        private String url;
        private List<String> backupUrls;
        private String filePath;
        private RequestConfig config;
        private int speedLimit;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder backupUrls(List<String> urls) {
            backupUrls = urls;
            return this;
        }

        public Builder filePath(String path) {
            filePath = path;
            return this;
        }

        public Builder config(RequestConfig config) {
            this.config = config;
            return this;
        }

        public Builder speedLimit(int bytesPerSecond) {
            speedLimit = bytesPerSecond;
            return this;
        }

        public GetRequest build() {
            return new GetRequest(this);
        }
    }
}

// Stand-in: a small working replacement of the file-download library's GlobalRequestConfig (the real
// library is not served by any registry here), written for this project; only the members it calls.
package com.huawei.hms.network.file.api;

import java.util.List;

public class GlobalRequestConfig {
    private final int threadPoolSize;

    GlobalRequestConfig(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
    }

    public int getThreadPoolSize() {
        return threadPoolSize;
    }

    public static class Builder {
        private int threadPoolSize = 1;
        private List<String> quicHints; // kept only here: there is no QUIC in this replacement

        public Builder threadPoolSize(int size) {
            threadPoolSize = size;
            return this;
        }

        public Builder quicHints(List<String> hints) {
            quicHints = hints;
            return this;
        }

        public GlobalRequestConfig build() {
            return new GlobalRequestConfig(threadPoolSize);
        }
    }
}

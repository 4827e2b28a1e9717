// Stand-in: a small working replacement of the file-download library's RequestConfig (the real library
// is not served by any registry here), written for this project; only the members it calls.
package com.huawei.hms.network.file.api;

public class RequestConfig {
    private final int retryTimes;

    RequestConfig(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    /** Extra attempts per URL after the first one fails. */
    public int getRetryTimes() {
        return retryTimes;
    }

    public static class Builder {
        private int retryTimes;

        public Builder retryTimes(int times) {
            retryTimes = times;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(retryTimes);
        }
    }
}

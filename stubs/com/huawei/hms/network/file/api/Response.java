// Stand-in: a small working replacement of the file-download library's Response (the real library is
// not served by any registry here), written for this project; only the members it calls.
package com.huawei.hms.network.file.api;

public class Response<R, T, C> {
    private final R request;

    public Response(R request) {
        this.request = request;
    }

    public R getRequest() {
        return request;
    }
}

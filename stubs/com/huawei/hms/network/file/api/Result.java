// Stand-in: a small working replacement of the file-download library's Result (the real library is not
// served by any registry here), written for this project; only the members it calls.
package com.huawei.hms.network.file.api;

public class Result {
    public static final int SUCCESS = 0;

    private final int code;
    private final String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

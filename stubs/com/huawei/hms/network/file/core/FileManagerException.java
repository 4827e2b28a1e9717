// Stand-in: a small working replacement of the file-download library's FileManagerException (the real
// library is not served by any registry here), written for this project; only the members it calls.
package com.huawei.hms.network.file.core;

public class FileManagerException extends Exception {
    private final int errorCode;

    public FileManagerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

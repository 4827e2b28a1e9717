// Stand-in: a small working replacement of the file-download library's NetworkException (the real
// library is not served by any registry here), written for this project; getCause() carries a
// FileManagerException with the error code.
package com.huawei.hms.network.file.api.exception;

public class NetworkException extends Exception {
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}

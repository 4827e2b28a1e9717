// Stand-in: a small working replacement of the file-download library's FileRequestCallback (the real
// library is not served by any registry here), written for this project; only the members it calls.
package com.huawei.hms.network.file.download.api;

import com.huawei.hms.network.file.api.Progress;
import com.huawei.hms.network.file.api.Response;
import com.huawei.hms.network.file.api.exception.NetworkException;

import java.io.Closeable;
import java.io.File;

public abstract class FileRequestCallback {
    /** Called on the worker thread first; the returned request is the one the transfer goes on with. */
    public abstract GetRequest onStart(GetRequest request);

    public abstract void onProgress(GetRequest request, Progress progress);

    public abstract void onSuccess(Response<GetRequest, File, Closeable> response);

    public abstract void onException(GetRequest request, NetworkException exception,
            Response<GetRequest, File, Closeable> response);
}

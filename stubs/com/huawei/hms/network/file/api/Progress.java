// Stand-in: a small working replacement of the file-download library's Progress (the real library is
// not served by any registry here), written for this project; only the members it calls.
package com.huawei.hms.network.file.api;

public class Progress {
    private final int progress;
    private final long finishedSize;
    private final long speed;

    public Progress(int progress, long finishedSize, long speed) {
        this.progress = progress;
        this.finishedSize = finishedSize;
        this.speed = speed;
    }

    /** Percent done, 0..100 (0 while the total size is unknown). */
    public int getProgress() {
        return progress;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    /** Bytes per second over the current connection. */
    public long getSpeed() {
        return speed;
    }
}

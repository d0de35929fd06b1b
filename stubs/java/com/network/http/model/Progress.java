// Stand-in for the OkGo network library: download progress snapshot.
package com.network.http.model;

public class Progress {
    /** Bytes expected, from Content-Length; -1 when unknown. */
    public long totalSize;
    /** Bytes written so far. */
    public long currentSize;
    /** currentSize / totalSize from 0 to 1; 0 when the total is unknown. */
    public float fraction;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0f;
    }
}

/*
 * Callbacks that URLUtil.saveContent calls during a download; it passes -1 as the total when the
 * length is unknown.
 */
package com.landatro.javase.util;

/**
 * Watches a stream copy; returning false from either method stops it.
 */
public interface StreamInterceptor {

    boolean onTotalSize(long total);

    boolean onProgress(long bytesSoFar);
}

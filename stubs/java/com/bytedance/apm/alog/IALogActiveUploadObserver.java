/*
 * Stand-in for the APM SDK's IALogActiveUploadObserver (com.bytedance.apm.alog, not served by any
 * registry): asked to write buffered log entries to their files before an upload reads them.
 */
package com.bytedance.apm.alog;

public interface IALogActiveUploadObserver {
    void flushAlogDataToFile();
}

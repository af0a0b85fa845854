/*
 * Read-only result passed to AbsCallback methods. code holds the final status from onCallback (1
 * succeeded, 3 or 6 canceled, 5 suspended, otherwise failed, with 1000 for a duplicate start) or
 * the raw query status. log holds the error message, which is empty for queries and duplicates.
 */
package com.garsatro.cppttnetdownloader;

public class ResultInfo {
    private long    downloadId;
    private int     code;
    private String  filePath;
    private long    downloadedLen;
    private long    totalLen;
    private String  log;
    private String  url;

    public ResultInfo(long downloadId, String url, String filePath, long downloadedLen, long totalLen, int code, String log) {
        this.code = code;
        this.downloadId = downloadId;
        this.url = url;
        this.filePath = filePath;
        this.downloadedLen = downloadedLen;
        this.totalLen = totalLen;
        this.log = log;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public int getCode() {
        return code;
    }

    public long getDownloadedLen() {
        return downloadedLen;
    }

    public long getTotalLen() {
        return totalLen;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLog() {
        return log;
    }

    public String getUrl() {
        return url;
    }
}

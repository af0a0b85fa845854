package com.bytedance.android.alog;

/**
 * Implementations get the path, deletion time and level of each deleted log file.
 */
public interface ILogFileDeleteListener {

    /**
     *
     * 回调日志文件删除通知
     *
     * @param path 删除文件的path
     * @param deleteTime 删除的时间
     * @param level 日志文件Level
     */
    void onDelete(String path, long deleteTime, int level);
}

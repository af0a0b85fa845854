/*
 * Stand-in for Npth's default choice of log files for a crash report (not served by any
 * registry): the files in the log directory changed within the last 30 minutes before the crash.
 */
package com.bytedance.crash.alog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultAlogUploadStrategy {
    private static final long WINDOW_MS = 30 * 60 * 1000L;

    public List<String> getUploadAlogFiles(String logDir, long crashTime) {
        List<String> result = new ArrayList<>();
        File[] files = new File(logDir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.lastModified() >= crashTime - WINDOW_MS) {
                    result.add(f.getPath());
                }
            }
        }
        return result;
    }
}

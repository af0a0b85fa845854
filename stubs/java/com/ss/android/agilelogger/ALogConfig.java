package com.ss.android.agilelogger;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for ALog's config (not served by any registry): the log directory (the app's files
 * dir + "/alog"), the cap on the directory's size and the size at which a log file is closed.
 */
public class ALogConfig {
    private final String logDirPath;
    private final int maxDirSize;
    private final int perSize;

    private ALogConfig(Builder b) {
        logDirPath = new File(b.context.getFilesDir(), "alog").getPath();
        maxDirSize = b.maxDirSize;
        perSize = b.perSize;
    }

    public String getLogDirPath() {
        return logDirPath;
    }

    public int getMaxDirSize() {
        return maxDirSize;
    }

    public int getPerSize() {
        return perSize;
    }

    public static class Builder {
        private final Context context;
        private int maxDirSize = 20 * 1024 * 1024;
        private int perSize = 2 * 1024 * 1024;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxDirSize(int maxDirSize) {
            this.maxDirSize = maxDirSize;
            return this;
        }

        public Builder setPerSize(int perSize) {
            this.perSize = perSize;
            return this;
        }

        public ALogConfig build() {
            return new ALogConfig(this);
        }
    }
}

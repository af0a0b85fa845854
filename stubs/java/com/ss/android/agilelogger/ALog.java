package com.ss.android.agilelogger;

import android.util.Log;

import com.bytedance.android.alog.ILogFileDeleteListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ALog, the app's native file logger (not served by any registry). Writes go to
 * logcat and, once {@link #init} has run, into rolling files "alog_<millis>.log" under the
 * config's log directory: a file is closed at the per-file size, and the oldest files are deleted
 * while the directory is over its size cap. A deleted file (and the native side's notice that it
 * deleted one) is handed to every registered {@link ILogFileDeleteListener}.
 */
public class ALog {

    private static final CopyOnWriteArrayList<ILogFileDeleteListener> sDeleteListeners = new CopyOnWriteArrayList<>();

    /** The config of the last successful init; null before. */
    public static volatile ALogConfig sConfig;

    private static final Object sLock = new Object();
    private static volatile int sLevel = Log.VERBOSE;
    private static File sFile;
    private static Writer sWriter;

    public static void addLogFileDeleteListener(ILogFileDeleteListener listener) {
        if (listener != null) {
            sDeleteListeners.addIfAbsent(listener);
        }
    }

    public static void removeLogFileDeleteListener(ILogFileDeleteListener listener) {
        sDeleteListeners.remove(listener);
    }

    public static void notifyLogFileDelete(String path, long deleteTime, int level) {
        for (ILogFileDeleteListener listener : sDeleteListeners) {
            listener.onDelete(path, deleteTime, level);
        }
    }

    /** Entries below this android.util.Log priority are dropped. */
    public static void changeLevel(int level) {
        sLevel = level;
    }

    public static void init(ALogConfig config) {
        File dir = new File(config.getLogDirPath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e("ALog", "cannot create " + dir);
            return;
        }
        synchronized (sLock) {
            sConfig = config;
        }
    }

    public static boolean isInitSuccess() {
        return sConfig != null;
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        write(Log.ERROR, tag, msg, t);
    }

    /** Writes buffered entries to the current file. */
    public static void syncFlush() {
        synchronized (sLock) {
            if (sWriter != null) {
                try {
                    sWriter.flush();
                } catch (IOException e) {
                    Log.e("ALog", "flush failed", e);
                }
            }
        }
    }

    /**
     * Paths of the log files holding entries between the two times (ms): a file covers the time
     * from its start (in its name) to its last change.
     */
    public static List<String> getALogFiles(long startTime, long endTime) {
        List<String> result = new ArrayList<>();
        ALogConfig config = sConfig;
        if (config == null) {
            return result;
        }
        for (File f : logFiles(new File(config.getLogDirPath()))) {
            if (startOf(f) <= endTime && f.lastModified() >= startTime) {
                result.add(f.getPath());
            }
        }
        return result;
    }

    private static void write(int level, String tag, String msg, Throwable t) {
        if (level < sLevel) {
            return;
        }
        Log.println(level, tag, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
        ALogConfig config = sConfig;
        if (config == null) {
            return;
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + "VDIWEA".charAt(Math.max(0, Math.min(5, level - 2))) + "/" + tag + ": " + msg
                + (t == null ? "" : "\n" + Log.getStackTraceString(t)) + "\n";
        synchronized (sLock) {
            try {
                if (sWriter == null || sFile.length() >= config.getPerSize()) {
                    roll(config);
                }
                sWriter.write(line);
            } catch (IOException e) {
                Log.e("ALog", "write failed", e);
            }
        }
    }

    private static void roll(ALogConfig config) throws IOException {
        if (sWriter != null) {
            sWriter.close();
        }
        File dir = new File(config.getLogDirPath());
        sFile = new File(dir, "alog_" + System.currentTimeMillis() + ".log");
        sWriter = new FileWriter(sFile, true);
        List<File> files = logFiles(dir);
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (File f : files) {
            if (total <= config.getMaxDirSize() || f.equals(sFile)) {
                break;
            }
            total -= f.length();
            if (f.delete()) {
                notifyLogFileDelete(f.getPath(), System.currentTimeMillis(), Log.INFO);
            }
        }
    }

    /** Oldest first. */
    private static List<File> logFiles(File dir) {
        File[] files = dir.listFiles((d, name) -> name.startsWith("alog_") && name.endsWith(".log"));
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort(Comparator.comparingLong(ALog::startOf));
        return list;
    }

    private static long startOf(File f) {
        String name = f.getName();
        try {
            return Long.parseLong(name.substring(5, name.length() - 4));
        } catch (NumberFormatException e) {
            return f.lastModified();
        }
    }
}

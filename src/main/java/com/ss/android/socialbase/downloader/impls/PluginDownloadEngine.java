/*
 * Caps concurrent plugin downloads at a configured pool size, keeping running and waiting tasks in
 * two priority queues guarded by one lock. download() decides under the lock whether a task
 * starts, waits, is reordered, or displaces a running task, then calls the shared download engine
 * outside the lock to start or pause. onFinish, or a cancelled pooled FutureTask, frees a slot
 * through tryDownloadNext, which starts the head of the waiting queue. A dedicated thread pool of
 * the same size is exposed for running the downloads.
 */
package com.ss.android.socialbase.downloader.impls;

import com.bytedance.bpea.transmit.delegate.BPEAThreadPoolExecutor;
import com.ss.android.socialbase.downloader.constants.EnqueueType;
import com.ss.android.socialbase.downloader.core.DownloadRunnable;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.logger.Logger;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.thread.DefaultThreadFactory;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginDownloadEngine {
    private static final String TAG = "PluginDownloadEngine";

    private static final int DEFAULT_INITIAL_CAPACITY = 11;
    private static final int STATE_DOWNLOAD = 1;
    private static final int STATE_PAUSE = 2;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private volatile static PluginDownloadEngine mInstance;

    private ThreadPoolExecutor mPluginExecutor;
    private AbsDownloadEngine mDownloadEngine;

    /**
     * Head is the running task that is paused first when a new task must displace one.
     */
    private Queue<PluginInfo> mDownloadingPluginQueue;
    /**
     * Head is the waiting task started next when a slot frees.
     */
    private Queue<PluginInfo> mWaitingPluginQueue;

    /**
     * Field initializers run before the constructor body, so the executor below already sees this
     * size.
     */
    private int mPluginPoolSize = getPluginThreadPoolSize();
    /**
     * Guards both queues; every read or change of them happens while holding it.
     */
    private Object mLock;

    /**
     * Read once when the class loads, so later changes to the setting have no effect on the
     * running process.
     */
    private volatile static boolean mEnabledPluginDownloadOpt = isEnabledPluginDownloadOpt();

    /**
     * Ever-increasing sequence stamped on each PluginInfo to order tasks of the same type; the
     * first value handed out is 1.
     */
    private AtomicInteger mIndex;

    public static PluginDownloadEngine getInstance() {
        if (mInstance == null) {
            synchronized (PluginDownloadEngine.class) {
                if (mInstance == null) {
                    mInstance = new PluginDownloadEngine();
                }
            }
        }
        return mInstance;
    }

    private PluginDownloadEngine() {
        // Core and maximum sizes are equal and the work queue is unbounded, so at most
        // mPluginPoolSize threads run and extra work queues up.
        mPluginExecutor = new BPEAThreadPoolExecutor(mPluginPoolSize, mPluginPoolSize, 15,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new DefaultThreadFactory("DownloadThreadPool-plugin", true)) {
            {
                try {
                    // Lets idle core threads exit after the 15-second keep-alive instead of
                    // staying alive forever.
                    allowCoreThreadTimeOut(true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                // Only cancelled FutureTasks (the wrappers submit() creates) trigger this; the id
                // 0 probe matches nothing unless a task has id 0, so in effect it only fills a
                // free slot from the waiting queue.
                if (r != null && r instanceof FutureTask && ((FutureTask) r).isCancelled()) {
                    tryDownloadNext(0);
                }
            }
        };

        mDownloadEngine = DownloadComponentManager.getDownloadEngine();

        mDownloadingPluginQueue = new PriorityQueue<>(DEFAULT_INITIAL_CAPACITY, new Comparator<PluginInfo>() {
            public int compare(PluginInfo lhs, PluginInfo rhs) {
                return compareImpl(lhs, rhs);
            }
        });
        // Arguments are swapped, so this queue's head is the greatest element under compareImpl.
        mWaitingPluginQueue = new PriorityQueue<>(DEFAULT_INITIAL_CAPACITY, new Comparator<PluginInfo>() {
            public int compare(PluginInfo lhs, PluginInfo rhs) {
                return compareImpl(rhs, lhs);
            }
        });

        mLock = new Object();
        mIndex = new AtomicInteger();
    }

    /**
     * Orders by enqueue-type ordinal, then by index: newest first for NORMAL, oldest first for
     * other types. Example with two NORMAL tasks of index 3 and 5: the running queue's head is 5,
     * the newest, while the waiting queue's head is 3, so normal waiters start in arrival order.
     */
    private int compareImpl(PluginInfo lhs, PluginInfo rhs) {
        int result = Integer.compare(lhs.mType, rhs.mType);
        if (result != 0) {
            return result;
        }

        if (lhs.mType == EnqueueType.NEW_ENQUEUE_NORMAL.ordinal()) {
            return Integer.compare(rhs.mIndex, lhs.mIndex);
        }

        return Integer.compare(lhs.mIndex, rhs.mIndex);
    }

    /**
     * Decisions are made under mLock, but the engine is called only after the lock is released, so
     * engine callbacks that re-enter this class cannot deadlock on it.
     */
    public void download(DownloadTask task) {
        PluginState pluginState;
        //state 1 download 2 pause
        synchronized (mLock) {
            int id = task.getDownloadId();
            int type = task.getDownloadInfo().getEnqueueType().ordinal();

            if (Logger.debug()) {
                Logger.taskDebug(TAG, id, "download", "Run type:" + type);

                Logger.taskDebug(TAG, id, "download", "Before DownloadingPluginQueueSize:" + mDownloadingPluginQueue.size() + " WaitingPluginQueueSize:" + mWaitingPluginQueue.size());
                for (PluginInfo info : mDownloadingPluginQueue) {
                    Logger.taskDebug(TAG, id, "download", "Before DownloadingPlugin:" + info);
                }
                for (PluginInfo info : mWaitingPluginQueue) {
                    Logger.taskDebug(TAG, id, "download", "Before WaitingPlugin:" + info);
                }
            }

            pluginState = getPluginState(id, type, task);

            if (Logger.debug()) {
                Logger.taskDebug(TAG, id, "download", "After DownloadingPluginQueueSize:" + mDownloadingPluginQueue.size() + " WaitingPluginQueueSize:" + mWaitingPluginQueue.size());
                for (PluginInfo info : mDownloadingPluginQueue) {
                    Logger.taskDebug(TAG, id, "download", "After DownloadingPlugin:" + info);
                }
                for (PluginInfo info : mWaitingPluginQueue) {
                    Logger.taskDebug(TAG, id, "download", "After WaitingPlugin:" + info);
                }
            }
            // Null means nothing to start or pause: the task was only queued, reordered, or is
            // already running.
            if (pluginState == null) {
                return;
            }
        }

        switch (pluginState.mState) {
            case STATE_DOWNLOAD:
                mDownloadEngine.doDownload(task);
                break;
            case STATE_PAUSE:
                // pause the task moved out of the downloading queue, not the newly queued one
                mDownloadEngine.pause(pluginState.mTask.getDownloadId());
                break;
            default:
                break;
        }
    }

    public ExecutorService getPluginExecutor() {
        return mPluginExecutor;
    }

    /**
     * Frees the finished task's slot and may start the next waiting task.
     */
    public void onFinish(DownloadRunnable runnable) {
        if (Logger.debug()) {
            Logger.taskDebug(TAG, runnable.getDownloadId(), "onFinish", "Run");
        }
        tryDownloadNext(runnable.getDownloadId());
    }

    /**
     * Must be called holding mLock. Returns DOWNLOAD for the incoming task, PAUSE for a displaced
     * running task, or null.
     */
    private PluginState getPluginState(int id, int type, DownloadTask downloadTask) {
        PluginInfo downloadingPlugin = findPlugin(mDownloadingPluginQueue, id);
        if (downloadingPlugin != null) {
            // A PriorityQueue does not reorder when fields change, so the entry is removed and
            // re-added after its type or index is updated.
            if (type == EnqueueType.NEW_ENQUEUE_IMMEDIATE.ordinal()) {
                if (downloadingPlugin.mType == EnqueueType.NEW_ENQUEUE_NORMAL.ordinal()) {
                    downloadingPlugin.mType = type;
                } else {
                    downloadingPlugin.mIndex = mIndex.incrementAndGet();
                }
                mDownloadingPluginQueue.remove(downloadingPlugin);
                mDownloadingPluginQueue.add(downloadingPlugin);
                if (Logger.debug()) {
                    Logger.taskDebug(TAG, id, "getPluginState", "In DownloadingQueue reorder");
                }
            }
            return null;
        }

        // Free slot: the task runs at once whatever its type.
        if (mDownloadingPluginQueue.size() < mPluginPoolSize) {
            PluginInfo info = new PluginInfo();
            info.mId = id;
            info.mType = type;
            info.mIndex = mIndex.incrementAndGet();
            info.mDownloadTask = downloadTask;

            mDownloadingPluginQueue.add(info);
            if (Logger.debug()) {
                Logger.taskDebug(TAG, id, "getPluginState", "New doDownload");
            }
            return new PluginState(downloadTask, STATE_DOWNLOAD);
        }

        // From here on the running queue is full; since the pool size is at least 1 it is
        // non-empty, so the poll calls below never return null.
        PluginInfo info = findPlugin(mWaitingPluginQueue, id);
        if (info != null) {
            // A repeated NORMAL request leaves an already-waiting task where it is.
            if (type == EnqueueType.NEW_ENQUEUE_NORMAL.ordinal()) {
                if (Logger.debug()) {
                    Logger.taskDebug(TAG, id, "getPluginState", "In WaitingQueue wait");
                }
                return null;
            }
            info.mType = type;
            info.mIndex = mIndex.incrementAndGet();

            mWaitingPluginQueue.remove(info);
            mWaitingPluginQueue.add(info);
            // The promoted task is not started here; it stays waiting until tryDownloadNext polls
            // it after a slot frees, while the displaced running task moves to the waiting queue.
            info = mDownloadingPluginQueue.poll();
            mWaitingPluginQueue.add(info);

            if (Logger.debug()) {
                Logger.taskDebug(TAG, id, "getPluginState", "Pause:" + info.mId + " Move WaitingQueue");
            }

            return new PluginState(info.mDownloadTask, STATE_PAUSE);
        }

        info = new PluginInfo();
        info.mId = id;
        info.mType = type;
        info.mIndex = mIndex.incrementAndGet();
        info.mDownloadTask = downloadTask;

        // A new NORMAL task never displaces a running one.
        if (type == EnqueueType.NEW_ENQUEUE_NORMAL.ordinal()) {
            if (Logger.debug()) {
                Logger.taskDebug(TAG, id, "getPluginState", "Add WaitingQueue");
            }
            mWaitingPluginQueue.add(info);
            return null;
        }

        // A non-NORMAL new task displaces the running queue's head; both go to the waiting queue
        // and only the pause is issued now.
        PluginInfo pauseInfo = mDownloadingPluginQueue.poll();
        mWaitingPluginQueue.add(pauseInfo);
        mWaitingPluginQueue.add(info);

        if (Logger.debug()) {
            Logger.taskDebug(TAG, id, "getPluginState", "Pause:" + pauseInfo.mId + " Add WaitingQueue");
        }

        return new PluginState(pauseInfo.mDownloadTask, STATE_PAUSE);
    }

    /**
     * Linear scan matching on id only; returns the first match or null.
     */
    private PluginInfo findPlugin(Collection<PluginInfo> collection, int id) {
        PluginInfo info = null;
        for (final PluginInfo item : collection) {
            if (item.mId == id) {
                info = item;
                break;
            }
        }
        return info;
    }

    /**
     * Removes the entry with this id from the running queue, then, if a slot is free, moves the
     * waiting head into it and starts its task.
     */
    private void tryDownloadNext(int id) {
        DownloadTask nextTask = null;
        // Used only as a probe: equals compares mId alone, so remove finds the real entry with the
        // same id.
        PluginInfo info = new PluginInfo();
        info.mId = id;
        synchronized (mLock) {
            mDownloadingPluginQueue.remove(info);
            if (mDownloadingPluginQueue.size() >= mPluginPoolSize) {
                if (Logger.debug()) {
                    Logger.taskDebug(TAG, id, "tryDownloadNext", "DownloadingPluginQueue full");
                }
                return;
            }
            info = mWaitingPluginQueue.poll();
            if (Logger.debug()) {
                Logger.taskDebug(TAG, id, "tryDownloadNext", "Remove " + id + " Try doDownload:" + info);
            }
            if (info == null) {
                return;
            }
            mDownloadingPluginQueue.add(info);
            nextTask = info.mDownloadTask;
        }

        // Called outside the lock for the same reason as in download.
        mDownloadEngine.doDownload(nextTask);
    }

    private int getPluginThreadPoolSize() {
        int poolSize = DownloadSetting.getGlobalSettings().optInt("plugin_thread_pool_size", 2);
        // Zero or negative settings fall back to 2, so the pool always has at least one slot.
        return poolSize > 0 ? poolSize : 2;
    }

    private static boolean isEnabledPluginDownloadOpt() {
        return DownloadSetting.getGlobalSettings().optInt("enable_plugin_download_opt") > 0;
    }

    /**
     * True only when the optimization setting was on at class load and the task's enqueue type is
     * NORMAL or IMMEDIATE.
     */
    public static boolean isEnabledDownloadPluginOpt(DownloadInfo downloadInfo) {
        return mEnabledPluginDownloadOpt && (downloadInfo.getEnqueueType() == EnqueueType.NEW_ENQUEUE_NORMAL || downloadInfo.getEnqueueType() == EnqueueType.NEW_ENQUEUE_IMMEDIATE);
    }

    /**
     * Queue entry for one task; identity for remove and lookup is the download id alone, while
     * type and index only drive ordering.
     */
    private class PluginInfo {
        /**
         * Holds an EnqueueType ordinal.
         */
        int mType;
        int mIndex;
        int mId;
        DownloadTask mDownloadTask;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PluginInfo that = (PluginInfo) o;
            if (mId != that.mId) return false;
            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mId);
        }

        @Override
        public String toString() {
            return "PluginInfo{" +
                    "type=" + mType +
                    ", index=" + mIndex +
                    ", id=" + mId +
                    "}";
        }
    }

    /**
     * Result of getPluginState: which task to act on and whether to start or pause it.
     */
    private class PluginState {
        public PluginState(DownloadTask downloadTask, int state) {
            mTask = downloadTask;
            mState = state;
        }

        DownloadTask mTask;
        int mState;
    }
}

/*
 * Singleton link between Java callers and native download functions. startAsync registers a
 * DownloadConfig under an id derived from the url and file path, and progress and final results
 * then reach private callbacks that look up the config by that id. The final callback removes the
 * entry, so each registration gets at most one final event, and any later progress for that id is
 * dropped. Queries use a separate map of QueryConfig entries in the same way. Both HashMaps are
 * guarded by synchronizing on the map itself, and cancel and query calls made on the main thread
 * run on a cached thread pool.
 */
package com.garsatro.cppttnetdownloader;

import android.util.Log;

import com.bytedance.bpea.transmit.hook.ExecutorsHook;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class GarsaTro{

    private static final String TAG="dltag";
    /**
     * Codes compared with errorCode in onCallback; any other value is reported as a failure.
     */
    private static final int TTNET_DOWNLOAD_SUCCESS = 1;
    private static final int TTNET_DOWNLOAD_CANCEL_SUCCESS = 3;
    private static final int TTNET_DOWNLOAD_SUSPEND_SUCCESS = 5;
    private static final int TTNET_DOWNLOAD_DELETE_SUCCESS = 6;
    /**
     * Passed to onFailed when startAsync finds the id already registered.
     */
    private static final int DOWNLOAD_TASK_DUPLICATE = 1000;
    public static final int TTNET_DOWNLOAD_ID_INVALID = 0;

    private static volatile GarsaTro instance;

    /**
     * Entries are added by startAsync and removed by onCallback, so a suspended, canceled or
     * finished id can be started again.
     */
    private HashMap<Long, DownloadConfig> configMap = new HashMap<>();
    /**
     * put replaces any earlier entry, so if a second query for the same url and path is issued
     * before a result arrives, only the newer callback is called.
     */
    private HashMap<Long, QueryConfig> queryConfigMap = new HashMap<>();
    private ExecutorService downloaderThreadPool = ExecutorsHook.newCachedThreadPool();

    private native long startTask(DownloadConfig config, String [] headers, int headers_len);
    private native void suspendTask(long id);
    private native void cancelTask(long id, String url, String filePath);
    private native void queryTask(String url, String filePath);
    private native long getDownloadIdCommon(String url, String filePath, String key);

    private native void init();

    static {
        // A load failure is only printed; calls to the native methods then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("GarsaTroCrossPlatform");
        } catch(Throwable th) {
            th.printStackTrace();
        }
    }

    public static GarsaTro getInstance() {
        // The volatile read skips the lock once the instance exists.
        if (instance == null) {
            synchronized (GarsaTro.class) {
                if (instance == null) {
                    GarsaTro created = new GarsaTro();
                    // init runs under the class lock, once, before the instance is published.
                    created.init();
                    instance = created;
                }
            }
        }

        return instance;
    }

    private static boolean checkConfig(DownloadConfig config){
        // Context, key and headers are not checked.
        if(config == null || config.getUrl() == null || config.getNoDBFilePath() == null || config.getCallback() == null){
            return false;
        }
        return true;
    }

    //回调java层，也就是业务层
    private void onCallback(long downloadId, String url, String filePath, long downloadedLen, long totalLen, int errorCode, String errorMsg){
        Log.d(TAG, "java onCallback");

        DownloadConfig config;
        
        synchronized (configMap) {
            // remove, not get: a final event ends the registration, so a second final report for
            // the id finds nothing and is ignored.
            config = configMap.remove(downloadId);
        }
        
        if (config != null) {
            ResultInfo resultInfo = new ResultInfo(downloadId, url, filePath, downloadedLen, totalLen, errorCode, errorMsg);
            // Example: code 3 or 6 goes to onCanceled, 5 to onSuspended, 1 to onSucceeded, and
            // 1000 or any other value to onFailed.
            switch (errorCode) {
                case TTNET_DOWNLOAD_SUSPEND_SUCCESS:
                    config.getCallback().onSuspended(resultInfo);
                    break;
                case TTNET_DOWNLOAD_CANCEL_SUCCESS:
                case TTNET_DOWNLOAD_DELETE_SUCCESS:
                    config.getCallback().onCanceled(resultInfo);
                    break;
                case TTNET_DOWNLOAD_SUCCESS:
                    config.getCallback().onSucceeded(resultInfo);
                    break;
                default:
                    config.getCallback().onFailed(resultInfo);
                    break;
            }
        }
    }

    private void onProgressCallback(long downloadId, long downloadedLen, long totalLen, long cur_speed){
        Log.d(TAG, "java onProgressCallback");
        DownloadConfig config;

        synchronized (configMap) {
            // get rather than remove, so progress keeps arriving until the final callback clears
            // the entry.
            config = configMap.get(downloadId);
        }
        
        if (config != null) {
            config.getCallback().onProgressCallback(downloadId, downloadedLen, totalLen, cur_speed);
        }
    }

    //查询回调
    private void onQueryCallback(long downloadId, int status, long downloadedLen, long totalLen){
        Log.d(TAG, "downloadId="+downloadId +",code="+status+",downloadedLen="+downloadedLen+",totalLen="+totalLen);
        QueryConfig config;
        synchronized (queryConfigMap) {
            config = queryConfigMap.remove(downloadId);
        }
        
        if (config != null) {
            ResultInfo resultInfo = new ResultInfo(downloadId, config.url, config.filePath, downloadedLen, totalLen, status, "");
            config.queryCallback.onQueryCallback(resultInfo);
        }
    }

    public long startAsync(DownloadConfig config) {
        if(!checkConfig(config)) {
            return TTNET_DOWNLOAD_ID_INVALID;
        }

        // The id depends only on url and file path, with an empty key, so two configs naming the
        // same pair clash even if their keys differ.
        long downloadId = getDownloadIdCommon(config.getUrl(), config.getNoDBFilePath(), "");
        synchronized (configMap) {
            // The check and the put share one lock, so two concurrent starts for the same pair
            // cannot both register.
            if (configMap.containsKey(downloadId)) {
                // Runs on the caller's thread while the configMap lock is held.
                config.getCallback().onFailed(new ResultInfo(downloadId, config.getUrl(), config.getNoDBFilePath(), 0, 0, DOWNLOAD_TASK_DUPLICATE, ""));

                return TTNET_DOWNLOAD_ID_INVALID;
            }
            configMap.put(getDownloadIdCommon(config.getUrl(), config.getNoDBFilePath(), ""), config);
        }
        
        // getHeaders() is never null, and its length is always even.
        return startTask(config, config.getHeaders(), config.getHeaders().length);
    }

    public void suspendAsync(long downloadId) {
        // Runs on the caller's thread in every case, unlike cancel and query.
        suspendTask(downloadId);
    }

    //取消 no_db_file 下载任务，主线程调用时转到线程池执行
    public void cancelAsyncNoDB(String url, String nodbFileFullPath) {
        // On the main thread, the native cancel is moved to the pool; on any other thread it runs
        // right here.
        if (Utils.isMainThread()) {
            downloaderThreadPool.execute(() -> {
                cancelTask(getDownloadIdCommon(url, nodbFileFullPath, ""), url, nodbFileFullPath);
            });
        } else {
            cancelTask(getDownloadIdCommon(url, nodbFileFullPath, ""), url, nodbFileFullPath);
        }
    }

    //查询正在下载或者已经下载完的任务,异步回调
    public void queryAsyncNoDB(String url, String nodbFileFullPath, AbsCallback callback) {
        long downloadId = getDownloadIdCommon(url, nodbFileFullPath, "");
        QueryConfig qc = new QueryConfig(url, nodbFileFullPath, callback);

        // Registered before the query is issued, so a result for this id can find its callback.
        synchronized (queryConfigMap) {
            queryConfigMap.put(downloadId, qc);
        }

        if (Utils.isMainThread()) {
            downloaderThreadPool.execute(() -> {
                queryTask(url, nodbFileFullPath);
            });
        } else {
            queryTask(url, nodbFileFullPath);
        }
    }

    /**
     * Keeps the url and path so onQueryCallback can fill in a ResultInfo, since the query result
     * carries only the id and lengths.
     */
    private class QueryConfig {
        public String url;
        public String filePath;
        AbsCallback queryCallback;
        QueryConfig(String url, String nodbFileFullPath, AbsCallback callback) {
            this.url = url;
            this.filePath = nodbFileFullPath;
            queryCallback = callback;
        }
    }
}

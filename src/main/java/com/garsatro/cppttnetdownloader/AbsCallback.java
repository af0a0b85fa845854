/*
 * Base listener whose methods do nothing, so a subclass overrides only the download, progress,
 * suspend or query events it needs.
 */
package com.garsatro.cppttnetdownloader;

public abstract class AbsCallback {
    public void onSucceeded(ResultInfo resultInfo) {}
    public void onFailed(ResultInfo resultInfo) {}
    public void onCanceled(ResultInfo resultInfo) {}
    public void onProgressCallback(long downloadId, long downloadedLen, long totalLen, long speed) {}
    public void onSuspended(ResultInfo resultInfo) {}

    public void onQueryCallback(ResultInfo resultInfo) {}
}

/*
 * Stand-in for one event-log SDK instance (not served by any registry): the app it logs for, its
 * plug-ins, the running event index, the current user and the server session, the account
 * callback and the A/B versions by user.
 */
package com.bytedance.applog;

import android.content.Context;

import com.bytedance.applog.engine.Session;
import com.bytedance.applog.monitor.MonitorHelper;
import com.bytedance.applog.plugin.PluginManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AppLogInstance implements IAppLogInstance {
    private final Context context;
    private final String appId;
    private final PluginManager pluginManager = new PluginManager();
    private final MonitorHelper monitorHelper = new MonitorHelper();
    private final AtomicLong eventIndex = new AtomicLong();
    private final Session session = new Session();
    private final ConcurrentHashMap<String, String> abSdkVersions = new ConcurrentHashMap<>();
    private volatile long userId;
    private volatile String userUniqueId;
    private volatile IBDAccountCallback accountCallback;

    public AppLogInstance(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        AppLogHelper.register(this);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public MonitorHelper getMonitorHelper() {
        return monitorHelper;
    }

    /** The index of the next event, counting from 1. */
    public long getNextEventIndex() {
        return eventIndex.incrementAndGet();
    }

    public void setUser(long userId, String userUniqueId) {
        this.userId = userId;
        this.userUniqueId = userUniqueId;
    }

    public long getUserIdLong() {
        return userId;
    }

    public String getUserUniqueID() {
        return userUniqueId;
    }

    public void setBDAccountCallback(IBDAccountCallback callback) {
        this.accountCallback = callback;
    }

    public IBDAccountCallback getBDAccountCallback() {
        return accountCallback;
    }

    public Session getSession() {
        return session;
    }

    public void setAbSdkVersion(String userId, String version) {
        abSdkVersions.put(userId, version);
    }

    public String getAbSdkVersion(String userId) {
        return userId == null ? null : abSdkVersions.get(userId);
    }
}

/*
 * Stand-in for TTNet's ITTNetDepend (not served by any registry): what the host app supplies to
 * TTNet (TTNetInit.setTTNetDepend). The stand-in asks it for the TNC config servers
 * (getConfigServers) and tells it when a TNC config arrives (onNetConfigUpdate).
 */
package com.bytedance.ttnet;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public interface ITTNetDepend {
    Context getContext();

    int getAppId();

    Map<String, String> getTTNetServiceDomainMap();

    int checkHttpRequestException(Throwable e, String[] failedUrls);

    String executeGet(int timeoutMs, String url) throws Exception;

    String getProviderString(Context context, String key, String def);

    void saveMapToProvider(Context context, Map<String, ?> paramsMap);

    int getProviderInt(Context context, String valueName, int valueType);

    boolean isCronetPluginInstalled();

    boolean isPrivateApiAccessEnabled();

    void onNetConfigUpdate(JSONObject tncData, boolean appInfoChanged);

    void mobOnEvent(Context context, String tag, String event, JSONObject params);

    Map<String, String> getHostReverseMap();

    String getHostSuffix();

    String getCdnHostSuffix();

    String getApiIHostPrefix();

    String getShareCookieMainDomain();

    String[] getConfigServers();

    ArrayList<String> getCookieFlushPathList();

    void onShareCookieConfigUpdated(String sharePathArray);

    void onAppConfigUpdated(Context context, JSONObject appConfigRemote);

    void onColdStartFinish();

    void monitorLogSend(String type, JSONObject info);
}

/*
 * Stand-in for TTNet's TNCManager (not served by any registry): keeps the current TNC config
 * (JSON {"data": {...}}) and its etag, and dispatches URLs by it: the host of a URL is replaced by
 * the target that data.ttnet_dispatch_actions[*].param.strategy_info names for it. A config comes
 * from the Cronet depend's default (getGetDomainDefaultJSON) at init, from the config servers that
 * ITTNetDepend.getConfigServers names (GET <server>/tnc/config, with getTNCRequestHeader; the
 * system property ttnet.tnc.servers, comma separated, takes their place), or from
 * SsCronetHttpClient.notifyStoreRegionUpdated. The TNC sandbox may stop a TNC request or
 * response. Each new config goes to the Cronet depend's onServerConfigUpdated and to
 * ITTNetDepend.onNetConfigUpdate.
 */
package com.bytedance.ttnet.tnc;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.ttnet.ITTNetDepend;
import com.bytedance.ttnet.TTNetInit;
import com.bytedance.ttnet.cronet.AbsCronetDependAdapter;
import com.bytedance.ttnet.retrofit.SsRetrofitClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TNCManager {
    public static final String CONFIG_PATH = "/tnc/config";

    private static final TNCManager INSTANCE = new TNCManager();

    private volatile ITncSandBox tncSandbox;
    private volatile String etag;
    private volatile JSONObject data;

    public interface ITncSandBox {
        boolean isTncRequestProceed(String method, String url, List<Header> requestHeaders, String body);

        boolean isTncResponseProceed(String method, String url, List<Header> responseHeaders, String body);
    }

    public static TNCManager getInstance() {
        return INSTANCE;
    }

    public void setTncSandbox(ITncSandBox sandbox) {
        tncSandbox = sandbox;
    }

    public String getEtag() {
        return etag;
    }

    /** Takes a TNC config (JSON text) and tells the depends; false (dropped) if it is not JSON. */
    public boolean onConfigReceived(String configJson, String configEtag) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(configJson);
        } catch (Exception e) {
            return false;
        }
        synchronized (this) {
            etag = configEtag;
            data = parsed.optJSONObject("data");
        }
        AbsCronetDependAdapter adapter = TTNetInit.getCronetDepend();
        if (adapter != null) adapter.onServerConfigUpdated(configJson);
        ITTNetDepend depend = TTNetInit.getTTNetDepend();
        if (depend != null) depend.onNetConfigUpdate(data != null ? data : parsed, false);
        return true;
    }

    /** The URL with its host replaced as the current config says; the URL itself otherwise. */
    public String dispatchUrl(String url) {
        HttpUrl parsed = url != null ? HttpUrl.parse(url) : null;
        JSONObject current = data;
        if (parsed == null || current == null) return url;
        JSONArray actions = current.optJSONArray("ttnet_dispatch_actions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.optJSONObject(i);
            JSONObject param = action != null ? action.optJSONObject("param") : null;
            JSONObject strategy = param != null ? param.optJSONObject("strategy_info") : null;
            String target = strategy != null ? strategy.optString(parsed.host(), "") : "";
            if (!target.isEmpty()) {
                return parsed.newBuilder().host(target).build().toString();
            }
        }
        return url;
    }

    /** Asks the config servers in turn until one gives a config. */
    public void fetchFromConfigServers(ITTNetDepend depend, AbsCronetDependAdapter adapter) {
        String override = System.getProperty("ttnet.tnc.servers");
        String[] servers = override != null ? override.split(",") : depend != null ? depend.getConfigServers() : null;
        if (servers == null) return;
        Map<String, String> extraHeaders = adapter != null ? adapter.getTNCRequestHeader() : null;
        for (String server : servers) {
            if (server == null || server.trim().isEmpty()) continue;
            String base = server.contains("://") ? server.trim() : "https://" + server.trim();
            HttpUrl url = HttpUrl.parse(base + CONFIG_PATH);
            if (url != null && fetch(url.toString(), extraHeaders)) return;
        }
    }

    private boolean fetch(String url, Map<String, String> extraHeaders) {
        List<Header> requestHeaders = new ArrayList<>();
        Request.Builder request = new Request.Builder().url(url);
        if (extraHeaders != null) {
            for (Map.Entry<String, String> e : extraHeaders.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) continue;
                requestHeaders.add(new Header(e.getKey(), e.getValue()));
                request.addHeader(e.getKey(), e.getValue());
            }
        }
        ITncSandBox sandbox = tncSandbox;
        if (sandbox != null && !sandbox.isTncRequestProceed("GET", url, requestHeaders, null)) return false;
        try (Response response = SsRetrofitClient.okHttpClient().newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) return false;
            String text = body.string();
            List<Header> responseHeaders = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            if (sandbox != null && !sandbox.isTncResponseProceed("GET", url, responseHeaders, text)) return false;
            return onConfigReceived(text, response.header("x-ss-etag"));
        } catch (Exception e) {
            return false;
        }
    }
}

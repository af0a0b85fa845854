/*
 * Extends AbsCronetDependAdapter with a smaller set of overrides than CronetDependAdapter.
 * Identity and version values come from AppLog and VEConfig. inject registers the shared INSTANCE
 * both as the Cronet depend adapter and as the app-provider adapter. TNC request headers take the
 * same path as in CronetDependAdapter: a native cookie becomes a Cookie header, and a woven hook
 * adds the sandbox dataflow header while sandbox networking is enabled. Server config updates go
 * to the base class, DispatchManager and Npth, but not to the compliance debug tool.
 */
package com.bytedance.lvpro.network;

import com.bytedance.applog.AppLog;
import com.bytedance.lvpro.jni_bridge.NativeProxy;
import com.bytedance.lvpro.ttp.NpthConfigManager;
import com.bytedance.lvpro.ve_config.VEConfig;
import com.bytedance.privacy.basics.ILogInject;
import com.bytedance.privacy.dispatch.DispatchManager;
import com.bytedance.privacy.sandbox.SandboxManager;
import com.bytedance.privacy.sandbox.api.config.SandboxConfig;
import com.bytedance.privacy.sandbox.channel.network.NetworkManager;
import com.bytedance.ttnet.cronet.AbsCronetDependAdapter;

import java.util.HashMap;
import java.util.Map;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

import org.chromium.CronetAppProviderManager;
import org.chromium.CronetDependManager;

public class CronetDependencyAdapter extends AbsCronetDependAdapter {
    /**
     * Created eagerly when the class loads; inject hands this same object to both managers.
     */
    public static CronetDependencyAdapter INSTANCE = new CronetDependencyAdapter();
    private static final INativeInterfaceProvider sNativeInterface =
            NativeProxy.create(INativeInterfaceProvider.class);

    public static void inject() {
        CronetDependManager.inst().setAdapter(CronetDependencyAdapter.INSTANCE);
        CronetAppProviderManager.inst().setAdapter(CronetDependencyAdapter.INSTANCE);
    }

    @Override
    public boolean loggerDebug() {
        return VEConfig.isDeveloperModuleAccessPrivate();
    }

    @Override
    public void onServerConfigUpdated(String config) {
        super.onServerConfigUpdated(config);
        DispatchManager.INSTANCE.onServerConfigUpdated();
        // getGetDomainDefaultJSON is not overridden in this class, so newConfig holds the
        // inherited default rather than the incoming config.
        String newConfig =  getGetDomainDefaultJSON();
        // True for any config that differs from the default; a null config throws
        // NullPointerException here, after the base class and DispatchManager have already run.
        Boolean configUpdated = !config.equals(newConfig);
        NpthConfigManager.INSTANCE.onServerConfigUpdated(configUpdated);
    }

    @Override
    public String getUserId() {
        return AppLog.getUserID();
    }

    @Override
    public String getDeviceId() {
        return AppLog.getDid();
    }

    @Override
    public String getAppId() {
        return VEConfig.getAppId();
    }

    @Override
    public String getAppName() {
        return VEConfig.getAppName();
    }

    @Override
    public String getChannel() {
        return VEConfig.getChannelName();
    }

    @Override
    public String getVersionCode() {
        return VEConfig.getVersionCode();
    }

    // Woven hook: adds the sandbox dataflow header to the TNC request headers when enabled.
    @Insert("getTNCRequestHeader")
    @TargetClass(value = "com.bytedance.ttnet.cronet.AbsCronetDependAdapter", scope = Scope.ALL_SELF)
    public static Map com_bytedance_lvpro_network_CronetDependencyAdapter_com_bytedance_privacy_sandbox_channel_network_hook_NetworkLancet_getTNCRequestHeader(CronetDependencyAdapter adapter) {
        Map<String, String> headers = null;
        try {
            // The body returns a Cookie header map, or null when the cookie is empty.
            headers = adapter.CronetDependencyAdapter__getTNCRequestHeader$___twin___();
            if (NetworkManager.INSTANCE.sandboxNetworkEnable()) {
                // A fresh copy, so the body's map is not modified; with a null body result only
                // the dataflow header is present.
                Map<String, String> newHeaders = new HashMap<>();
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        newHeaders.put(entry.getKey(), entry.getValue());
                    }
                }
                newHeaders.put("x-tt-dataflow-id", "738197762");

                SandboxConfig sandboxConfig = SandboxManager.INSTANCE.getConfig$sandbox_impl_release();
                if (sandboxConfig != null) {
                    ILogInject logger = sandboxConfig.getLog();
                    if (logger != null) {
                        logger.d("Sandbox_LOG-NetworkLancet", "getTNCRequestHeader: newHeaders=" + newHeaders);
                    }
                }
                return newHeaders;
            }
        } catch (Exception e) {
            SandboxConfig sandboxConfig = SandboxManager.INSTANCE.getConfig$sandbox_impl_release();
            if (sandboxConfig != null) {
                ILogInject logger = sandboxConfig.getLog();
                if (logger != null) {
                    logger.e("Sandbox_LOG-NetworkLancet", "getTNCRequestHeader error: " + e);
                }
            }
            e.printStackTrace();
        }
        return headers;
    }

    public Map<String, String> CronetDependencyAdapter__getTNCRequestHeader$___twin___() {
        // Used without a null check; a null cookie throws inside the hook's try block and is
        // logged there.
        String cookie = sNativeInterface.nativeGetTncCookie();
        if (!cookie.isEmpty()) {
            Map<String, String> header = new HashMap<>();
            header.put("Cookie", cookie);
            return header;
        }

        return null;
    }

    @Override
    public Map getTNCRequestHeader() {
        // Routes through the hook so the sandbox header is applied.
        return com_bytedance_lvpro_network_CronetDependencyAdapter_com_bytedance_privacy_sandbox_channel_network_hook_NetworkLancet_getTNCRequestHeader(this);
    }

    @Override
    public void sendAppMonitorEvent(String category, String logType) {
    }
}

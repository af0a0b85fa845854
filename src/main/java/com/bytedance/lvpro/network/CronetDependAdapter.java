/*
 * Supplies Cronet/TTNet with app identity, device and version values, the default TNC config and
 * region hints, by extending AbsCronetDependAdapter. inJect registers the shared INSTANCE both as
 * the depend adapter and as the app-provider adapter. TNC request headers start from a cookie
 * fetched through a native interface built with NativeProxy. They then pass through a woven hook
 * that, while sandbox networking is on, copies them and adds a dataflow id header. Server config
 * updates and network-quality callbacks go to the base class first, then to other managers and to
 * an optional NQLObserver.
 */
package com.bytedance.lvpro.network;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.lvpro.jni_bridge.NativeProxy;
import com.bytedance.lvpro.ttp.NpthConfigManager;
import com.bytedance.lvpro.ttp.helper.PhoneInfoManager;
import com.bytedance.lvpro.ve_config.VEConfig;
import com.bytedance.privacy.basics.ILogInject;
import com.bytedance.privacy.debug.ComplianceDebugTool;
import com.bytedance.privacy.dispatch.DispatchManager;
import com.bytedance.privacy.sandbox.SandboxManager;
import com.bytedance.privacy.sandbox.api.config.SandboxConfig;
import com.bytedance.privacy.sandbox.channel.network.NetworkManager;
import com.bytedance.ttnet.cronet.AbsCronetDependAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Insert;
import me.ele.lancet.base.annotations.TargetClass;

import org.chromium.CronetAppProviderManager;
import org.chromium.CronetDependManager;

public class CronetDependAdapter extends AbsCronetDependAdapter {
    private Context mContext;
    /**
     * One static proxy shared by all instances; in this class only the TNC cookie call goes
     * through it.
     */
    private static final INativeInterfaceProvider sNativeInterface =
            NativeProxy.create(INativeInterfaceProvider.class);
    /**
     * Receives network-quality updates after the base class has handled them: a level, or RTT with
     * downstream and upstream throughput in kbps.
     */
    public interface NQLObserver {
        public void onNQLUpdated(int level);
        void onRttAndThroughputUpdated(int rtt, int downstreamThroughputKbps,
                int upstreamThroughputKbps);
    }

    /**
     * Holds a single observer: setting a new one replaces the old one, and null turns forwarding
     * off.
     */
    private NQLObserver mNqlObserver;
    public void setNQLObserver(NQLObserver observer) {
        mNqlObserver = observer;
    }

    /**
     * Built with the no-argument constructor, so its mContext is null and getCarrierRegion returns
     * an empty string for this instance.
     */
    public static CronetDependAdapter INSTANCE = new CronetDependAdapter();

    public CronetDependAdapter() {
    }

    /**
     * Only instances built with a context can report a carrier region.
     */
    public CronetDependAdapter(Context context) {
        mContext = context;
    }

    /**
     * Both managers receive the same INSTANCE, so state set on it, such as the NQL observer, is
     * seen through both registrations.
     */
    public static void inJect() {
        CronetDependManager.inst().setAdapter(CronetDependAdapter.INSTANCE);
        CronetAppProviderManager.inst().setAdapter(CronetDependAdapter.INSTANCE);
    }

    @Override
    public void onServerConfigUpdated(String tncConfigJson) {
        // The base class handles the config first, then DispatchManager, Npth (a config other than
        // the default counts as a remote update) and the debug tool are notified.
        super.onServerConfigUpdated(tncConfigJson);
        DispatchManager.INSTANCE.onServerConfigUpdated();
        // tncConfigJson must not be null, or this line throws NullPointerException after the base
        // class has already handled the config.
        NpthConfigManager.INSTANCE.onServerConfigUpdated(!tncConfigJson.equals(getGetDomainDefaultJSON()));
        ComplianceDebugTool.INSTANCE.onTncConfigUpdated(tncConfigJson);
    }

    @Override
    public boolean loggerDebug() {
        return VEConfig.isDeveloperModuleAccessPrivate();
    }

    // Woven hook: adds the sandbox dataflow header to the TNC request headers when enabled.
    @Insert("getTNCRequestHeader")
    @TargetClass(value = "com.bytedance.ttnet.cronet.AbsCronetDependAdapter", scope = Scope.ALL_SELF)
    public static Map com_bytedance_lvpro_network_CronetDependAdapter_com_bytedance_privacy_sandbox_channel_network_hook_NetworkLancet_getTNCRequestHeader(CronetDependAdapter adapter) {
        Map<String, String> headers = null;
        try {
            // Calls the undecorated body; it returns null when the native cookie is empty.
            headers = adapter.CronetDependAdapter__getTNCRequestHeader$___twin___();
            if (NetworkManager.INSTANCE.sandboxNetworkEnable()) {
                // Copies into a new map so the map returned by the body is left unchanged; a null
                // result gives a map holding only the dataflow header.
                Map<String, String> newHeaders = new HashMap<>();
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        newHeaders.put(entry.getKey(), entry.getValue());
                    }
                }
                // Overwrites any header already present under this name.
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

    public Map<String, String> CronetDependAdapter__getTNCRequestHeader$___twin___() {
        // The cookie is used without a null check; a null from native would throw
        // NullPointerException, which the hook catches.
        String cookie = sNativeInterface.nativeGetTncCookie();
        if (!cookie.isEmpty()) {
            Map<String, String> header = new HashMap<>();
            header.put("Cookie", cookie);
            return header;
        }
        // Null rather than an empty map when there is no cookie.
        return null;
    }

    @Override
    public Map getTNCRequestHeader() {
        // Every caller of this override goes through the hook, so the sandbox header rule applies.
        return com_bytedance_lvpro_network_CronetDependAdapter_com_bytedance_privacy_sandbox_channel_network_hook_NetworkLancet_getTNCRequestHeader(this);
    }

    @Override
    public String getDeviceId() {
        return AppLog.getDid();
    }

    @Override
    public String getUserId() {
        return AppLog.getUserID();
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
    @Override
    public String getVersionName() {
        // Returns the version code value, the same value as getVersionCode, getUpdateVersionCode
        // and getManifestVersionCode.
        return VEConfig.getVersionCode();
    }

    @Override
    public String getUpdateVersionCode() {
        return VEConfig.getVersionCode();
    }

    @Override
    public String getManifestVersionCode() {
        return VEConfig.getVersionCode();
    }

    @Override
    public String getCarrierRegion() {
        // Reads the SIM country through PhoneInfoManager; an empty string is returned when no
        // context was given.
        if (mContext != null) {
            return PhoneInfoManager.INSTANCE.getSimCountry(mContext);
        }
        return "";
    }

    @Override
    public ArrayList<byte[]> getOpaqueData() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public void sendAppMonitorEvent(String eventName, String events) {
    }

    @Override
    public void onNetworkQualityLevelChanged(int level) {
        // The base class handles the level first; then the observer, if set, gets the same level.
        super.onNetworkQualityLevelChanged(level);
        if (mNqlObserver != null) {
            mNqlObserver.onNQLUpdated(level);
        }
    }

    @Override
    public void onNetworkQualityRttAndThroughputNotified(
            int rttMs,
            int downstreamThroughputKbps,
            int upstreamThroughputKbps) {
        // Same order as the level callback: base class first, then the observer.
        super.onNetworkQualityRttAndThroughputNotified(
                rttMs, downstreamThroughputKbps, upstreamThroughputKbps);
        if (mNqlObserver != null) {
            mNqlObserver.onRttAndThroughputUpdated(
                    rttMs, downstreamThroughputKbps, upstreamThroughputKbps);
        }
    }

    @Override
    public String getGetDomainDefaultJSON() {
        // Also serves as the reference in onServerConfigUpdated: a config equal to this string is
        // not reported to Npth as a remote update.
        return InitTTNetHelper.getDefaultTNCConfig();
    }

    @Override
    public List<String> getAbSdkVersion() {
        return new ArrayList<>();
    }

    @Override
    public String getAppInitialRegionInfo() {
        // Fixed key=value pairs separated by semicolons, with xx as every value.
        return "carrierregion=xx;mccmnc=xx;sysregion=xx;appregion=xx";
    }

    @Override
    public long getAppStartTime() {
        return 0;
    }

    @Override
    public boolean getLazyInitCronetIPC() {
        return false;
    }

    @Override
    public boolean getOptInit() {
        return true;
    }

    @Override
    public boolean getOptNqeDefault() {
        return true;
    }

    @Override
    public boolean getOptNqePersist() {
        return true;
    }

    @Override
    public String getStoreIdcRuleJSON() {
        // update_store_idc_path_list holds request path patterns and add_store_idc_host_list holds
        // host patterns, both using * as a wildcard; the string is built anew on each call.
        String json = "{\"update_store_idc_path_list\":[\"/service/*/device_register/\",\"/service/*/device_register_only/\"," + "\"/passport/web/auth/login*\",\"/passport/web/auth/bind_with_email_login*\",\"/passport/account/info/v2*\",\"/passport/token/beat/v2*\",\"/passport/web/logout*\"," + "\"/passport/web/auth/bind*\",\"/passport/web/auth/authorize*\",\"/passport/web/cancel/confirm*\",\"/passport/web/cancel/login*\",\"/passport/web/cancel/user_check*\"," + "\"/passport/transfer/token_auth*\",\"/passport/web/transfer/get_token*\",\"/passport/web/region*\"],\"add_store_idc_host_list\":[\"passport-api*.videoapi.example\",\"editor-api-*.videoapi.example\",\"editor16-normal-us-ttp.videoapi-us.example\",\"passport16-normal-us-ttp.videoapi-us.example\"]}";
        return json;
    }

}

/*
 * Connects AppLog's device registration to native code by registering an IDataObserver and then
 * starting AppLog through AppLogMgr. Loaded ids and remote id updates are logged and passed to the
 * native device_register module through a proxy of IDeviceRegisterNative. Remote config, A/B
 * config and vid changes are only logged.
 */
package com.bytedance.lvpro.device_register;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.lvpro.applog.AppLogMgr;
import com.bytedance.lvpro.jni_bridge.NativeProcedure;
import com.bytedance.lvpro.jni_bridge.NativeProxy;

import java.util.logging.Logger;

import org.json.JSONObject;

public class InitDeviceRegisterHelper {
    private static final Logger log = Logger.getLogger(InitDeviceRegisterHelper.class.getName());

    public static void initDeviceRegister(Context context, String appKey, String channel, String appName) {
        log.info("initDeviceRegister: appId = " + appKey + ", appChannel = " + channel + ", appName = " + appName);

        // Added before AppLogMgr.init so the observer is in place when AppLog starts. A new
        // observer is added on every call, even though AppLogMgr.init acts only once, so calling
        // this twice forwards each callback twice.
        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String did, String iid, String ssid) {
                log.info("[DeviceRegister] onIdLoaded: did = " + did + ", iid = " + iid + ", ssid = " + ssid);
                // A new proxy is created on each callback rather than kept in a field.
                NativeProxy.create(IDeviceRegisterNative.class).OnIdLoaded(did, iid, ssid);
            }

            @Override
            public void onRemoteIdGet(boolean isUpdated, String oldDeviceId, String newDeviceId, String oldInstallId, String newInstallId, String oldSsId, String newSsId) {
                log.info("[DeviceRegister] onRemoteIdGet: changed = " + isUpdated + ", oldDid = " + oldDeviceId + ", newDid = " + newDeviceId + ", oldIid = " + oldInstallId + ", newIid = " + newInstallId + ", oldSsid = " + oldSsId + ", newSsid = " + newSsId);
                // Passes the changed flag and the old and new values of all three ids to native in
                // the same order they arrive.
                NativeProxy.create(IDeviceRegisterNative.class).OnRemoteIdGet(isUpdated, oldDeviceId, newDeviceId, oldInstallId, newInstallId, oldSsId, newSsId);
            }

            @Override
            public void onRemoteConfigGet(boolean isUpdated, JSONObject config) {
                log.info("[DeviceRegister] onRemoteConfigGet: changed = " + isUpdated + ", config = " + config);
            }

            @Override
            public void onRemoteAbConfigGet(boolean isUpdated, JSONObject config) {
                log.info("[DeviceRegister] onRemoteAbConfigGet: changed = " + isUpdated + ", abConfig = " + config);
            }

            @Override
            public void onAbVidsChange(String vids, String extVids) {
                log.info("[DeviceRegister] onAbVidsChange: vids = " + vids + ", extVids = " + extVids);
            }
        });

        // Returns at once if AppLog is already initialized, which leaves the observer above as the
        // only effect of this call.
        AppLogMgr.init(context, appKey, channel, appName);
    }

    /**
     * Each method maps to a native callback through the module and name given in its annotation.
     */
    private interface IDeviceRegisterNative {
        @NativeProcedure(module = "device_register", name = "nativeCbOnIdLoaded")
        void OnIdLoaded(String deviceId, String installId, String ssId);

        @NativeProcedure(module = "device_register", name = "nativeCbOnRemoteIdGet")
        void OnRemoteIdGet(boolean isUpdated, String oldDeviceId, String newDeviceId, String oldInstallId, String newInstallId, String oldSsId, String newSsId);
    }

}

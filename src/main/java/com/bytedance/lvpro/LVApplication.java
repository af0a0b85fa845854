package com.bytedance.lvpro;

import android.app.Application;
import android.content.Context;

import com.bytedance.lvpro.device_register.InitDeviceRegisterHelper;
import com.bytedance.lvpro.ttp.AppContext;
import com.bytedance.lvpro.ttp.infrastructure.base.ModuleCommon;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.privacy.region.RegionManager;

/**
 * The app's start: runs the initialisers of the privacy and security layer in the order that
 * their code gives (attachBaseContext first, then onCreate).
 */
public class LVApplication extends Application {

    /** The layer's SDKs are process-wide: their start runs once per process. */
    private static boolean started;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Before any SDK init or getter (the SDKs' own order).
        RegionManager.INSTANCE.preInitInAttachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (started) {
            return;
        }
        started = true;
        AppContext app = AppContext.INSTANCE;
        ModuleCommon.INSTANCE.init(this, app.getAppName());
        app.setContext(this);
        GlobalConfig.init(this);
        InitDeviceRegisterHelper.initDeviceRegister(this, String.valueOf(app.getAid()), app.getChannel(), app.getAppName());
    }
}

package com.bytedance.lvpro;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.lvpro.cccreator.InitCCCreator;
import com.bytedance.lvpro.sysmon.SystemListener;
import com.bytedance.lvpro.ttp.AppContext;
import com.bytedance.lvpro.ug.UGSdkInitializer;

import org.qtproject.qt.android.bindings.QtActivity;

/**
 * The main activity: hosts the Qt program and does what the layer leaves to the main activity.
 */
public class LVActivity extends QtActivity {

    private SystemListener systemListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context app = getApplicationContext();
        AppContext.init(this, AppContext.INSTANCE.isOutBuild(), AppContext.INSTANCE.getChannel(),
                AppContext.INSTANCE.getSubdivisionId(), AppContext.INSTANCE.getVersion());
        InitCCCreator.loadJniLibrary();
        InitCCCreator.init(app);
        systemListener = new SystemListener(app);
        systemListener.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After this activity's start, as launch_log tracking takes it to be at registration.
        // Attribution itself starts after the privacy consent, which the native host reports.
        AppContext ctx = AppContext.INSTANCE;
        UGSdkInitializer.init(getApplicationContext(), this, String.valueOf(ctx.getAid()), String.valueOf(ctx.getAid()),
                ctx.getVersion(), String.valueOf(ctx.getUpdateVersionCode()), 0, ctx.getAid(), "", ctx.getDeviceId(), false, "lvpro");
    }

    @Override
    protected void onDestroy() {
        if (systemListener != null) {
            systemListener.stop();
        }
        super.onDestroy();
    }
}

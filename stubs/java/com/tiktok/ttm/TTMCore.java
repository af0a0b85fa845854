// Stand-in for the TTMachine core (com.tiktok.ttm), a native rule VM that is not published:
// keeps the configuration it is started with and creates its work directory; the decisions
// themselves come from the pns_ttmachine_adapter stand-in.
package com.tiktok.ttm;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TTMCore {
    private static final TTMCore INSTANCE = new TTMCore();
    private volatile Config config;

    public static TTMCore getInstance() {
        return INSTANCE;
    }

    public synchronized void initTTM(Config config) {
        this.config = config;
        if (config.machineWorkDir != null) {
            new File(config.machineWorkDir, "ttm").mkdirs();
        }
        if (config.metricReporter != null && config.reportEnable) {
            config.metricReporter.invoke("ttm_init", "{\"global_enable\":" + config.globalEnable + "}");
        }
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        public boolean globalEnable;
        public boolean reportEnable;
        public boolean crashDumpEnable;
        public boolean multiInstCacheEnable;
        public int multiInstCacheMaxSize;
        public int multiInstCacheDefaultSize;
        public int timeStaticConfig;
        public int coreBuriedSamplingRate;
        public int generalBuriedSamplingRate;
        public boolean openJniCallOptimize;
        public Function2<String, String, Unit> metricReporter;
        public String machineWorkDir;
    }
}

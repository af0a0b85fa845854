package com.bytedance.applog.plugin;

/**
 * Base of the plug-ins; named after their class unless they say otherwise.
 */
public abstract class AbsPlugin implements IPlugin {
    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}

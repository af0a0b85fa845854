package com.bytedance.ies.abmock;

/** Told on the main thread after new config values were saved. */
public interface ConfigurationCallbacks {
    void onChanged();
}

package com.bytedance.privacy.sandbox.api.active;

import com.bytedance.privacy.sandbox.api.config.SandboxBlockConfig;

/**
 * Told on the sandbox executor whenever the hard-block config is recomputed; the config is null
 * while hard blocking does not apply.
 */
public interface IHardBlockObserver {
    void onConfigUpdate(SandboxBlockConfig config);
}

/*
 * Holds settings as lambdas, so each value is read when invoked, not at construction.
 */
package com.bytedance.privacy.sandbox.api.config

data class SandboxSettingsModel(
    val sandboxEnable: (() -> Boolean),
    val sandboxChannelSwitchConfig: () -> SandboxChannelSwitchConfig,
    val sandboxBlockConfig: () -> SandboxBlockConfig,
    var sandboxModelConfig: () -> SandboxModel,
)

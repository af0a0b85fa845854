package com.bytedance.ies.abmock.datacenter;

/**
 * The host's choices for how config values are read: whether A/B (Libra) values are served from
 * their own repository, and whether erasing checks for the key first.
 */
public interface Provider {
    boolean useLibraConfig();

    boolean isErasePerformanceOptEnable();
}

package com.bytedance.privacy.basics;

import java.util.Map;

/**
 * The host's exception reporter, handed to each SDK through its config. Declared in Java so that
 * the SDKs can pass read-only maps and the host may take a nullable mutable one.
 */
public interface ISlardarInject {
    void reportException(Throwable t, String message, boolean isCore);

    void reportException(Throwable t, String message, boolean isCore, Map<String, String> data, String logType);
}

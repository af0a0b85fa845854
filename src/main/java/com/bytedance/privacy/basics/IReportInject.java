package com.bytedance.privacy.basics;

import java.util.HashMap;

/**
 * The host's event reporter, handed to each SDK through its config. Declared in Java so that the
 * SDKs can pass a HashMap with non-null values and the host may take it as nullable values.
 */
public interface IReportInject {
    void onEvent(String eventName, HashMap<String, Object> argument);
}

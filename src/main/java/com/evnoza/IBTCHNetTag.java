package com.evnoza;

import java.util.Map;

/**
 * Service that supplies the network layer's tag headers.
 */
public interface IBTCHNetTag {
    Map<String, String> getNetTag();
}

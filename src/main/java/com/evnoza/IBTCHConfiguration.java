package com.evnoza;

/**
 * Service through which the host hands its benchmark configuration to this module (see
 * BTCHServiceManager.getConfigurationByService).
 */
public interface IBTCHConfiguration {
    ByteBenchConfiguration getByteBenchConfig();
}

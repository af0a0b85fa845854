package com.evnoza;

/**
 * The benchmark configuration a host supplies through IBTCHConfiguration; a null configuration
 * means the host keeps the module's defaults (BTCHConfigDowngrade).
 */
public class ByteBenchConfiguration {
}

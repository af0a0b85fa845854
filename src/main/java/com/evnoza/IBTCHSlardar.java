package com.evnoza;

/**
 * Service that reports a caught exception to the host's crash monitor.
 */
public interface IBTCHSlardar {
    void onException(Throwable throwable);
}

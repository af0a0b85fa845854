/*
 * Stand-in for the Lynx bridge callback (com.lynx.react.bridge.Callback, Lynx SDK, not served by
 * any registry): a native module hands its result back to the page by invoking it.
 */
package com.lynx.react.bridge;

public interface Callback {
    void invoke(Object... args);
}

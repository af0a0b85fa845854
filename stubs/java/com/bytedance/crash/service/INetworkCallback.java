/*
 * Stand-in for Npth's network callback (not served by any registry): told the transport type
 * ("ttnet") of each upload before it is sent.
 */
package com.bytedance.crash.service;

public interface INetworkCallback {
    void onCallback(String type);
}

/*
 * Stand-in for Npth's request-header provider (not served by any registry): extra headers for each
 * upload, asked with the transport type.
 */
package com.bytedance.crash.service;

import java.util.Map;

public interface IRequestHeaderProvider {
    Map<String, String> getHeader(String type);
}

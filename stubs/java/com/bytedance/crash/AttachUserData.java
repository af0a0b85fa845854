/*
 * Stand-in for Npth's user-data provider (not served by any registry): key-value pairs added to a
 * crash report; null adds nothing.
 */
package com.bytedance.crash;

import java.util.Map;

public interface AttachUserData {
    Map<String, String> getUserData(CrashType crashType);
}

/*
 * Stand-in for Npth's (the crash SDK's) crash kinds (not served by any registry). ALL matches
 * every kind when registering callbacks and user data.
 */
package com.bytedance.crash;

public enum CrashType {
    JAVA, NATIVE, ANR, ENSURE, ALL;

    boolean matches(CrashType registered) {
        return registered == ALL || registered == this;
    }
}

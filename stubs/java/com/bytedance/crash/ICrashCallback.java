/*
 * Stand-in for Npth's crash callback (not served by any registry): told of a crash before the
 * report is sent.
 */
package com.bytedance.crash;

public interface ICrashCallback {
    void onCrash(CrashType crashType, String crashStack, Thread crashThread);
}

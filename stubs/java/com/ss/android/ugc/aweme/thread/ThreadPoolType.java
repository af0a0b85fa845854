// Stand-in for the host framework's thread pool types (com.ss.android.ugc.aweme.thread), not
// published.
package com.ss.android.ugc.aweme.thread;

public enum ThreadPoolType {
    FIXED,
    IO,
    BACKGROUND
}

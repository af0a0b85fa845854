// Stand-in for the host framework's ThreadPoolOptions (com.ss.android.ugc.aweme.thread), not
// published: type, thread count and thread name of a pool.
package com.ss.android.ugc.aweme.thread;

public final class ThreadPoolOptions {
    final ThreadPoolType type;
    final int nThread;
    final String name;

    private ThreadPoolOptions(Builder builder) {
        this.type = builder.type;
        this.nThread = builder.nThread;
        this.name = builder.name;
    }

    public static Builder newBuilder(ThreadPoolType type) {
        return new Builder(type);
    }

    public static final class Builder {
        private final ThreadPoolType type;
        private int nThread = 1;
        private String name = "pool";

        Builder(ThreadPoolType type) {
            this.type = type;
        }

        public Builder nThread(int nThread) {
            this.nThread = nThread;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public ThreadPoolOptions build() {
            return new ThreadPoolOptions(this);
        }
    }
}

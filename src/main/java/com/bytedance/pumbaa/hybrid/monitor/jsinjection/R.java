package com.bytedance.pumbaa.hybrid.monitor.jsinjection;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int web_client_view_status = 2131296772;

        private id() {
        }
    }
}

package com.bytedance.pumbaa.hybrid.monitor.api;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int web_client_webview_identifier = 2131296771;

        private id() {
        }
    }
}

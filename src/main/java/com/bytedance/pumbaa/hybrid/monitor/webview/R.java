package com.bytedance.pumbaa.hybrid.monitor.webview;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int web_client_pre_jump_uri = 2131296773;

        public static final int web_client_first_jump_flag = 2131296774;

        private id() {
        }
    }
}

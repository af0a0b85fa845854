package com.bytedance.pumbaa.hybrid.hook.impl;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int web_client_navigation_url = 2131296770;

        public static final int web_client_dataflow_id = 2131296775;

        public static final int web_client_dataflow_id_monitor = 2131296776;

        private id() {
        }
    }
}

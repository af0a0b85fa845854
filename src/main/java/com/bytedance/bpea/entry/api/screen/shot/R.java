package com.bytedance.bpea.entry.api.screen.shot;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int pns_check_capture_view_flag = 2131296586;

        public static final int pns_view_draw_check_contain_web_view = 2131296588;

        private id() {
        }
    }
}

package com.bytedance.bpea.entry.api.screen.record;

public final class R {
    private R() {
    }

}

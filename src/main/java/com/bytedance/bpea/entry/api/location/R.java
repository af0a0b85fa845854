package com.bytedance.bpea.entry.api.location;

public final class R {
    private R() {
    }

}

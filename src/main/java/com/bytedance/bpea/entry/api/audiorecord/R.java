package com.bytedance.bpea.entry.api.audiorecord;

public final class R {
    private R() {
    }

}

package com.bytedance.bpea.checker.legal;

public final class R {
    private R() {
    }

}

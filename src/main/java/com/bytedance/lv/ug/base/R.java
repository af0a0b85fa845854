package com.bytedance.lv.ug.base;

public final class R {
    private R() {
    }
}

package com.garsatro.cppttnetdownloader;

public final class R {

    private R() {

    }
}

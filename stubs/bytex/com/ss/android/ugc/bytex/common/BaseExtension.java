/*
 * Stand-in for ByteX's BaseExtension (not served by any registry): the Gradle extension object of
 * one transform plug-in, known by its name.
 */
package com.ss.android.ugc.bytex.common;

public abstract class BaseExtension {
    private boolean enable = true;

    /** The name the plug-in's extension block goes by in the build script. */
    public abstract String getName();

    public boolean isEnable() {
        return enable;
    }

    public void enable(boolean enable) {
        this.enable = enable;
    }
}

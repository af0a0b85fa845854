/*
 * A plain mutable holder of the fields that describe a sticker switch; it has no methods or
 * checks.
 */
package com.ss.android.vesdk.filterparam;

/**
 * A sticker (effect) to switch to.
 */
public class VEEffectFilterParam {
    public String effectPath;
    public int stickerId;
    public int reqId;
    public String stickerTag;
    public boolean needReload;
    public boolean isSyncLoadResource;
    public String[] composerTags;
    public float[] composerValues;
}

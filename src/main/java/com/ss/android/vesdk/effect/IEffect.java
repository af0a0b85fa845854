package com.ss.android.vesdk.effect;

/**
 * The recorder's effect interface.
 */
public interface IEffect {
}

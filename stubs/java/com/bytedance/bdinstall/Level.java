package com.bytedance.bdinstall;

/**
 * Stands in for the install SDK's common-parameter level (not served): L0 is the smallest set of
 * common query parameters (ids and app identity), L1 adds the device description.
 */
public enum Level {
    L0,
    L1
}

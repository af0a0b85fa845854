package com.ss.android.vesdk;

/**
 * A saved record draft.
 */
public class VERecordDraft {
}

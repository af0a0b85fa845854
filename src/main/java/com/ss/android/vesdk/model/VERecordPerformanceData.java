package com.ss.android.vesdk.model;

/**
 * Performance figures of the last record.
 */
public class VERecordPerformanceData {
}

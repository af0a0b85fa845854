package com.ss.android.vesdk;

/**
 * Errors and infos that a native recorder-business instance reports.
 */
public interface VERecorderCommonCallBack {
    void onError(int errorType, int errorCode, float value, String info);

    void onInfo(int infoType, int errorCode, float value, String info);
}

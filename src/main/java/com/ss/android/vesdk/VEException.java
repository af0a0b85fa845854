package com.ss.android.vesdk;

/**
 * Unchecked error of the video SDK: a result code and a message.
 */
public class VEException extends RuntimeException {
    private final int retCd;

    public VEException(int retCd, String msg) {
        super(msg);
        this.retCd = retCd;
    }

    public int getRetCd() {
        return retCd;
    }

    @Override
    public String getMessage() {
        return "ret: " + retCd + ", msg: " + super.getMessage();
    }
}

package com.ss.android.vesdk.filterparam.pub;

/**
 * A point of a speed curve.
 */
public class VEPoint {
    public double x;
    public double y;

    public VEPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}

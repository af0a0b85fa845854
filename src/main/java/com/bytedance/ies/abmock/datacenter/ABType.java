/*
 * Integer constants for AB type kinds, with checks against them; only HYBRID needs interception.
 * DEFAULT is never assigned, so it holds 0. The constants are non-final statics, so the checks
 * compare against their current values.
 */
package com.bytedance.ies.abmock.datacenter;

public class ABType {

    public static int DEFAULT;

    /**
     * <p> hybrid </p>
     */
    public static int HYBRID = 1;

    /**
     * <p> launch </p>
     */
    public static int LAUNCH = 2;

    public static boolean isHybrid(int abType) {
        return abType == HYBRID;
    }

    public static boolean isLaunch(int abType) {
        return abType == LAUNCH;
    }

    /**
     * <p> 区分abType是不是应该被ABtest的拦截器所拦截 true: 是</p>
     */
    public static boolean needIntercept(int abType){
        return isHybrid(abType);
    }

}

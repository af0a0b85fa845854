package com.bytedance.privacy.basics;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A store region and where it came from, e.g. ("us", "did"). Stored as Gson JSON by the region
 * SDK. Declared in Java so that Kotlin can read both {@code regionStr} and {@code getRegionStr()}.
 */
public class Region {
    /**
     * No region known yet.
     */
    public static final Region none = new Region("", "");

    /**
     * Source of a region decided by the device id.
     */
    private static final String SOURCE_DID = "did";

    /**
     * Source of a region decided by the logged-in user id.
     */
    private static final String SOURCE_UID = "uid";

    /**
     * Sources of a region guessed on the device (RegionSource: carrier, system, app) rather than
     * told by the store's server.
     */
    private static final List<String> LOCAL_SOURCES = Arrays.asList("carrier", "sys", "app");

    private String regionStr;
    private String sourceStr;

    /**
     * For Gson; keys missing from the JSON stay empty.
     */
    private Region() {
        this("", "");
    }

    public Region(String regionStr, String sourceStr) {
        this.regionStr = regionStr;
        this.sourceStr = sourceStr;
    }

    public String getRegionStr() {
        return regionStr;
    }

    public String getSourceStr() {
        return sourceStr;
    }

    /**
     * True for a two-letter country code, e.g. "us", that the store told (not a local guess);
     * false for Region.none.
     */
    public boolean isValidStoreRegion() {
        if (regionStr == null || regionStr.length() != 2 || LOCAL_SOURCES.contains(sourceStr)) {
            return false;
        }
        for (int i = 0; i < regionStr.length(); i++) {
            char c = Character.toLowerCase(regionStr.charAt(i));
            if (c < 'a' || c > 'z') {
                return false;
            }
        }
        return true;
    }

    public boolean isDidRegion() {
        return SOURCE_DID.equalsIgnoreCase(sourceStr);
    }

    public boolean isUidRegion() {
        return SOURCE_UID.equalsIgnoreCase(sourceStr);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Region)) {
            return false;
        }
        Region other = (Region) o;
        return Objects.equals(regionStr, other.regionStr)
                && Objects.equals(sourceStr, other.sourceStr);
    }

    @Override
    public int hashCode() {
        return Objects.hash(regionStr, sourceStr);
    }

    @Override
    public String toString() {
        return "Region(regionStr=" + regionStr + ", sourceStr=" + sourceStr + ")";
    }
}

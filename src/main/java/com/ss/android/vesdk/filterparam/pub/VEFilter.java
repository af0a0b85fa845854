package com.ss.android.vesdk.filterparam.pub;

/**
 * A filter of a clip; its type decides how it is flattened into a bundle.
 */
public class VEFilter {
    public enum FilterType {
        COLOR_FILTER("color_filter"), EFFECT("effect"), UNKNOWN("unknown");

        public final String value;

        FilterType(String value) {
            this.value = value;
        }
    }

    public FilterType filterType = FilterType.UNKNOWN;
    public String path;
    public float intensity = 1.0f;
}

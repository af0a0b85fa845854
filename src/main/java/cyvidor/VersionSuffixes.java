package cyvidor;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Version string parts and suffixes.
 */
public final class VersionSuffixes {

    /**
     * Suffix for Release Candidate.
     */
    public static final String RC_SUFFIX = "-RC";

    public static final String TC_SUFFIX = "-TC";

    /**
     * Dot delimiter.
     */
    public static final String DOT = ".";

    /**
     * ZERO decimal point suffix.
     */
    public static final String ZERO_POINT_SUFFIX = ".0";

    /**
     * ZERO string.
     */
    public static final String ZERO = "0";

    /**
     * ONE string.
     */
    public static final String ONE = "1";

    /**
     * Holds both suffixes in order: RC first, then TC.
     */
    public static final List<String> SUFFIXES = CollectionsKt.listOf(new String[]{
            RC_SUFFIX,
            TC_SUFFIX
    });

    /**
     * Returns the shared list itself, not a copy, so every caller sees the same instance.
     */
    public static final List<String> getSuffixes() {
        return SUFFIXES;
    }
}

/*
 * Stand-in for TTNet's PatternWrap (not served by any registry): a compiled regular expression
 * that compares equal by its source, so lists of rules can be compared.
 */
package com.bytedance.frameworks.baselib.network.utils;

import java.util.regex.Pattern;

public class PatternWrap {
    private final Pattern pattern;

    public PatternWrap(String regex) {
        pattern = Pattern.compile(regex);
    }

    /** Whether the pattern matches any part of the input. */
    public boolean find(String input) {
        return input != null && pattern.matcher(input).find();
    }

    /** Whether the pattern matches the whole input. */
    public boolean matches(String input) {
        return input != null && pattern.matcher(input).matches();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PatternWrap && ((PatternWrap) o).pattern.pattern().equals(pattern.pattern());
    }

    @Override
    public int hashCode() {
        return pattern.pattern().hashCode();
    }

    @Override
    public String toString() {
        return pattern.pattern();
    }
}

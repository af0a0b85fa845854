/*
 * Holds the dot character, named as a path separator.
 */
package cyvidor;

public final class PathSeparator {
    public static final char PATH_SEPARATOR = '.';
}

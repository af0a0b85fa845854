/*
 * Appends two strings to the caller's builder and returns its full contents.
 */
package cyvidor;

public final class StringAppendUtils {
    public static String appendStrings(StringBuilder stringBuilder, String first, String second) {
        return stringBuilder.append(first).append(second).toString();
    }
}

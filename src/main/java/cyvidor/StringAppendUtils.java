package cyvidor;

public final class StringAppendUtils {
    public static String appendStrings(StringBuilder stringBuilder, String str, String str2) {
        // Appends to the caller's builder and returns its entire content, not just the two
        // strings.
        return stringBuilder.append(str).append(str2).toString();
    }
}

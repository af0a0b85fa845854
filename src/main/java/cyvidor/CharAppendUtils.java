package cyvidor;

public final class CharAppendUtils {
    /**
     * Mutates the caller's builder and returns its entire content, not just the appended part.
     */
    public static String appendWithChar(StringBuilder stringBuilder, String str, char c) {
        StringBuilder append = stringBuilder.append(str);
        append.append(c);
        return append.toString();
    }
}

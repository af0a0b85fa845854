/*
 * Appends text and then one character to the caller's builder and returns all of its contents; for
 * example, a builder holding "a", text "b" and '&' give "ab&".
 */
package cyvidor;

public final class CharAppendUtils {
    public static String appendWithChar(StringBuilder stringBuilder, String text, char suffix) {
        StringBuilder appended = stringBuilder.append(text);
        appended.append(suffix);
        return appended.toString();
    }
}

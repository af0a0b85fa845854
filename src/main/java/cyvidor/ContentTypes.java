/*
 * Holds the MIME type string for plain text.
 */
package cyvidor;

public final class ContentTypes {

    public static final String plainText = "text/plain";
}

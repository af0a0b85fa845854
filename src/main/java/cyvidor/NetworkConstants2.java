/*
 * Network constants: a plain-text MIME type and a 64 KiB buffer size.
 */
package cyvidor;

public final class NetworkConstants2 {
    public static final String MIME_TEXT_PLAIN = "text/plain";
    public static final int BUFFER_SIZE = 65536;
}

/*
 * Holds one constant, 65536 (2 to the 16th), named as a maximum buffer size.
 */
package cyvidor;

public final class BufferSizes {
    public static final int MAX_BUFFER_SIZE = 65536;
}

/*
 * Static int helpers that mask, shift, pack two shorts into one int, test a bit and narrow to
 * short.
 */
package cyvidor;


public final class BitUtils {
    public static final int maskAndShift(int value, int mask, int shift) {
        return ((value & mask) >>> shift);
    }

    public static final int high16(int value) {
        return value >> 16;
    }

    public static final int shiftAndAppendBit(int value, boolean isBitSet) {
        return (value << 1) | (isBitSet ? 1 : 0);
    }

    public static final int packShorts(short high, short low) {
        // Masking low with 0xFFFF stops its sign spreading: high 1, low -1 gives 0x0001FFFF.
        return (high << 16) | (low & 0xFFFF);
    }

    public static final boolean testBit(int value, int bitIndex) {
        return (value & (1 << bitIndex)) != 0;
    }

    public static final int toShort(int value) {
        return (short) value;
    }
}

package cyvidor;


/**
 * The top 10 bits (0xFFC00000) form a field above the low 22 bits (0x3FFFFF).
 */
public final class UIntBits {


    public static final int getHighBits(int value) {
        return ((-4194304 & value) >>> 22);
    }


    /**
     * Replaces the field and keeps the low bits; e.g. value=0x5 with highBits=2 gives 0x00800005.
     */
    public static final int setHighBits(int value, byte highBits) {
        return (((highBits << 22) & -4194304) | ((4194303 & value) & 4194303));
    }


    public static final int setHighBitsOr(int value, int highBits) {
        // ORs into the existing field without clearing it, so old and new bits merge.
        return (value | ((highBits << 22) & -4194304));
    }


    public static final int setHighBitsRaw(int value, int highBits) {
        return (value | (highBits << 22));
    }
}

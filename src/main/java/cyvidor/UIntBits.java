package cyvidor;


/**
 * The top 10 bits (0xFFC00000) form a field above the low 22 bits (0x3FFFFF).
 */
public final class UIntBits {


    public static final int getHighBits(int i) {
        return ((-4194304 & i) >>> 22);
    }


    /**
     * Replaces the field and keeps the low bits; e.g. i=0x5 with b=2 gives 0x00800005.
     */
    public static final int setHighBits(int i, byte b) {
        return (((b << 22) & -4194304) | ((4194303 & i) & 4194303));
    }


    public static final int setHighBitsOr(int i, int i2) {
        // ORs into the existing field without clearing it, so old and new bits merge.
        return (i | ((i2 << 22) & -4194304));
    }


    public static final int setHighBitsRaw(int i, int i2) {
        return (i | (i2 << 22));
    }
}

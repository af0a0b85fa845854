/*
 * Named bit masks and shift amounts for splitting 32-bit integers into fields, plus a log tag
 * string. Each mask covers the same bits that its matching shift moves down to bit 0. INSTANCE is
 * a stateless shared object.
 */
package cyvidor;

public final class BitLayout {

    public static final BitLayout INSTANCE = new BitLayout();

    public static final int SHIFT_A = 22;
    /**
     * Covers the top 10 bits, 22 to 31. Masking and then shifting right unsigned by 22 gives 0 to
     * 1023; 0xFFC00000 itself gives 1023.
     */
    public static final int MASK_B = 0xFFC00000;
    public static final int SHIFT_C = 22;
    /**
     * Covers the low 22 bits, the complement of MASK_B, so together the two split a value into 10
     * high bits and 22 low bits.
     */
    public static final int MASK_D = 0x003FFFFF;
    public static final int ZERO_E = 0x00000000;
    public static final int ONE_F = 0x00000001;
    public static final int TWO_G = 0x00000002;
    /**
     * MASK_H to MASK_N each cover one byte, highest first. The shifts 24, 16 and 8 move bytes 3, 2
     * and 1 down to the low byte.
     */
    public static final int MASK_H = 0xFF000000;
    public static final int SHIFT_I = 24;
    public static final int MASK_J = 0x00FF0000;
    public static final int SHIFT_K = 16;
    public static final int MASK_L = 0x0000FF00;
    public static final int SHIFT_M = 8;
    public static final int MASK_N = 0x000000FF;

    public static final int ZERO_O = 0x00000000;
    public static final String LOG_TAG = "OrbuCode";
    public static final int SHIFT_C_ALT = 0x00000008;
    public static final int SHIFT_D = 0x00000010;
    public static final int MASK_E = 0xFFFF0000;
    public static final int SHIFT_F = 0x00000006;
    public static final int SHIFT_G = 0x00000018;
    /**
     * Covers bits 26 to 29, the position given by SHIFT_I_ALT (0x1A, which is 26).
     */
    public static final int MASK_H_ALT = 0x3C000000;
    public static final int SHIFT_I_ALT = 0x0000001A;
    public static final int SHIFT_J = 0x00000010;
    public static final int MASK_K = 0x03FF0000;
    public static final int SHIFT_L = 0x00000010;
    public static final int MASK_M = 0x0000FF00;
    public static final int SHIFT_N = 0x00000008;
    public static final int MASK_O = 0x0000FF00;
    public static final int SHIFT_P = 0x00000008;
    public static final int SHIFT_Q = 0x00000007;
    public static final int ZERO_R = 0x00000000;
    public static final int SHIFT_S = 0x00000008;
    public static final int SHIFT_T = 0x00000003;
    public static final int MASK_U = 0x000000F0;
    public static final int SHIFT_V = 0x00000004;
    /**
     * A single bit, bit 30, matching SHIFT_X (0x1E, which is 30).
     */
    public static final int FLAG_W = 0x40000000;
    public static final int SHIFT_X = 0x0000001E;
    public static final int MASK_Y = 0x0000FFFF;
    public static final int SHIFT_Z = 0x00000010;
}

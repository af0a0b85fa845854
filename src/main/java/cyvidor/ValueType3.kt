/*
 * Maps value type codes to ValueType3, with scalar types at 0x01 through 0x06, array types at 0x81
 * through 0x86, and Undefined at 0xff.
 */
package cyvidor

enum class ValueType3(val code: Int) {
    Int32(0x01),
    String(0x03),
    Float(0x04),
    Boolean(0x05),
    Null(0x06),
    ArrayOfInt32s(0x81),
    ArrayOfStrings(0x83),
    ArrayOfFloats(0x84),
    ArrayOfBytes(0x85),
    ArrayOfBooleans(0x86),
    Undefined(0xff);

    companion object Finder {
        /**
         * An unknown code returns null, which is not the same as the Undefined entry, since that
         * entry has its own code 0xff.
         */
        fun fromCode(code: Int): ValueType3? {
            for (valueType in values()) {
                if (valueType.code == code) {
                    return valueType
                }
            }
            return null
        }

    }
}

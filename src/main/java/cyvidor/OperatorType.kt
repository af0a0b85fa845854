/*
 * Maps operator codes to OperatorType, and fromValue returns null for codes with no entry, such as
 * 0x02, which lies between IsEqualTo and ContainedIn.
 */
package cyvidor

enum class OperatorType(val value: Int) {
    IsEqualTo(0x01),
    ContainedIn(0x03),
    StartsWith(0x04),
    EndsWith(0x05),
    Contains(0x06),
    OrderedCompareTo(0x07),
    Matches(0x08),
    Reserved1(0xfe),
    Reserved2(0xff);

    companion object Finder {
        fun fromValue(value: Int): OperatorType? {
            for (operatorType in values()) {
                if (operatorType.value == value) {
                    return operatorType
                }
            }
            return null
        }

    }
}

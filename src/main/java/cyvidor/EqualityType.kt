/*
 * Maps the numeric equality codes 0 and 1 to Equal and NotEqual, and fromValue returns null for
 * any other code.
 */
package cyvidor

enum class EqualityType(val value: Int) {
    Equal(0x00),
    NotEqual(0x01);

    companion object Finder {
        fun fromValue(value: Int): EqualityType? {
            for (equalityType in values()) {
                if (equalityType.value == value) {
                    return equalityType
                }
            }
            return null
        }

    }
}

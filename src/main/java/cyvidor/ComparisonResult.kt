/*
 * Maps each comparison outcome to a fixed integer code; fromValue scans the entries in declaration
 * order and returns the first match, or null for an unlisted code such as 5.
 */
package cyvidor

enum class ComparisonResult(
    val value: Int
) {
    False(0),

    True(1),

    OrderedAscending(2),

    OrderedSame(3),

    OrderedDescending(4),

    AnyResult(13),

    Undefined(14),

    NoOp(15);

    companion object {
        fun fromValue(value: Int): ComparisonResult? {
            for (instance in values()) {
                if (instance.value == value) {
                    return instance
                }
            }
            return null
        }
    }
}

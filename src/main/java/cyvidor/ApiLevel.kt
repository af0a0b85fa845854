/*
 * Maps integer API levels to enum constants. fromLevel returns null for any number that no
 * constant carries.
 */
package cyvidor

enum class ApiLevel(val level: Int) {
    Base(0),

    Api1(1),
    Api2(2),
    Api3(3),
    Api4(4),
    Api5(5),
    Api6(6),
    Api7(7),
    Api8(8),
    Api9(9),
    Api10(10),

    ApiUnknown(99);

    companion object {
        fun fromLevel(level: Int): ApiLevel? {
            return values().find { it.level == level }
        }
    }
}

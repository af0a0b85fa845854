/*
 * Packs an Option set into a bitmask by OR-ing members' flags.
 */
package cyvidor

import java.util.EnumSet

fun EnumSet<Option>.toBitmask(): UInt =
    Option.values().fold(0u) { acc, o -> if (o in this) acc or o.flag else acc }

/*
 * Maps UInt bit flags to Option values, either by one exact flag or as the set of every option
 * present in a combined mask.
 */
package cyvidor

import java.util.EnumSet

enum class Option(val flag: UInt) {
    CaseInsensitive(0x2u),
    HashConversion(0x4u);

    companion object {
        val all get() = enumValues<Option>()

        fun fromFlag(flag: UInt): Option? = all.firstOrNull { it.flag == flag }

        /**
         * toSet keeps each option whose bit is set: 0x6 gives both options, while 0x1 gives none.
         */
        fun toSet(flags: UInt): EnumSet<Option> {
            val collect = EnumSet.noneOf(Option::class.java)
            if (flags != 0u) {
                for (it in all) {
                    if (flags and it.flag == it.flag) {
                        collect.add(it)
                    }
                }
            }
            return collect
        }
    }
}

/*
 * Supplies the compat object by casting globalAgpCompat on each access.
 */
package com.bytedance.gradle.compat

class AgpEngine: IAgpEngine {
    override val agp: AgpCompat
        get() = globalAgpCompat as AgpCompat

}

/*
 * Top-level helpers reading strings and assets from ModuleCommon.application, so they throw
 * IllegalStateException until ModuleCommon.init has run.
 */
@file:JvmName("ModuleCommonKt")

package com.bytedance.lvpro.ttp.infrastructure.base

import android.content.res.AssetManager

fun getString(id: Int): String {
    return ModuleCommon.application.getString(id)
}

fun getString(id: Int, vararg formatArgs: Any): String {
    return ModuleCommon.application.getString(id, *formatArgs)
}

fun assets(): AssetManager {
    return ModuleCommon.application.assets
}

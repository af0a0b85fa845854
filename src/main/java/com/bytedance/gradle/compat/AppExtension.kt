package com.bytedance.gradle.compat

import com.android.build.api.transform.Transform
import com.bytedance.gradle.compat.advance.AaptOptions

interface AppExtension : AndroidExtension {
    /**
     * Nullable result: callers must handle a missing signing config.
     */
    fun findSignConfig(name: String): SigningConfig?
    fun createSignConfig(name: String, block: SigningConfig.() -> Unit): Boolean
    val splits: Splits
    val aaptOptions: AaptOptions
    /**
     * Typed as ApplicationVariant, unlike the BaseVariant lists inherited from AndroidExtension.
     */
    val applicationVariants: List<ApplicationVariant>

    /**
     * register a transform.
     * see Android Transform Api.
     * @param transform it`s the advanced api.
     * @param dependencies it`s the tasks injectToTaskGraph, you can just know that after of them.
     */
    fun registerTransform(transform: Transform, vararg dependencies: Any)

    /**
     * invoke a action for all build variant for cover the kotlin syntax.
     */
    fun allAppVariant(block: BaseVariant.() -> Unit)
}

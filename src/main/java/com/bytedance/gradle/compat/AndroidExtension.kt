package com.bytedance.gradle.compat

/**
 * the dsl interface of android plugin.
 * you can use agp`s dsl function within the android plugin.
 *
 */
interface AndroidExtension : AndroidConfig, AndroidDirectory  {

    /**
     * Application, unit test and test variants come as separate lists.
     */
    val variants: List<BaseVariant>
    val unitTestVariants: List<BaseVariant>
    val testVariants: List<BaseVariant>
}

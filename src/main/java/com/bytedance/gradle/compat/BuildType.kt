/*
 * Build type settings layered on BaseConfig: the signing config, the RenderScript optimisation
 * level and the debug, minify, zipalign, pseudo-locale and coverage flags.
 */
package com.bytedance.gradle.compat

interface BuildType : BaseConfig, CompatObj {
    /**
     * Redeclared because both BaseConfig and CompatObj are inherited.
     */
    override val name: String
    fun getRenderscriptOptimLevel(): Int
    val signingConfig: SigningConfig?

    val isEmbedMicroApp: Boolean
    val isDebuggable: Boolean
    val isJniDebuggable: Boolean
    val isRenderscriptDebuggable: Boolean
    val isMinifyEnabled: Boolean
    val isZipAlignEnabled: Boolean
    val isPseudoLocalesEnabled: Boolean
    val isTestCoverageEnabled: Boolean
}

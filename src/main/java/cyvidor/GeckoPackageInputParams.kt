package cyvidor

import ttp.orbu.sdk.app.domain.entity.gecko.GeckoValidationType

/**
 * The GeckoPackageInputParams class is defining the Gecko Package input params.
 *
 * @property validationType [GeckoValidationType] The Gecko Package validation type
 * @property manifestPath [String] The Gecko Package manifest path
 */
data class GeckoPackageInputParams(
    val validationType: GeckoValidationType,
    val manifestPath: String
)

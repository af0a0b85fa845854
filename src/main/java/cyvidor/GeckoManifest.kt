package cyvidor

import ttp.orbu.sdk.app.domain.entity.gecko.GeckoPackageType

/** Manifest of the files of a Gecko package. */
data class GeckoManifest(
    val version: Int,
    val packageType: GeckoPackageType,
    val fileEntries: Map<String, GeckoFileEntry>,
)

package com.bytedance.privacy.region.api

/**
 * Region groups, as the lower-case two-letter codes that RegionManager stores.
 */
object RegionCode {
    val GROUP_US: Set<String> = setOf("us")

    val GROUP_EU: Set<String> = setOf(
        "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it",
        "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
        "is", "li", "no", "ch", "gb"
    )
}

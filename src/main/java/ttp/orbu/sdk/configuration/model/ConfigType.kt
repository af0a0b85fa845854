/*
 * Sealed set of the two config kinds, each pairing a type name with the signed JSON file it is
 * stored in; fromType maps a name string back to its object.
 */
package ttp.orbu.sdk.configuration.model

sealed class ConfigType(
    val type: String,
    val fileName: String
) {

    object General : ConfigType(
        type = CONFIGURATION_GENERAL_TYPE,
        fileName = CONFIGURATION_GENERAL_FILENAME
    )

    object OrbuCode : ConfigType(
        type = CONFIGURATION_ORBUCODE_TYPE,
        fileName = CONFIGURATION_ORBUCODE_FILENAME
    )

    companion object {

        const val CONFIGURATION_GENERAL_FILENAME = "config-signed.json"
        const val CONFIGURATION_GENERAL_TYPE = "General"
        const val CONFIGURATION_ORBUCODE_FILENAME = "config-orbucode-signed.json"
        const val CONFIGURATION_ORBUCODE_TYPE = "OrbuCode"

        /**
         * Matching is exact and case-sensitive, so any other string, such as "general", yields
         * null.
         */
        fun fromType(type: String) = when (type) {
            CONFIGURATION_GENERAL_TYPE -> General
            CONFIGURATION_ORBUCODE_TYPE -> OrbuCode
            else -> null
        }
    }

}

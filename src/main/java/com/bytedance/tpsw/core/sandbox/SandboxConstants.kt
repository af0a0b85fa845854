/*
 * String constants: one key name plus identifiers grouped by plugin (AppsFlyer, Firebase, Twitter,
 * Facebook), one per plugin method. Checked case by case, every identifier value differs from all
 * the others, so each names exactly one method. New entries should stay unique. Within a group the
 * values are not listed in numeric order, so do not rely on declaration order.
 */
package com.bytedance.tpsw.core.sandbox

object SandboxConstants {

    /**
     * A key name, not an identifier. Unlike the DFID_ constants it is not tied to any plugin.
     */
    const val KEY_DATAFLOW_ID = "x-tt-dataflow-id"

    // AppsFlyer plugin
    const val DFID_AF_setPreinstallAttribution = "939524100"

    const val DFID_AF_init = "939524097"
    const val DFID_AF_start = "939524098"
    const val DFID_AF_start2 = "939524099"

    const val DFID_AF_setCollectIMEI = "939524105"
    const val DFID_AF_setCollectOaid = "939524104"
    const val DFID_AF_setOutOfStore = "939524103"
    const val DFID_AF_logAndOpenStore = "939524101"
    const val DFID_AF_logEvent = "939524106"
    const val DFID_AF_logCrossPromoteImpression = "939524102"

    // Firebase plugin
    const val DFID_Firebase_setAnalyticsCollectionEnabled = "939524353"
    const val DFID_Firebase_logEvent = "939524354"
    const val DFID_Firebase_setUserId = "939524355"
    const val DFID_Firebase_setUserProperty = "939524356"

    // Twitter plugin
    const val DFID_Twitter_initialize = "939524865"
    const val DFID_Twitter_onActivityResult = "939524866"

    // Facebook plugin
    const val DFID_Facebook_onActivityResult = "939524609"
    const val DFID_Facebook_shareLink = "939524610"
    const val DFID_Facebook_shareVideo = "939524611"
    const val DFID_Facebook_sharePhoto = "939524612"
    const val DFID_Facebook_shareToMessenger = "939524613"
    const val DFID_Facebook_setDataProcessingOptions = "939524614"

}

/*
 * Groups shared string constants: log tag prefixes, identifier key names, and web view and Lynx
 * channel tag names.
 */
package com.bytedance.lvpro.ttp.helper

object LookiConst {
    // log tag
    const val TAG = "LookiLog-"
    const val TAG_LO = "LookiLo-"
    const val LANCET = "LookiLancet-"

    const val DID = "DID"
    const val UID = "UID"

    const val WEB_VIEW_PAGE_TAG = "x-tt-web-page-url"
    const val WEB_VIEW_TAG = "x-tt-web-proxy"

    const val LYNX_CHANNEL_TAG = "x-tt-lynx-channel"
}

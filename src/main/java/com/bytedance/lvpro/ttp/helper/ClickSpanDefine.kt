/*
 * Bundles a text span with flags for bold text and router use, an optional check lambda, and a
 * click callback receiving the clicked span, view and link bounds.
 */
package com.bytedance.lvpro.ttp.helper

import android.graphics.Rect
import android.text.style.CharacterStyle
import android.text.style.ClickableSpan
import android.view.View

data class ClickSpanDefine(
    val span: CharacterStyle,
    val isBold: Boolean = false,
    val useRouter: Boolean = true,
    val prevCheck: (() -> Boolean)? = null,
    val onClick: ((span: ClickableSpan, widget: View, linkRect: Rect) -> Unit)? = null
)

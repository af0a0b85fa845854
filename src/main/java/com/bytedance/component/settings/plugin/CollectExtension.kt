/*
 * Gives the plugin extension the fixed name settings_collect_plugin; BaseExtension supplies the
 * rest.
 */
package com.bytedance.component.settings.plugin

import com.ss.android.ugc.bytex.common.BaseExtension

class CollectExtension : BaseExtension() {
    override fun getName(): String {
        return "settings_collect_plugin"
    }
}

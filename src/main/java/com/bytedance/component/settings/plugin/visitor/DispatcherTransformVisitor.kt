/*
 * Transform-phase dispatcher. For the AllSettingsProvider class it sets an
 * InjectProviderTransformVisitor as proxy before forwarding visit, so that visitor receives the
 * whole class, while other classes use the default chain.
 */
package com.bytedance.component.settings.plugin.visitor

import com.bytedance.component.settings.plugin.Context

class DispatcherTransformVisitor(context: Context) : BaseDispatchVisitor(context) {

    override fun visit(version: Int, access: Int, name: String, signature: String?, superName: String?, interfaces: Array<out String>?) {
        if ("com/bytedance/news/common/settings/AllSettingsProvider" == name) {
            proxyVisitor = InjectProviderTransformVisitor(name, context, cv)
        }
        super.visit(version, access, name, signature, superName, interfaces)
    }

}

/*
 * Traverse-phase dispatcher that starts context timing for each class. It switches to a
 * CollectSettingsTraverseVisitor proxy when the class header or a class annotation marks the class
 * as holding settings.
 */
package com.bytedance.component.settings.plugin.visitor

import com.bytedance.component.settings.plugin.Constants
import com.bytedance.component.settings.plugin.Context

import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.Opcodes

/**
 * 扫描当前类是否为实现 settings 接口的接口类或带有 settings 注解，
 * 是则交由 [CollectSettingsTraverseVisitor] 收集其中的 settings 项
 */
class DispatcherTraverseVisitor(context: Context) : BaseDispatchVisitor(context) {

    override fun visit(version: Int, access: Int, name: String, signature: String?, superName: String?, interfaces: Array<out String>?) {
        context.startTiming()
        // Only interfaces qualify from the header. The proxy is set before super.visit, so it
        // receives the header too.
        if ((access and Opcodes.ACC_INTERFACE) != 0) {
            if (interfaces?.contains(Constants.ANNOTATION_SETTINGS_INTERNAL_NAME) == true) {
                context.logger.i("visit $name")
                proxyVisitor = CollectSettingsTraverseVisitor(context, cv)
            }
        }
        super.visit(version, access, name, signature, superName, interfaces)
    }

    override fun visitAnnotation(descriptor: String?, visible: Boolean): AnnotationVisitor {
        // A proxy set here receives this annotation and every later callback, but not the class
        // header, which already went to the default chain.
        if (descriptor == Constants.ANNOTATION_SETTINGS) {
            proxyVisitor = CollectSettingsTraverseVisitor(context, cv)
        }
        return super.visitAnnotation(descriptor, visible)
    }

}

/*
 * Class visitor base that sends each ASM class callback either to a proxy visitor chosen by a
 * subclass or to the default BaseClassVisitor chain. Subclasses set the proxy in visit or
 * visitAnnotation and then call super, so the callback that chose the proxy is also routed to it.
 * Annotation, method and field callbacks fall back to the default chain when the proxy returns
 * null. visit and visitEnd each go to exactly one of the two targets.
 */
package com.bytedance.component.settings.plugin.visitor

import com.bytedance.component.settings.plugin.Context
import com.ss.android.ugc.bytex.common.visitor.BaseClassVisitor

import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.FieldVisitor
import org.objectweb.asm.MethodVisitor

/**
 * Forwards every visit to [proxyVisitor] when one is set, otherwise to the default chain.
 */
abstract class BaseDispatchVisitor(protected val context: Context) : BaseClassVisitor() {

    /**
     * Header values from the latest visit call, recorded before any routing happens.
     */
    private var access: Int? = null
    private var className: String = ""

    /**
     * Interfaces from the class header, kept for subclasses. They are stored before either target
     * receives visit.
     */
    protected var interfaces: Array<out String>? = null

    /**
     * Stays null until a subclass assigns it. From then on, callbacks are routed to it instead of
     * the default chain.
     */
    protected var proxyVisitor: BaseClassVisitor? = null

    override fun visit(version: Int, access: Int, name: String, signature: String?, superName: String?, interfaces: Array<out String>?) {
        this.access = access
        this.className = name
        this.interfaces = interfaces
        if (proxyVisitor != null) {
            proxyVisitor!!.visit(version, access, name, signature, superName, interfaces)
        } else {
            super.visit(version, access, name, signature, superName, interfaces)
        }
    }

    /**
     * If the proxy declines an annotation by returning null, the annotation still reaches the
     * default chain rather than being dropped.
     */
    override fun visitAnnotation(descriptor: String?, visible: Boolean): AnnotationVisitor {
        if (proxyVisitor != null) {
            val annotationVisitor = proxyVisitor!!.visitAnnotation(descriptor, visible)
            if (annotationVisitor != null) {
                return annotationVisitor
            }
        }
        return super.visitAnnotation(descriptor, visible)
    }

    override fun visitMethod(access: Int, name: String?, descriptor: String?, signature: String?, exceptions: Array<out String>?): MethodVisitor {
        if (proxyVisitor != null) {
            val methodVisitor = proxyVisitor!!.visitMethod(access, name, descriptor, signature, exceptions)
            if (methodVisitor != null) {
                return methodVisitor
            }
        }
        return super.visitMethod(access, name, descriptor, signature, exceptions)
    }

    override fun visitField(access: Int, name: String?, descriptor: String?, signature: String?, value: Any?): FieldVisitor {
        if (proxyVisitor != null) {
            val fieldVisitor = proxyVisitor!!.visitField(access, name, descriptor, signature, value)
            if (fieldVisitor != null) {
                return fieldVisitor
            }
        }
        return super.visitField(access, name, descriptor, signature, value)
    }

    /**
     * Only one target is ended. While a proxy is set, the default chain's visitEnd is not called
     * from here.
     */
    override fun visitEnd() {
        if (proxyVisitor != null) {
            proxyVisitor!!.visitEnd()
        } else {
            super.visitEnd()
        }
    }
}

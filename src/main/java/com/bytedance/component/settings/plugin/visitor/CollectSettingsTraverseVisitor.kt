/*
 * Reads settings getter declarations out of a class while passing every callback on unchanged to
 * the wrapped visitor. visitMethod wraps each abstract method in a TargetMethodVisitor. Its init
 * records the boxed return type, and its visitAnnotation hands the getter annotation to a
 * TargetAnnotationVisitor that fills in key, desc, owner and flags. In visitEnd the finished bean
 * is stored in context.settingsInfo under its key, and context.changed is set.
 */
package com.bytedance.component.settings.plugin.visitor

import com.bytedance.component.settings.plugin.Context
import com.bytedance.component.settings.plugin.SettingItemBean
import com.ss.android.ugc.bytex.common.Constants
import com.ss.android.ugc.bytex.common.visitor.BaseClassVisitor

import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import org.objectweb.asm.Type

/**
 * 针对接口类的抽象方法进行扫描，识别方法上是否有 settings getter 注解，
 * 并将方法信息写入到 [Context.settingsInfo] 中
 */
class CollectSettingsTraverseVisitor(private val context: Context, cv: ClassVisitor) :
        BaseClassVisitor(cv) {

    override fun visitMethod(access: Int, name: String?, descriptor: String?, signature: String?, exceptions: Array<out String>?): MethodVisitor {
        val visitor = super.visitMethod(access, name, descriptor, signature, exceptions)
        // Methods with a body pass through untouched, so only abstract declarations can become
        // settings entries.
        if (access and Opcodes.ACC_ABSTRACT != 0) {
            return TargetMethodVisitor(access, name, descriptor, signature, exceptions, visitor)
        }
        return visitor
    }

    inner class TargetMethodVisitor(access: Int, name: String?, descriptor: String?, signature: String?, exceptions: Array<out String>?,
                                    methodVisitor: MethodVisitor) :
            MethodVisitor(Constants.ASM_API, methodVisitor) {
        /**
         * Set only when the settings getter annotation appears on this method. Without it, the
         * bean is never recorded.
         */
        private var shouldVisit: Boolean = false
        /**
         * One bean per method. init fills its type, and TargetAnnotationVisitor fills the
         * annotation values.
         */
        private val settingItemBean = SettingItemBean()

        init {
            val methodType = Type.getMethodType(descriptor)
            val returnType = methodType.returnType
            val getWrapperClass = getWrapperClass(returnType)
            // primitive return types are recorded as their boxed descriptor
            val returnTypeDesc = if (getWrapperClass == null) {
                returnType.descriptor
            } else {
                Type.getType(getWrapperClass)?.descriptor ?: returnType.descriptor
            }
            settingItemBean.type = returnTypeDesc
        }

        override fun visitAnnotation(descriptor: String?, visible: Boolean): AnnotationVisitor? {
            if (descriptor == com.bytedance.component.settings.plugin.Constants.ANNOTATION_SETTINGS_GETTER) {
                shouldVisit = true
                return TargetAnnotationVisitor(settingItemBean, super.visitAnnotation(descriptor, visible))
            }
            return super.visitAnnotation(descriptor, visible)
        }

        override fun visitEnd() {
            // A getter whose key is missing or empty is dropped. context.changed records that at
            // least one entry was stored.
            if (shouldVisit && !settingItemBean.key.isNullOrEmpty()) {
                context.settingsInfo.put(settingItemBean.key!!, settingItemBean)
                context.changed = true
            }
            // Forwarded after recording, so the downstream visitor still ends the method.
            super.visitEnd()
        }

        /**
         * Maps each primitive ASM type, void included, to its boxed class. Object and array types
         * give null and keep their own descriptor.
         */
        private fun getWrapperClass(type: Type): Class<*>? {
            return when (type) {
                Type.BOOLEAN_TYPE -> Boolean::class.javaObjectType
                Type.INT_TYPE -> Int::class.javaObjectType
                Type.BYTE_TYPE -> Byte::class.javaObjectType
                Type.SHORT_TYPE -> Short::class.javaObjectType
                Type.LONG_TYPE -> Long::class.javaObjectType
                Type.FLOAT_TYPE -> Float::class.javaObjectType
                Type.DOUBLE_TYPE -> Double::class.javaObjectType
                Type.CHAR_TYPE -> Character::class.javaObjectType
                Type.VOID_TYPE -> Void::class.java
                else -> null
            }
        }

    }

    /**
     * Copies the getter annotation's named values into the bean and forwards every value to the
     * wrapped visitor.
     */
    inner class TargetAnnotationVisitor(private val settingItemBean: SettingItemBean, annotationVisitor: AnnotationVisitor?) :
            AnnotationVisitor(Constants.ASM_API, annotationVisitor) {

        /**
         * A value of the wrong type is ignored. A non-String key becomes null, which keeps the
         * method out of settingsInfo, and a non-Boolean flag leaves the bean's value unchanged.
         * Attributes left at their declared default are not stored in the class file, so ASM never
         * visits them here.
         */
        override fun visit(name: String?, value: Any?) {
            when (name) {
                "key" -> settingItemBean.key = value as? String
                "desc" -> settingItemBean.desc = value as? String
                "owner" -> settingItemBean.owner = value as? String
                "isSticky" -> if (value is Boolean) settingItemBean.isSticky = value
                "isTransient" -> if (value is Boolean) settingItemBean.isTransient = value
            }
            super.visit(name, value)
        }

    }

}

/*
 * Scans compiled classes and files settings storage keys into the shared Context. In visit, the
 * per-class state is reset and, for interfaces, a kind bit is set from the super-interfaces, with
 * ISettings checked before ILocalSettings. The class's Settings annotation supplies storageKey,
 * and any method with either local-client annotation adds the local-AB bit. visitEnd files the key
 * in one Context set and marks Context.changed.
 */
package com.bytedance.component.settings.plugin.visitor

import com.bytedance.component.settings.plugin.Context
import com.bytedance.news.common.settings.api.annotation.ILocalSettings
import com.bytedance.news.common.settings.api.annotation.ISettings
import com.ss.android.ugc.bytex.common.Constants
import com.ss.android.ugc.bytex.common.visitor.BaseClassVisitor
import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import org.objectweb.asm.Type

class SettingsClassTraverseVisitor(private val context: Context) : BaseClassVisitor() {
  /**
   * Per-class state reset in visit; type is a bitmask of the TYPE_ constants.
   */
  private var storageKey: String? = null
  private var type = 0

  companion object {
    private val ANNOTATION_SETTINGS_INTERNAL_NAME: String = Type.getInternalName(ISettings::class.java)
    private val ANNOTATION_LOCAL_SETTINGS_INTERNAL_NAME: String =
      Type.getInternalName(ILocalSettings::class.java)
    private const val SETTINGS_ANNOTATION_DESC: String = "Lcom/bytedance/news/common/settings/api/annotation/Settings;"

    private const val LOCAL_CLIENT_VID_SETTINGS_ANNOTATION_DESC: String = "Lcom/bytedance/news/common/settings/api/annotation/LocalClientVidSettings;"
    private const val LOCAL_CLIENT_RESULT_GETTER_ANNOTATION_DESC: String = "Lcom/bytedance/news/common/settings/api/annotation/LocalClientResultGetter;"
    /**
     * Distinct bits, so one class can carry several kinds at once.
     */
    private const val TYPE_LOCAL_SETTINGS = 1
    private const val TYPE_SERVER_SETTINGS = 1 shl 1
    private const val TYPE_LOCAL_AB = 1 shl 2
  }

  override fun visit(
    version: Int,
    access: Int,
    name: String,
    signature: String?,
    superName: String?,
    interfaces: Array<out String>?,
  ) {
    // Cleared first because one instance may visit many classes; stale values would file the next
    // class's key under the previous class's kind.
    type = 0
    storageKey = null

    // A non-interface skips the super-interface checks and keeps type 0 at this point.
    if (access and Opcodes.ACC_INTERFACE == 0) {
      super.visit(version, access, name, signature, superName, interfaces)

      return
    }

    if (interfaces != null && interfaces.contains(ANNOTATION_SETTINGS_INTERNAL_NAME)) {
      type = type or (TYPE_SERVER_SETTINGS)
    } else if (interfaces != null && interfaces.contains(ANNOTATION_LOCAL_SETTINGS_INTERNAL_NAME)) {
      type = type or (TYPE_LOCAL_SETTINGS)
    }

    if (type != 0) {
      context.logger.i("SettingsClassVisitor visit $name")
    }

    super.visit(version, access, name, signature, superName, interfaces)
  }

  override fun visitAnnotation(descriptor: String, visible: Boolean): AnnotationVisitor {
    val mv = super.visitAnnotation(descriptor, visible)
    if (SETTINGS_ANNOTATION_DESC == descriptor) {
      return object : AnnotationVisitor(Constants.ASM_API, mv) {
        override fun visit(name: String?, value: Any?) {
          // Only the storageKey element is read, and its value is cast to String; every element is
          // still forwarded to the delegate.
          if ("storageKey" == name) {
            storageKey = value as String
          }
          super.visit(name, value)
        }
      }
    }

    return mv
  }

  override fun visitMethod(
    access: Int,
    name: String?,
    descriptor: String?,
    signature: String?,
    exceptions: Array<out String>?,
  ): MethodVisitor {
    val mv = super.visitMethod(
      access, name, descriptor, signature, exceptions
    )
    return object : MethodVisitor(Constants.ASM_API, mv) {
      override fun visitAnnotation(descriptor: String, visible: Boolean): AnnotationVisitor {
        // Only sets a bit; the method's annotations and code are otherwise forwarded unchanged.
        if (descriptor == LOCAL_CLIENT_VID_SETTINGS_ANNOTATION_DESC || descriptor == LOCAL_CLIENT_RESULT_GETTER_ANNOTATION_DESC) {
          this@SettingsClassTraverseVisitor.type = this@SettingsClassTraverseVisitor.type or TYPE_LOCAL_AB
        }

        return super.visitAnnotation(descriptor, visible)
      }
    }
  }

  override fun visitEnd() {
    super.visitEnd()

    // Without a storageKey nothing is recorded. The branches are checked in order, so only one set
    // gets the key: an ISettings interface with a LocalClientResultGetter method has type 2 or 4 =
    // 6 and goes to serverSettingsStorageInfo. Type 0 matches no branch.
    if (storageKey != null) {
      context.logger.i("type = $type, key = $storageKey")
      when {
        (type and TYPE_SERVER_SETTINGS) != 0 -> {
          context.serverSettingsStorageInfo.add(storageKey!!)
          context.changed = true
        }
        (type and TYPE_LOCAL_AB) != 0 -> {
          context.localClientsStorageInfo.add(storageKey!!)
          context.changed = true
        }
        (type and TYPE_LOCAL_SETTINGS) != 0 -> {
          context.localSettingsStorageInfo.add(storageKey!!)
          context.changed = true
        }
      }
    }
  }
}

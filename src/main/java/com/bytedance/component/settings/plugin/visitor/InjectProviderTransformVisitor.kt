/*
 * Modifies a class so that it registers every setting and storage key gathered in the shared
 * Context. Each return in a method named init gets calls to static helpers init1..initN. Those
 * helpers are added to the class when visiting ends, and each one puts SettingItemInfo entries for
 * one slice of the settings into the map in local 0. The three storage-key getters get Set.add
 * calls for their Context key sets before they return. settingsInfos and totalMethods are fixed at
 * construction, so the injected calls and the generated helpers agree on the count.
 */
package com.bytedance.component.settings.plugin.visitor

import com.bytedance.component.settings.plugin.Context
import com.bytedance.component.settings.plugin.SettingItemBean
import com.ss.android.ugc.bytex.common.Constants
import com.ss.android.ugc.bytex.common.visitor.BaseClassVisitor
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.MethodVisitor
import org.objectweb.asm.Opcodes
import org.objectweb.asm.Type

class InjectProviderTransformVisitor(
  private val className: String,
  private val context: Context,
  cv: ClassVisitor,
) : BaseClassVisitor(cv) {
  /**
   * Snapshot of the settings in the map's value order; the index ranges in generateInitMethods
   * refer to positions in this list.
   */
  private val settingsInfos = context.settingsInfo.values.toList()

  private val MAX_SETTINGS_PER_METHOD = 1000

  /**
   * Ceiling division: 2500 settings give (2500 + 999) / 1000 = 3 helpers, while no settings give
   * 0, so nothing is injected or generated.
   */
  private val totalMethods = ((settingsInfos.size) + (MAX_SETTINGS_PER_METHOD) - 1) / MAX_SETTINGS_PER_METHOD

  override fun visitMethod(
    access: Int,
    name: String?,
    descriptor: String?,
    signature: String?,
    exceptions: Array<out String>?,
  ): MethodVisitor {
    val mv = super.visitMethod(
      access,
      name,
      descriptor,
      signature,
      exceptions
    )
    // Methods are matched by name only, with no check of the descriptor; every other method passes
    // through unchanged.
    when (name) {
      "init" -> {
        return TargetInitMethodVisitor(
          mv
        )
      }
      "getLocalSettingsStorageKeys" -> {
        return StorageKeysMethodVisitor(
          context.localSettingsStorageInfo,
          mv
        )
      }
      "getServerSettingsStorageKeys" -> {
        return StorageKeysMethodVisitor(
          context.serverSettingsStorageInfo,
          mv
        )
      }
      "getLocalAbStorageKeys" -> {
        return StorageKeysMethodVisitor(
          context.localClientsStorageInfo,
          mv
        )
      }
    }
    return mv
  }

  inner class StorageKeysMethodVisitor(
    private val keys: Set<String>,
    visitor: MethodVisitor,
  ) : MethodVisitor(Constants.ASM_API, visitor) {
    override fun visitInsn(opcode: Int) {
      when (opcode) {
        // Before each reference return, local 0 is loaded as a java.util.Set and each key is
        // added, with the boolean result popped, so the returned value stays below on the stack;
        // an empty key set leaves the method as it was.
        Opcodes.ARETURN -> {
          keys.forEach {
            // set.add(key)
            mv.visitVarInsn(Opcodes.ALOAD, 0)
            mv.visitLdcInsn(it)
            mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Set", "add", "(Ljava/lang/Object;)Z", true)
            mv.visitInsn(Opcodes.POP)
          }
        }
      }
      super.visitInsn(opcode)
    }
  }

  inner class TargetInitMethodVisitor(methodVisitor: MethodVisitor) :
    MethodVisitor(Constants.ASM_API, methodVisitor) {

    override fun visitInsn(opcode: Int) {
      when (opcode) {

        in Opcodes.IRETURN..Opcodes.RETURN -> {
          for (i in 1..totalMethods) {
            mv.visitVarInsn(Opcodes.ALOAD, 0)
            mv.visitMethodInsn(
              Opcodes.INVOKESTATIC,
              "com/bytedance/news/common/settings/AllSettingsProvider",
              "init$i",
              "(Ljava/util/Map;)V",
              false
            )
          }
        }
      }
      super.visitInsn(opcode)
    }
  }

  override fun visitEnd() {
    super.visitEnd()

    generateInitMethods()
  }

  // Splits the settings into static init methods of at most MAX_SETTINGS_PER_METHOD entries each
  private fun generateInitMethods() {
    // For 2500 settings, i = 2 gives start 2000 and end min(3000, 2500) = 2500, so the last helper
    // holds the remaining 500 entries.
    for (i in 0 until totalMethods) {
      val startIndex = i * MAX_SETTINGS_PER_METHOD
      val endIndex = minOf(startIndex + MAX_SETTINGS_PER_METHOD, settingsInfos.size)
      generateInitMethod(i + 1, startIndex, endIndex)
    }
  }

  private fun generateInitMethod(index: Int, start: Int, end: Int) {
    // This is written directly to cv, so the helpers bypass this visitor's own visitMethod and
    // receive no injected code themselves.
    val mv = cv.visitMethod(Opcodes.ACC_PRIVATE or Opcodes.ACC_STATIC,
      "init$index",
      "(Ljava/util/Map;)V",
      null,
      null)

    mv.visitCode()

    for (i in start until end) {
      addSettingInfo(mv, settingsInfos[i])
    }

    mv.visitInsn(Opcodes.RETURN)

    mv.visitMaxs(4, 1)
    mv.visitEnd()
  }

  /**
   * Emits one entry. Local 1 holds the new SettingItemInfo while its fields are set, and it is
   * then put into the map parameter in local 0 under settingInfo.key, where a repeated key
   * replaces the earlier entry.
   */
  private fun addSettingInfo(mv: MethodVisitor, settingInfo: SettingItemBean) {
    // SettingItemInfo info = new SettingItemInfo();
    mv.visitTypeInsn(Opcodes.NEW, "com/bytedance/news/common/settings/SettingItemInfo")
    mv.visitInsn(Opcodes.DUP)
    mv.visitMethodInsn(Opcodes.INVOKESPECIAL,
      "com/bytedance/news/common/settings/SettingItemInfo",
      "<init>",
      "()V",
      false)
    mv.visitVarInsn(Opcodes.ASTORE, 1)

    // info.key = settingInfo.key
    mv.visitVarInsn(Opcodes.ALOAD, 1)
    mv.visitLdcInsn(settingInfo.key)
    mv.visitFieldInsn(Opcodes.PUTFIELD, "com/bytedance/news/common/settings/SettingItemInfo", "key", "Ljava/lang/String;")

    // info.owner = settingInfo.owner, or the annotation's default "" that the class file leaves out
    mv.visitVarInsn(Opcodes.ALOAD, 1)
    mv.visitLdcInsn(settingInfo.owner ?: "")
    mv.visitFieldInsn(Opcodes.PUTFIELD, "com/bytedance/news/common/settings/SettingItemInfo", "owner", "Ljava/lang/String;")

    // info.desc = settingInfo.desc, or the annotation's default ""
    mv.visitVarInsn(Opcodes.ALOAD, 1)
    mv.visitLdcInsn(settingInfo.desc ?: "")
    mv.visitFieldInsn(Opcodes.PUTFIELD, "com/bytedance/news/common/settings/SettingItemInfo", "desc", "Ljava/lang/String;")

    // info.type = settingInfo.type
    mv.visitVarInsn(Opcodes.ALOAD, 1)
    // Type.getType parses settingInfo.type as a type descriptor, and LDC of that Type pushes the
    // matching Class object.
    mv.visitLdcInsn(Type.getType(settingInfo.type))
    mv.visitFieldInsn(Opcodes.PUTFIELD, "com/bytedance/news/common/settings/SettingItemInfo", "type", "Ljava/lang/Class;")

    // map.put(key, info)
    mv.visitVarInsn(Opcodes.ALOAD, 0)
    mv.visitLdcInsn(settingInfo.key)
    mv.visitVarInsn(Opcodes.ALOAD, 1)
    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Map", "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", true)
    mv.visitInsn(Opcodes.POP)
  }
}

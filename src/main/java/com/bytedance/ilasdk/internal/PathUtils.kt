/*
 * Chooses and creates a working directory for the SDK under the app's storage.
 */
package com.bytedance.ilasdk.internal

import android.os.Environment
import java.io.File

object PathUtils {

    @Suppress("DEPRECATION")
    private fun checkExternalStorageEmulated(): Boolean {
        return Environment.isExternalStorageEmulated()
    }

    fun makeSurePath(path: String?): Boolean {
        val child = File(path)
        return makeSurePath(child)
    }

    fun makeSurePath(p: File): Boolean {
        // True if the path already exists, as a file or a directory, or if mkdirs created it.
        return p.exists() || p.mkdirs()
    }

    /**
     * With emulated external storage, this uses the app's external files dir for name and falls
     * back to the internal files dir if that call throws or returns null; otherwise it uses the
     * internal files dir. Creation is attempted, but its result is ignored.
     */
    fun getWorkSpace(name: String): String {
        return if (checkExternalStorageEmulated()) {
            val p = try {
                ILASDKImpl.context.getExternalFilesDir(name)
            } catch (e: Exception) {
                ILASDKImpl.context.filesDir
            }
            p?.absolutePath ?: ILASDKImpl.context.filesDir.absolutePath
        } else {
            ILASDKImpl.context.filesDir.absolutePath
        }.apply {
            makeSurePath(this)
        }
    }
}

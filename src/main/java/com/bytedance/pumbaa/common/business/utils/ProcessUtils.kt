/*
 * Tracks which app processes are alive by giving each process a file named after its pid under
 * filesDir/process_status and holding an exclusive lock on it for the life of the process. init
 * must run first: it sets statusDir, creates and locks this process's file, then deletes files
 * that no one holds. isProcessAlive tests another pid by trying that lock. The name helpers
 * resolve and cache the current process name to decide whether it is the main process.
 */
package com.bytedance.pumbaa.common.business.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.channels.FileLock

object ProcessUtils {

  private var statusDir: File? = null
  private var statusFile: File? = null
  private var sCurProcessName: String? = null

  @Volatile
  private var lock: FileLock? = null


  @Throws(IOException::class)
  fun init(ctx: Context) {
    // Double-checked on the @Volatile lock so that concurrent callers lock the file only once; a
    // later call returns before touching the file again.
    if (lock != null) {
      return
    }
    synchronized(this) {
      if (lock != null) {
        return
      }

      statusDir = File(ctx.filesDir, "process_status")
      statusDir?.also { statusDir ->
        statusDir.mkdirs()
        statusFile = File(statusDir, Process.myPid().toString())
        statusFile?.also { statusFile ->
          if (!statusFile.isFile) {
            statusFile.createNewFile()
            statusFile.deleteOnExit()
          }
          // The stream is never closed, so the lock stays held until the process ends, and tryLock
          // on this file from another process fails meanwhile.
          FileOutputStream(statusFile).apply {
            lock = channel.lock()
          }
          cleanFiles()
        }
      }
    }

  }

  fun cleanFiles() {
    // A file whose lock can be taken has no live owner, so it is deleted. Each file is wrapped in
    // runCatching so that one failure does not stop the loop.
    statusDir?.listFiles()?.forEach { file ->
      kotlin.runCatching {
        if (file != statusFile) {
          val lock = FileOutputStream(file).use { it.channel.tryLock() }
          if (lock != null) {
            kotlin.runCatching {
              lock.release()
            }
            file.delete()
          }
        }
      }
    }
  }

  fun isProcessAlive(pid: Int): Boolean {
    if (pid.equals(Process.myPid())) {
      return true
    }
    // Results: own pid gives true, no status file gives false, an acquired lock gives false and
    // also deletes the stale file, and a refused lock or any exception gives true.
    var ret = true
    val status = File(statusDir, pid.toString())
    if (status.isFile) {
      try {
        val lock = FileOutputStream(status).use { it.channel.tryLock() }
        if (lock != null) {
          ret = false
          try {
            lock.release()
          } catch (e: Throwable) {
          }
          status.delete()
        }
      } catch (e: Throwable) {
        ret = true
      }
    } else {
      ret = false
    }
    return ret
  }

  fun isMainProcess(context: Context): Boolean {
    val name = getCurrentProcessName(context) ?: return false
    // A name such as pkg:push marks a secondary process; only a name equal to packageName counts
    // as main.
    if (name.contains(":")) {
      return false
    }
    return name == context.packageName
  }

  fun getCurrentProcessName(application: Context): String? {
    // Only a non-empty name is cached. The AMS step yields an empty string on failure, so a failed
    // lookup reruns every step on the next call.
    if (!TextUtils.isEmpty(sCurProcessName)) {
      return sCurProcessName
    }

    // step 1: try get process name by Application
    sCurProcessName = getCurrentProcessNameByApplication()
    if (!TextUtils.isEmpty(sCurProcessName)) {
      return sCurProcessName
    }

    // step 2: try get process name by reflection
    sCurProcessName = getCurrentProcessNameByActivityThread()
    if (!TextUtils.isEmpty(sCurProcessName)) {
      return sCurProcessName
    }

    sCurProcessName = getCurProcessNameFromProc()
    if (!TextUtils.isEmpty(sCurProcessName)) {
      return sCurProcessName
    }

    // step 3: try get process name by AMS binder call
    sCurProcessName = getCurrentProcessNameByAms(application)
    return sCurProcessName
  }

  private fun getCurrentProcessNameByApplication(): String? {
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Application.getProcessName()
      }
    } catch (e: Throwable) {
      e.printStackTrace()
    }
    return null
  }

  @SuppressLint("PrivateApi")
  private fun getCurrentProcessNameByActivityThread(): String? {
    var processName: String? = null
    try {
      processName = Class.forName("android.app.ActivityThread")
        .getDeclaredMethod("currentProcessName")
        .invoke(null) as String
    } catch (e: Throwable) {
      e.printStackTrace()
    }
    return processName
  }

  /**
   * 通过binder拿到进程信息，这个是昂贵的调用，慎用
   */
  private fun getCurrentProcessNameByAms(context: Context): String {
    try {
      val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      val info = am.runningAppProcesses ?: return ""
      if (info.size != 0) {
        val pid = Process.myPid()

        for (aInfo in info) {
          if (aInfo.pid == pid && aInfo.processName != null) {
            return aInfo.processName
          }
        }
      }
      return ""
    } catch (e: Exception) {
      return ""
    }
  }

  private fun getCurProcessNameFromProc(): String? {
    val cmdlineFile: String = "/proc/" + Process.myPid() + "/cmdline"
    var reader: BufferedReader? = null
    try {
      reader = BufferedReader(
        InputStreamReader(
          FileInputStream(cmdlineFile), "iso-8859-1"
        )
      )
      var c: Int
      val processName = StringBuilder()
      // cmdline ends the name with a NUL byte, so reading stops at 0 as well as at end of stream
      // (-1). iso-8859-1 maps each byte to one char.
      while ((reader.read().also { c = it }) > 0) {
        processName.append(c.toChar())
      }
      return processName.toString()
    } catch (e: Throwable) {
    } finally {
      try {
        reader?.close()
      } catch (e: Exception) {
      }
    }
    return null
  }


}

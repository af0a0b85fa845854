/*
 * Remembers which Long hashes were already seen so each is reported once. It keeps them in cache
 * in memory and in a file of 8-byte longs. The constructor loads the file, and only a clean load
 * clears onlyMemory; in the main process that load also schedules a task that rewrites the file
 * from cache. existOrAdd checks and inserts, and other processes broadcast each new hash under
 * strategyId.
 */
package com.bytedance.pumbaa.common.business.utils

import android.content.Intent
import android.util.Log
import com.bytedance.helios.common.utils.LruCacheSet
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.common.business.worker.PumbaaWorkerThread
import java.io.EOFException
import java.io.File
import java.io.RandomAccessFile

class DeduplicationChecker(
  cacheSize: Int,
  private val fileName: String,
  flushPeriod: Long,
  private val isMainProcess: Boolean,
  private val appInfo: AppInfo,
  private val strategyId: String,
  private val enabledWhenOnlyMemory: Boolean,
) {

  val cache: LruCacheSet<Long> = LruCacheSet(cacheSize)

  /**
   * Stays true until the file is created or read without an exception. While it is true,
   * existOrAdd answers true for every hash unless enabledWhenOnlyMemory is set.
   */
  private var onlyMemory = true

  private var flushScheduleTask: PumbaaWorkerThread.ScheduleTask? = null

  init {
    init(flushPeriod)
  }

  /**
   * 已经触发的hash列表保存在内存中，非主进程命中新的hash时会以strategyId发送广播，
   * 主进程定时把列表刷新到文件。
   *
   * 如果当前是文件读取失败的状态，我们默认其他进程也读不到，
   * 除非enabledWhenOnlyMemory为true，否则视为已存在，此进程不上报
   */
  public fun existOrAdd(hash: Long): Boolean {
    if (onlyMemory && !enabledWhenOnlyMemory) return true
    val exist = cache.contains(hash)
    // A new hash returns false and is added, so the first existOrAdd(7) gives false and a second
    // gives true. add and clear change cache without any broadcast.
    if (!exist) {
      cache.add(hash)
      if (!isMainProcess) {
        Intent(strategyId).apply {
          putExtra("hash", hash)
        }.also {
          appInfo.application.sendBroadcast(it)
        }
      }
    }
    return exist
  }

  public fun add(hash: Long) {
    cache.add(hash)
  }

  public fun clear() {
    cache.clear()
  }

  private fun init(flushPeriod: Long) {
    val file = File(fileName)
    runCatching {
      if (!file.exists()) {
        file.createNewFile()
      } else {
        val list = mutableListOf<Long>()
        RandomAccessFile(file, "r").use {
          // Reads big-endian longs until EOFException. A trailing fragment shorter than 8 bytes
          // also ends the loop and is dropped.
          while (true) {
            try {
              list.add(it.readLong())
            } catch (e: EOFException) {
              break
            }
          }
        }
        cache.addAll(list)
      }
      onlyMemory = false
    }.onFailure {
      Log.d("DeduplicationChecker", "$it")
    }
    if (isMainProcess && !onlyMemory) {
      flushScheduleTask?.cancel()
      flushScheduleTask = PumbaaWorkerThread.schedule({
        Log.d("DeduplicationChecker", "flush")
        runCatching {
          RandomAccessFile(file, "rwd").use {
            val writeList = cache.getAll()
            writeList.forEach { hash ->
              it.writeLong(hash)
            }
            // Cuts off bytes left over from a longer earlier list: 5 stored hashes (40 bytes)
            // rewritten as 3 leave a 24-byte file.
            it.setLength(it.filePointer)
          }
        }
      }, flushPeriod, true)
    }
  }
}

/*
 * Exposes one process-wide repository that serves typed reads and writes by key, forwarding each
 * call to the CDN info storage obtained from the DataStorageManager provider. The storage and a
 * Gson instance are created on first use, so the provider must be set up before the first call
 * reaches this object. getValue reads the string stored under a key and parses it as JSON into the
 * requested class, reporting failures to ExceptionMonitor instead of throwing.
 */
package com.bytedance.ies.abmock.datacenter.storage.cdn

import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.bytedance.ies.abmock.datacenter.DataStorageManager
import com.bytedance.ies.abmock.datacenter.storage.IConfigRepo
import com.bytedance.ies.abmock.datacenter.storage.IDataStorage
import com.google.gson.Gson
import java.lang.reflect.Type

class CDNConfigInfoRepo : IConfigRepo {
  companion object {
    @JvmField
    val INSTANCE: CDNConfigInfoRepo = CDNConfigInfoRepo()
  }

  /**
   * Resolved on first access, so the provider is consulted once and the same storage serves every
   * later call.
   */
  private val cdnConfigInfoRepo: IDataStorage by lazy {
    DataStorageManager.getInstance().getProvider().provideCDNInfoRepo()
  }


  val gson: Gson by lazy {
    Gson()
  }

  override fun load() {
    cdnConfigInfoRepo.load()
  }

  override fun getIntValue(key: String?, defaultValue: Int): Int {
    return cdnConfigInfoRepo.getInt(key, defaultValue)
  }

  override fun getLongValue(key: String?, defaultValue: Long): Long {
    return cdnConfigInfoRepo.getLong(key, defaultValue)
  }

  override fun getStringValue(key: String?, defaultValue: String?): String {
    return cdnConfigInfoRepo.getString(key, defaultValue)
  }

  override fun getBooleanValue(key: String?, defaultValue: Boolean): Boolean {
    return cdnConfigInfoRepo.getBoolean(key, defaultValue)
  }

  override fun getFloatValue(key: String?, defaultValue: Float): Float {
    return cdnConfigInfoRepo.getFloat(key, defaultValue)
  }

  override fun getDoubleValue(key: String?, defaultValue: Double): Double {
    return cdnConfigInfoRepo.getDouble(key, defaultValue)
  }

  override fun getStringArrayValue(key: String?): Array<String>? {
    // No default is offered to the storage, so an absent key yields whatever getStringArray
    // returns for a null default.
    return cdnConfigInfoRepo.getStringArray(key, null)
  }

  /**
   * Returns null when parsing throws; the Throwable and the key are reported, and the caller gets
   * null rather than an exception.
   */
  override fun <T> getValue(key: String?, targetType: Class<T>?): T? {
    var objT: T? = null
    try {
      // The Class is cast to Type so the Type-based fromJson overload is used, and the raw string
      // is read with a null default.
      objT = gson.fromJson<T?>(
        cdnConfigInfoRepo.getString(key, null),
        targetType as Type?
      )
    } catch (exception: Throwable) {
      ExceptionMonitor.ensureNotReachHere("throwable$exception  , key = $key")
    }
    return objT
  }

  override fun storeIntValue(key: String?, value: Int) {
    cdnConfigInfoRepo.storeInt(key, value)
  }

  override fun storeLongValue(key: String?, value: Long) {
    cdnConfigInfoRepo.storeLong(key, value)
  }

  override fun storeStringValue(key: String?, value: String?) {
    cdnConfigInfoRepo.storeString(key, value)
  }

  override fun storeBooleanValue(key: String?, value: Boolean) {
    cdnConfigInfoRepo.storeBoolean(key, value)
  }

  override fun storeDoubleValue(key: String?, value: Double) {
    cdnConfigInfoRepo.storeDouble(key, value)
  }

  override fun storeFloatValue(key: String?, value: Float) {
    cdnConfigInfoRepo.storeFloat(key, value)
  }

  override fun storeStringArrayValue(key: String?, value: Array<String>?) {
    return cdnConfigInfoRepo.storeStringArray(key, value)
  }

  override fun contains(key: String?): Boolean {
    return cdnConfigInfoRepo.contains(key)
  }

  override fun erase(key: String?) {
    cdnConfigInfoRepo.erase(key)
  }

  fun getVidSet(): Set<String> {
    return setOf()
  }
}

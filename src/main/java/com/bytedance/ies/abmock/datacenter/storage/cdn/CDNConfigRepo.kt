/*
 * Offers a single shared IConfigRepo whose typed getters, setters, contains and erase each
 * delegate unchanged to the CDN config storage supplied by the DataStorageManager provider. That
 * storage and the Gson parser are both built lazily, so nothing touches the provider until the
 * first call, and the same instances serve all later calls. Structured values are read as JSON
 * strings and parsed on demand by getValue.
 */
package com.bytedance.ies.abmock.datacenter.storage.cdn

import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.bytedance.ies.abmock.datacenter.DataStorageManager
import com.bytedance.ies.abmock.datacenter.storage.IConfigRepo
import com.bytedance.ies.abmock.datacenter.storage.IDataStorage
import com.google.gson.Gson
import java.lang.reflect.Type

class CDNConfigRepo : IConfigRepo {
  companion object {
    @JvmField
    val INSTANCE: CDNConfigRepo = CDNConfigRepo()
  }

  /**
   * provideCDNConfigRepo is called once, on first use; later calls reuse the result.
   */
  private val cdnConfigRepo: IDataStorage by lazy {
    DataStorageManager.getInstance().getProvider().provideCDNConfigRepo()
  }

  val gson: Gson by lazy {
    Gson()
  }

  /**
   * Calling load forces the lazy storage to be created if it has not been yet.
   */
  override fun load() {
    cdnConfigRepo.load()
  }

  override fun getIntValue(key: String?, defaultValue: Int): Int {
    return cdnConfigRepo.getInt(key, defaultValue)
  }

  override fun getLongValue(key: String?, defaultValue: Long): Long {
    return cdnConfigRepo.getLong(key, defaultValue)
  }

  override fun getStringValue(key: String?, defaultValue: String?): String {
    return cdnConfigRepo.getString(key, defaultValue)
  }

  override fun getBooleanValue(key: String?, defaultValue: Boolean): Boolean {
    return cdnConfigRepo.getBoolean(key, defaultValue)
  }

  override fun getFloatValue(key: String?, defaultValue: Float): Float {
    return cdnConfigRepo.getFloat(key, defaultValue)
  }

  override fun getDoubleValue(key: String?, defaultValue: Double): Double {
    return cdnConfigRepo.getDouble(key, defaultValue)
  }

  /**
   * Passes null as the default, so the result for an absent key depends on the storage.
   */
  override fun getStringArrayValue(key: String?): Array<String>? {
    return cdnConfigRepo.getStringArray(key, null)
  }

  /**
   * Reads the raw string with a null default and parses it into targetType; any Throwable,
   * including malformed JSON, is reported with the key through ExceptionMonitor and null is
   * returned.
   */
  override fun <T> getValue(key: String?, targetType: Class<T>?): T? {
    var objT: T? = null
    try {
      objT = gson.fromJson<T?>(
        cdnConfigRepo.getString(key, null),
        targetType as Type?
      )
    } catch (exception: Throwable) {
      ExceptionMonitor.ensureNotReachHere("throwable$exception  , key = $key")
    }
    return objT
  }

  override fun storeIntValue(key: String?, value: Int) {
    cdnConfigRepo.storeInt(key, value)
  }

  override fun storeLongValue(key: String?, value: Long) {
    cdnConfigRepo.storeLong(key, value)
  }

  override fun storeStringValue(key: String?, value: String?) {
    cdnConfigRepo.storeString(key, value)
  }

  override fun storeBooleanValue(key: String?, value: Boolean) {
    cdnConfigRepo.storeBoolean(key, value)
  }

  override fun storeDoubleValue(key: String?, value: Double) {
    cdnConfigRepo.storeDouble(key, value)
  }

  override fun storeFloatValue(key: String?, value: Float) {
    cdnConfigRepo.storeFloat(key, value)
  }

  override fun storeStringArrayValue(key: String?, value: Array<String>?) {
    return cdnConfigRepo.storeStringArray(key, value)
  }

  override fun contains(key: String?): Boolean {
    return cdnConfigRepo.contains(key)
  }

  override fun erase(key: String?) {
    cdnConfigRepo.erase(key)
  }

  fun getVidSet(): Set<String> {
    return setOf()
  }
}
